// Stand-in for com.carlosmuvi SegmentedProgressBar (not served): a bar of segmentCount segments (4, the
// sign-up steps), of which the completed ones are filled.
package com.carlosmuvi.segmentedprogressbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class SegmentedProgressBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var segmentCount = 4
    private var completed = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setCompletedSegments(completed: Int) {
        this.completed = completed.coerceIn(0, segmentCount)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val gap = 8f
        val width = (width - gap * (segmentCount - 1)) / segmentCount
        for (i in 0 until segmentCount) {
            paint.color = if (i < completed) Color.parseColor("#5CB5AF") else Color.LTGRAY
            val left = i * (width + gap)
            canvas.drawRect(left, 0f, left + width, height.toFloat(), paint)
        }
    }
}
