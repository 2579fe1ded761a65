// Stand-in for SegmentedProgressBar (com.carlosmuvi.segmentedprogressbar, not served by any registry here):
// a bar of equal segments that fills the completed ones.
package com.carlosmuvi.segmentedprogressbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class SegmentedProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val segmentCount = 5
    private var completedSegments = 0
    private val donePaint = Paint().apply { color = Color.parseColor("#5CB5AF") }
    private val todoPaint = Paint().apply { color = Color.parseColor("#DDDDDD") }

    fun setCompletedSegments(completed: Int) {
        completedSegments = completed.coerceIn(0, segmentCount)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val gap = 4f
        val width = (width - gap * (segmentCount - 1)) / segmentCount
        for (i in 0 until segmentCount) {
            val left = i * (width + gap)
            canvas.drawRect(left, 0f, left + width, height.toFloat(), if (i < completedSegments) donePaint else todoPaint)
        }
    }
}
