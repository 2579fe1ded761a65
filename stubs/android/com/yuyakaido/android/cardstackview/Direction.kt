// Stand-in for card-stack-view's Direction (com.yuyakaido.android:card-stack-view is not served): the ways a card leaves the stack.
package com.yuyakaido.android.cardstackview

enum class Direction {
    Left, Right, Top, Bottom;

    companion object {
        @JvmField
        val HORIZONTAL: List<Direction> = listOf(Left, Right)
    }
}
