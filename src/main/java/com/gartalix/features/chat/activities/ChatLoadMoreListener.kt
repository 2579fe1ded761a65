/*
 * Drives paging of older chat messages from scroll events and mirrors the base listener's
 * floating-button visibility onto the activity's fab. Each load it starts advances the activity's
 * requestedPageCount.
 */
package com.gartalix.features.chat.activities

import android.util.Log
import com.gartalix.utils.WrapContentLinearLayoutManager
import app.util2.EndlessRecyclerViewScrollListener
import app.util2.setVisible

class ChatLoadMoreListener(private val activity: ChatActivity, layoutManager: WrapContentLinearLayoutManager?, scrollCallbacks: EndlessRecyclerViewScrollListener.ScrollCallbacks?) :
    EndlessRecyclerViewScrollListener(layoutManager, scrollCallbacks) {
    
    override fun onLoadMore(pos: Int, totalItemCount: Int) {
        Log.d(activity.tag(), "onLoadMore: $pos")
        
        // Loads only when the counter differs from pos: with a count of 2, pos 2 does nothing, and
        // pos 3 loads and sets the count to 3.
        if (activity.requestedPageCount != pos) {
            activity.loadMoreMessages()
            activity.requestedPageCount = activity.requestedPageCount + 1
        }
    }

    override fun onFabVisibilityChanged(isVisible: Boolean) {
        super.onFabVisibilityChanged(isVisible)
        activity.fab.setVisible(isVisible)
    }
}
