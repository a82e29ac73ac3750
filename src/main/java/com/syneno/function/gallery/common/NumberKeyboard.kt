/*
 * A self-drawn numeric keypad with digits 1–9 in three rows of three, then 0 and a delete key
 * drawn as "X" in a fourth row. Key positions come from the screen's pixel size, not the view's
 * bounds. They are computed once at construction and shared by drawing and hit testing. A touch
 * down snaps to a key center and records the key. A touch up reports that key to the listener as a
 * digit or a cancel, and up or cancel clears the touch state. onDraw reads the same state to paint
 * the pressed key as a filled circle.
 */
package com.syneno.function.gallery.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.android.absbase.utils.DisplayUtils

class NumberKeyboard @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(mContext, attrs, defStyleAttr) {
    /**
     * This is read from the display metrics on each access, but only layoutKeys uses it, and that
     * runs from init only. Later size changes therefore do not move the keys.
     */
    private val windowWidth: Int
        get() {
            return mContext.resources.displayMetrics.widthPixels
        }

    private val windowHeight: Int
        get() {
            return mContext.resources.displayMetrics.heightPixels
        }

    val paint = Paint()
    private var listener: NumberKeyboardListener? = null

    private var columnOffset: Int = 0
    private var rowOffset: Int = 0
    /**
     * These are the pixel centers of the three key columns and four key rows. pressAt tests
     * touches against them, and onDraw places its circles at the same points.
     */
    private val columnCenters = FloatArray(3)
    private val rowCenters = FloatArray(4)
    private var circleRadius: Float = 0f
    /**
     * Half the side of the square hit area around each center, equal to the circle radius
     * truncated to an int.
     */
    private var hitRadius: Int = 0
    private var touchX = 0f
    private var touchY = 0f
    /**
     * -1 means no key, -2 means the delete key in the last row, and 0–9 is the digit under the
     * finger.
     */
    private var pressedKey = -1
    /**
     * -1 is idle, 0 is pressed (filled highlight) and 1 is released (outline, then the coordinates
     * are cleared).
     */
    private var touchState = -1
    private var columnWidth = 0f
    private var gridTop = 0f

    init {
        circleRadius = DisplayUtils.dpToPx(30.0f).toFloat()
        rowOffset = DisplayUtils.dpToPxInt(7.5f)
        columnOffset = DisplayUtils.dpToPxInt(5.0f)
        hitRadius = circleRadius.toInt()
        layoutKeys(mContext)
    }

    private fun layoutKeys(context: Context) {
        // On a 1080×1920 screen, columnWidth is 1080/4 = 270 and gridTop is (1920 − 640)/2 = 640.
        // Column centers are then 270, 540 and 810 plus columnOffset, and row centers are 640,
        // 910, 1180 and 1450 minus rowOffset. Integer division happens before the float
        // conversion.
        columnWidth = (windowWidth / 4).toFloat()
        gridTop = ((windowHeight - windowHeight / 3) / 2).toFloat()
        columnCenters[0] = columnWidth + columnOffset
        columnCenters[1] = columnWidth * 2 + columnOffset
        columnCenters[2] = columnWidth * 3 + columnOffset
        rowCenters[0] = gridTop - rowOffset
        rowCenters[1] = gridTop + columnWidth - rowOffset
        rowCenters[2] = gridTop + columnWidth * 2 - rowOffset
        rowCenters[3] = gridTop + columnWidth * 3 - rowOffset
    }

    fun setOnNumberClick(onNumberClick: NumberKeyboardListener) {
        listener = onNumberClick
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // reset() restores left text alignment and fill style on every frame. The labels below
        // therefore start at their x instead of centering, and settings from the pressed-key
        // branch do not carry into the next draw.
        paint.reset()
        paint.color = Color.WHITE
        paint.textSize = DisplayUtils.dpToPx(20.0f).toFloat()
        paint.strokeWidth = 2f
        //digits 0-9 and the delete key
        canvas.drawText("1", columnWidth, gridTop, paint)
        canvas.drawText("2", columnWidth * 2, gridTop, paint)
        canvas.drawText("3", columnWidth * 3, gridTop, paint)
        canvas.drawText("4", columnWidth, gridTop + columnWidth, paint)
        canvas.drawText("5", columnWidth * 2, gridTop + columnWidth, paint)
        canvas.drawText("6", columnWidth * 3, gridTop + columnWidth, paint)
        canvas.drawText("7", columnWidth, gridTop + columnWidth * 2, paint)
        canvas.drawText("8", columnWidth * 2, gridTop + columnWidth * 2, paint)
        canvas.drawText("9", columnWidth * 3, gridTop + columnWidth * 2, paint)
        canvas.drawText("0", columnWidth * 2, gridTop + columnWidth * 3, paint)
        canvas.drawText("X", columnWidth * 3, gridTop + columnWidth * 3, paint)
        //Drawing circle view
        paint.color = Color.WHITE
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        // These centers repeat the columnCenters and rowCenters formulas, so any layout change
        // must be made in both places.
        canvas.drawCircle(columnWidth + columnOffset, gridTop - rowOffset, circleRadius, paint)
        canvas.drawCircle(columnWidth * 2 + columnOffset, gridTop - rowOffset, circleRadius, paint)
        canvas.drawCircle(columnWidth * 3 + columnOffset, gridTop - rowOffset, circleRadius, paint)
        canvas.drawCircle(columnWidth + columnOffset, gridTop + columnWidth - rowOffset, circleRadius, paint)
        canvas.drawCircle(columnWidth * 2 + columnOffset, gridTop + columnWidth - rowOffset, circleRadius, paint)
        canvas.drawCircle(columnWidth * 3 + columnOffset, gridTop + columnWidth - rowOffset, circleRadius, paint)
        canvas.drawCircle(columnWidth + columnOffset, gridTop + columnWidth * 2 - rowOffset, circleRadius, paint)
        canvas.drawCircle(columnWidth * 2 + columnOffset, gridTop + columnWidth * 2 - rowOffset, circleRadius, paint)
        canvas.drawCircle(columnWidth * 3 + columnOffset, gridTop + columnWidth * 2 - rowOffset, circleRadius, paint)
        canvas.drawCircle(columnWidth * 2 + columnOffset, gridTop + columnWidth * 3 - rowOffset, circleRadius, paint)
        canvas.drawCircle(columnWidth * 3 + columnOffset, gridTop + columnWidth * 3 - rowOffset, circleRadius, paint)
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL_AND_STROKE
        // A zero coordinate means nothing is pressed, or the finger landed outside every key's row
        // or column, so no highlight is drawn.
        if (touchX > 0 && touchY > 0) {
            if (touchState == 0) {
                paint.color = Color.WHITE
                paint.style = Paint.Style.FILL_AND_STROKE
                canvas.drawCircle(touchX, touchY, circleRadius, paint)
                paint.textAlign = Paint.Align.CENTER
                paint.color = Color.BLACK
                // The label is the raw pressedKey value, centered horizontally and moved down by
                // DisplayUtils.dpToPxInt(10f).
                canvas.drawText("" + pressedKey, touchX, touchY + DisplayUtils.dpToPxInt(10.0f), paint)
            } else if (touchState == 1) {
                paint.color = Color.WHITE
                paint.style = Paint.Style.STROKE
                canvas.drawCircle(touchX, touchY, circleRadius, paint)
                // Clearing the coordinates here means the outline appears in this frame only.
                touchX = 0f
                touchY = 0f
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only down, up and cancel are handled. Any other action, such as a move, returns false.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // onPress fires only when the touch hit a key, including the delete key (-2).
                pressAt(event.x, event.y)
                if (listener != null && pressedKey != -1) {
                    listener!!.onPress()
                }
            }
            MotionEvent.ACTION_UP -> {
                // invalidate only schedules a redraw, so the listener calls and resetTouch below
                // run before that redraw.
                touchState = 1
                invalidate()
                if (listener != null) {
                    // The delete key reports onCancel instead of a number. A miss reports neither,
                    // but onRelease still follows whenever a listener is set.
                    if (pressedKey == -2) {
                        listener!!.onCancel()
                    } else if (pressedKey != -1) {
                        listener!!.onNumber(pressedKey)
                    }
                    listener!!.onRelease()
                }
                resetTouch()
            }
            // A cancelled gesture reports no number and no cancel, only onRelease after the state
            // is cleared.
            MotionEvent.ACTION_CANCEL -> {
                resetTouch()
                if (listener != null) {
                    listener!!.onRelease()
                }
            }
            else -> return false
        }
        return true
    }


    private fun resetTouch() {
        touchX = 0f
        touchY = 0f
        touchState = -1
        pressedKey = -1
    }

    private fun pressAt(x: Float, y: Float) {
        // Columns are tested first, then rows within the matched column, each against a square of
        // side 2 × hitRadius. For example, with column center 285 and hitRadius 90, x from 195 to
        // 375 selects column 0. On a miss, touchX, touchY and pressedKey keep the values
        // resetTouch left.
        if (columnCenters[0] - hitRadius <= x && x <= columnCenters[0] + hitRadius) {
            touchX = columnCenters[0]    // center on column when inside an hitRadius px square
            // This column has no key in the fourth row, so a touch there leaves pressedKey at -1.
            if (rowCenters[0] - hitRadius <= y && rowCenters[0] + hitRadius >= y) {
                touchY = rowCenters[0]
                pressedKey = 1
            } else if (rowCenters[1] - hitRadius <= y && rowCenters[1] + hitRadius >= y) {
                touchY = rowCenters[1]
                pressedKey = 4
            } else if (rowCenters[2] - hitRadius <= y && rowCenters[2] + hitRadius >= y) {
                touchY = rowCenters[2]
                pressedKey = 7
            }
        } else if (columnCenters[1] - hitRadius <= x && x <= columnCenters[1] + hitRadius) {
            touchX = columnCenters[1]    // center on column when inside hitRadius px square
            if (rowCenters[0] - hitRadius <= y && rowCenters[0] + hitRadius >= y) {
                touchY = rowCenters[0]
                pressedKey = 2
            } else if (rowCenters[1] - hitRadius <= y && rowCenters[1] + hitRadius >= y) {
                touchY = rowCenters[1]
                pressedKey = 5
            } else if (rowCenters[2] - hitRadius <= y && rowCenters[2] + hitRadius >= y) {
                touchY = rowCenters[2]
                pressedKey = 8
            } else if (rowCenters[3] - hitRadius <= y && rowCenters[3] + hitRadius >= y) {
                touchY = rowCenters[3]
                pressedKey = 0
            }
        } else if (columnCenters[2] - hitRadius <= x && x <= columnCenters[2] + hitRadius) {
            touchX = columnCenters[2]    // center on column when inside hitRadius px square
            if (rowCenters[0] - hitRadius <= y && rowCenters[0] + hitRadius >= y) {
                touchY = rowCenters[0]
                pressedKey = 3
            } else if (rowCenters[1] - hitRadius <= y && rowCenters[1] + hitRadius >= y) {
                touchY = rowCenters[1]
                pressedKey = 6
            } else if (rowCenters[2] - hitRadius <= y && rowCenters[2] + hitRadius >= y) {
                touchY = rowCenters[2]
                pressedKey = 9
            } else if (rowCenters[3] - hitRadius <= y && rowCenters[3] + hitRadius >= y) {
                // touchY is not assigned for this key, so onDraw highlights it only if touchY
                // already holds a positive value.
                pressedKey = -2
            }
        }
        // This is set even on a miss. onDraw still skips the highlight while either coordinate is
        // 0.
        touchState = 0
        invalidate() // update the Touch UI feedback
    }

    /**
     * onPress comes on a touch down that hits a key. onNumber or onCancel, then onRelease, come on
     * touch up. Only onRelease comes on cancel.
     */
    interface NumberKeyboardListener {
        fun onNumber(number: Int)
        fun onCancel()
        fun onRelease()
        fun onPress()
    }

}
