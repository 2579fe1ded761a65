package app.util2

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page ([onLoadMore] with the page number, 1 first) once the list is scrolled to within a few
 * rows of its end, and again only after that page has grown the list. With [ScrollCallbacks.TOP] (a chat, newest
 * row first) it also tells whether the newest row has scrolled away ([onFabVisibilityChanged]).
 */
abstract class EndlessRecyclerViewScrollListener(
    private val layoutManager: LinearLayoutManager?,
    private val scrollCallbacks: ScrollCallbacks?,
) : RecyclerView.OnScrollListener() {

    enum class ScrollCallbacks { TOP, BOTTOM }

    private var currentPage = 0
    private var previousTotal = 0
    private var loading = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val manager = layoutManager ?: return
        if (scrollCallbacks == ScrollCallbacks.TOP) onFabVisibilityChanged(manager.findFirstVisibleItemPosition() > VISIBLE_THRESHOLD)
        val total = manager.itemCount
        if (loading && total > previousTotal) {
            loading = false
            previousTotal = total
        }
        if (!loading && manager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= total) {
            currentPage++
            loading = true
            onLoadMore(currentPage, total)
        }
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int)

    open fun onFabVisibilityChanged(isVisible: Boolean) {}

    private companion object {
        const val VISIBLE_THRESHOLD = 5
    }
}
