// Stand-in for com.bignerdranch.android:recyclerview-multiselect, whose served build extends the support
// library's RecyclerView: the members ChatAdapter calls, on androidx. A MultiSelector keeps the selected
// adapter positions; a SwappingHolder shows its row as activated while selected; a
// ModalMultiSelectorCallback is the action mode's callback that ends selection mode when the mode ends.
package com.bignerdranch.android.multiselector

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Menu
import android.view.View
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.RecyclerView

interface SelectableHolder {
    fun setActivated(isActivated: Boolean)
    fun selectionPosition(): Int
}

open class MultiSelector {
    private val selections = HashSet<Int>()
    private val holders = ArrayList<SelectableHolder>()
    private var mIsSelectable = false

    var isSelectable: Boolean
        get() = mIsSelectable
        set(value) { mIsSelectable = value; refresh() }

    val selectedPositions: List<Int> get() = selections.sorted()

    fun isSelected(position: Int, id: Long): Boolean = position in selections

    fun setSelected(holder: SelectableHolder, isSelected: Boolean) {
        if (isSelected) selections.add(holder.selectionPosition()) else selections.remove(holder.selectionPosition())
        refresh()
    }

    /** In selection mode a tap toggles the holder's row and answers true; otherwise it answers false. */
    fun tapSelection(holder: SelectableHolder): Boolean {
        if (!isSelectable) return false
        setSelected(holder, !isSelected(holder.selectionPosition(), 0L))
        return true
    }

    fun clearSelections() {
        selections.clear()
        refresh()
    }

    internal fun track(holder: SelectableHolder) { holders.add(holder) }

    private fun refresh() = holders.forEach { it.setActivated(isSelectable && isSelected(it.selectionPosition(), 0L)) }
}

open class SwappingHolder(itemView: View, private val multiSelector: MultiSelector) :
    RecyclerView.ViewHolder(itemView), SelectableHolder {
    init { multiSelector.track(this) }

    override fun setActivated(isActivated: Boolean) {
        itemView.isActivated = isActivated
        itemView.background = if (isActivated) ColorDrawable(Color.argb(60, 92, 181, 175)) else null
    }

    override fun selectionPosition(): Int = absoluteAdapterPosition
}

abstract class ModalMultiSelectorCallback(private val multiSelector: MultiSelector) : ActionMode.Callback {
    override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
        multiSelector.clearSelections()
        multiSelector.isSelectable = true
        return false
    }

    override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu): Boolean = false

    override fun onDestroyActionMode(actionMode: ActionMode) {
        multiSelector.isSelectable = false
    }
}
