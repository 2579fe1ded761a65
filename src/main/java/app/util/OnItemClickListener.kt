package app.util

/** A row of a list was picked, by its index. */
interface OnItemClickListener {
    fun onItemClick(index: Int)
}
