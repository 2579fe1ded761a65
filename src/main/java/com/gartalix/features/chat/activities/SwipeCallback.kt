/*
 * An item animator that lets RecyclerView animate item changes on the existing view holder rather
 * than on a new one.
 */
package com.gartalix.features.chat.activities

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

class SwipeCallback internal constructor() : DefaultItemAnimator() {
    override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder) = true
}
