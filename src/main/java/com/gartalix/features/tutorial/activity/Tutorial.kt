package com.gartalix.features.tutorial.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import app.base.BaseActivity
import com.gartalix.R
import com.gartalix.features.login.activity.UserSignup

// the first screen of a user who has not signed up (or was blocked): it leads to sign-up
class Tutorial : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tutorial)
        findViewById<Button>(R.id.get_started).setOnClickListener {
            startActivity(Intent(this, UserSignup::class.java))
            finish()
        }
    }
}
