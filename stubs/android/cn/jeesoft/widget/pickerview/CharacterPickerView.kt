// Stand-in for the cn.jeesoft pickerview library's CharacterPickerView (not served by any registry here):
// a one-column wheel over a list of strings, built on the platform NumberPicker, with only the members
// the app calls.
package cn.jeesoft.widget.pickerview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.NumberPicker

class CharacterPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val wheel = NumberPicker(context).also { addView(it) }

    /** The selected position of each column; only the first column holds a list. */
    val currentPositions: IntArray get() = intArrayOf(wheel.value, 0, 0)

    fun setPicker(options: List<String>) {
        wheel.displayedValues = null
        wheel.minValue = 0
        wheel.maxValue = options.size - 1
        wheel.displayedValues = options.toTypedArray()
        wheel.wrapSelectorWheel = false
    }

    fun setSelectOptions(option1: Int, option2: Int, option3: Int) {
        wheel.value = option1
    }
}
