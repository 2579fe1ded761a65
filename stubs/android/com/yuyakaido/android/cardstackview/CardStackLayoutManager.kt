// Stand-in for card-stack-view's CardStackLayoutManager: lays out the adapter's items from topPosition as a stack,
// moves the top card while it is dragged and, once it is swiped off, shows the next one and tells the listener.
package com.yuyakaido.android.cardstackview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.pow

class CardStackLayoutManager(context: Context?, private val listener: CardStackListener) :
    RecyclerView.LayoutManager() {

    private val density = context?.resources?.displayMetrics?.density ?: 1f
    private var stackFrom = StackFrom.Top
    private var visibleCount = 3
    private var translationInterval = 8f
    private var scaleInterval = 0.95f
    private var swipeThreshold = 0.3f
    private var maxDegree = 20f
    private var directions: List<Direction> = Direction.HORIZONTAL
    private var canScrollHorizontal = true
    private var canScrollVertical = true
    private var swipeAnimationSetting = SwipeAnimationSetting.Builder().build()

    var topPosition = 0
        private set
    private var appearedPosition = -1
    private var dragX = 0f
    private var dragY = 0f

    /**
     * The value is stored but never read: deeper cards are always shifted upward, while the
     * library's CardStackLayoutManager places the stack by the chosen StackFrom.
     */
    fun setStackFrom(stackFrom: StackFrom) { this.stackFrom = stackFrom }
    fun setVisibleCount(visibleCount: Int) { this.visibleCount = visibleCount }
    fun setTranslationInterval(translationInterval: Float) { this.translationInterval = translationInterval }
    fun setScaleInterval(scaleInterval: Float) { this.scaleInterval = scaleInterval }
    fun setSwipeThreshold(swipeThreshold: Float) { this.swipeThreshold = swipeThreshold }
    fun setMaxDegree(maxDegree: Float) { this.maxDegree = maxDegree }
    fun setDirections(directions: List<Direction>) { this.directions = directions }
    fun setCanScrollHorizontal(canScrollHorizontal: Boolean) { this.canScrollHorizontal = canScrollHorizontal }
    fun setCanScrollVertical(canScrollVertical: Boolean) { this.canScrollVertical = canScrollVertical }
    fun setSwipeAnimationSetting(setting: SwipeAnimationSetting) { swipeAnimationSetting = setting }

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val last = min(topPosition + visibleCount, state.itemCount) - 1
        // the deepest card first, so that the top card is drawn over the others
        for (position in last downTo topPosition) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            layoutDecoratedWithMargins(view, paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
            val depth = position - topPosition
            val scale = scaleInterval.pow(depth)
            view.scaleX = scale
            view.scaleY = scale
            view.translationX = if (depth == 0) dragX else 0f
            view.translationY = if (depth == 0) dragY else -depth * translationInterval * density
            view.rotation = if (depth == 0 && width > 0) maxDegree * dragX / width else 0f
        }
        val top = topView()
        if (top != null && appearedPosition != topPosition) {
            appearedPosition = topPosition
            listener.onCardAppeared(top, topPosition)
        }
    }

    private fun topView(): View? = if (childCount == 0) null else getChildAt(childCount - 1)

    private fun dragDirection(): Direction = if (abs(dragX) >= abs(dragY)) {
        if (dragX < 0) Direction.Left else Direction.Right
    } else {
        if (dragY < 0) Direction.Top else Direction.Bottom
    }

    private fun dragRatio(): Float = if (abs(dragX) >= abs(dragY)) {
        if (width == 0) 0f else abs(dragX) / width
    } else {
        if (height == 0) 0f else abs(dragY) / height
    }

    internal fun drag(dx: Float, dy: Float) {
        val top = topView() ?: return
        dragX = if (canScrollHorizontal) dx else 0f
        dragY = if (canScrollVertical) dy else 0f
        top.translationX = dragX
        top.translationY = dragY
        top.rotation = if (width > 0) maxDegree * dragX / width else 0f
        listener.onCardDragging(dragDirection(), dragRatio())
    }

    internal fun release() {
        if (topView() == null) return
        val direction = dragDirection()
        if (dragRatio() >= swipeThreshold && direction in directions) {
            swiped(direction)
        } else {
            dragX = 0f
            dragY = 0f
            requestLayout()
            listener.onCardCanceled()
        }
    }

    internal fun swipe() {
        val top = topView() ?: return
        val setting = swipeAnimationSetting
        val (x, y) = when (setting.direction) {
            Direction.Left -> -2f * width to 0f
            Direction.Right -> 2f * width to 0f
            Direction.Top -> 0f to -2f * height
            Direction.Bottom -> 0f to 2f * height
        }
        top.animate().translationX(x).translationY(y)
            .setDuration(setting.duration.toLong())
            .setInterpolator(setting.interpolator)
            .withEndAction { swiped(setting.direction) }
    }

    private fun swiped(direction: Direction) {
        topView()?.let { listener.onCardDisappeared(it, topPosition) }
        dragX = 0f
        dragY = 0f
        topPosition++
        requestLayout()
        listener.onCardSwiped(direction)
    }
}
