/*
 * Hosts the chat backup screen by inflating activity_chat_backup and adding a BackupFragment into
 * its container, with enter, exit and back-stack pop animations set on the transaction.
 */
package com.gartalix.features.backuprestore.activity

import android.os.Bundle
import com.gartalix.R
import app.backup.BackupFragment
import app.base.BaseActivity

class ChatBackUpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_backup)

        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit,
            )
            .add(R.id.container, BackupFragment()).commit()
    }
}
