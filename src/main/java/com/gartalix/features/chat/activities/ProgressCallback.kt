/*
 * Passes each reported value to the activity as a position to scroll to.
 */
package com.gartalix.features.chat.activities

internal class ProgressCallback(
    private val activity: ChatActivity,
) : (Int) -> Unit {

    override fun invoke(value: Int) {
        activity.scrollToPositionOf(value)
    }
}
