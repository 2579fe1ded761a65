/*
 * Sets the activity's quotedMessage to the tapped chat item, replacing any earlier one.
 */
package com.gartalix.features.chat.activities

import app.util.OnItemClickListener

class ChatItemClickListener(private val activity: ChatActivity) : OnItemClickListener {
    override fun onItemClick(index: Int) {
        activity.quotedMessage = activity.arrayList[index]
    }
}
