// Stand-in for card-stack-view's StackFrom: the side where the cards under the top one show.
package com.yuyakaido.android.cardstackview

enum class StackFrom {
    Top
}
