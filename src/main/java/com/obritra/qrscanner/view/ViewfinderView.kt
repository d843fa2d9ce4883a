/*
 * Draws a scanning overlay: a half-transparent mask over the whole view with a square window cut
 * out, corner brackets around that window, and detected result points. The window rectangle is
 * recomputed from the view size on every draw. Colours and stroke width are copied from PrefUtils
 * when the view is created, and the corner length and radius are read on each draw. Each draw
 * paints the current points, swaps in an empty list and keeps the drawn one, so the following draw
 * shows it smaller and fainter. Every draw also schedules another redraw of the window area after
 * a fixed delay, so the overlay keeps refreshing while it is shown.
 */
package com.obritra.qrscanner.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.ColorUtils
import util.PrefUtils
import java.util.ArrayList
import kotlin.math.max
import kotlin.math.min
import com.google.zxing.ResultPoint

/**
 * Alpha out of 255 for the current points; the previous set uses half of it.
 */
private const val CURRENT_POINT_OPACITY = 0xA0
/**
 * Radius in pixels of the current points; the previous set uses half, and the redraw region is
 * widened by this much on each side.
 */
private const val POINT_SIZE = 6.0f
private const val ANIMATION_DELAY_MS = 80L

class ViewfinderView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val aspectRatio = 1.0f

    /**
     * Share of the view's width, or of its height when the view is wider than tall, that the
     * window takes.
     */
    private val widthRatio = 0.75f

    /**
     * Share of the leftover height placed above the window; 0.5 centres it.
     */
    private val verticalBias: Float = 0.5f

    private val styleConfig = PrefUtils(context)

    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        // Replaces the mask colour's own alpha with 0x80, which is about half opacity.
        color = ColorUtils.setAlphaComponent(styleConfig.maskColor, 0x80)
    }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = styleConfig.strokeWidth
        color = styleConfig.borderColor
    }
    private val framePath = Path().apply {
        // EVEN_ODD leaves unfilled the area enclosed by both the window outline and the full-view
        // rectangle, which cuts the hole; reset() keeps the fill type, so it is set only once.
        fillType = Path.FillType.EVEN_ODD
    }
    /**
     * onDraw swaps in a new empty list after drawing a non-empty one, so points must be added
     * through this property rather than through a saved reference.
     */
    var points = ArrayList<ResultPoint>(5)

    /**
     * Points from the last non-empty draw, shown once more at half size and alpha; cleared when a
     * draw finds no current points.
     */
    private var previousPoints: ArrayList<ResultPoint>? = null

    private val pointPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = styleConfig.pointColor
    }

    /**
     * Example: a 1080 by 1920 view is taller than wide, so the window is 810 square, with left
     * (1080 - 810) / 2 = 135 and top round(1110 * 0.5) = 555.
     */
    private val frameRect: Rect
        get() {
            val frameWidth: Int
            val frameHeight: Int

            val screenRatio = width / height.toFloat()
            // Dividing aspectRatio by itself gives 1, so the window is always square.
            val ratio = aspectRatio / aspectRatio
            if (screenRatio <= ratio) {
                frameWidth = Math.round(width * widthRatio)
                frameHeight = Math.round(frameWidth / ratio)
            } else {
                // A wider-than-tall view sizes the window from its height instead, so 1920 by 1080
                // also gives an 810 square.
                frameHeight = Math.round(height * widthRatio)
                frameWidth = Math.round(frameHeight * ratio)
            }
            val leftOffset = (width - frameWidth) / 2
            val topOffset = Math.round((height - frameHeight) * verticalBias)
            return Rect(leftOffset, topOffset, leftOffset + frameWidth, topOffset + frameHeight)
        }

    override fun onDraw(canvas: Canvas) {
        val frame = frameRect
        val frameLeft = frame.left.toFloat()
        val frameTop = frame.top.toFloat()
        val frameRight = frame.right.toFloat()
        val frameBottom = frame.bottom.toFloat()

        val offset = styleConfig.cornerLength
        val corner = styleConfig.cornerRadius
        val path = framePath

        if (corner > 0) {
            // Caps the radius one pixel below the bracket length, so length 40 with radius 60
            // gives 39 and each bracket keeps a straight arm beyond the curve.
            val radius = min(corner, max(offset - 1.0f, 0f))

            path.apply {
                reset()
                moveTo(frameLeft, frameTop + radius)
                // quadTo with the control point on the true corner approximates a rounded corner.
                quadTo(frameLeft, frameTop, frameLeft + radius, frameTop)
                lineTo(frameRight - radius, frameTop)
                quadTo(frameRight, frameTop, frameRight, frameTop + radius)
                lineTo(frameRight, frameBottom - radius)
                quadTo(frameRight, frameBottom, frameRight - radius, frameBottom)
                lineTo(frameLeft + radius, frameBottom)
                quadTo(frameLeft, frameBottom, frameLeft, frameBottom - radius)
                lineTo(frameLeft, frameTop + radius)
                // A second contour around the whole view; together with EVEN_ODD this leaves the
                // window unfilled.
                moveTo(0f, 0f)
                lineTo(width.toFloat(), 0f)
                lineTo(width.toFloat(), height.toFloat())
                lineTo(0f, height.toFloat())
                lineTo(0f, 0f)
            }
            canvas.drawPath(path, maskPaint)

            path.apply {
                reset()
                // Four separate open L shapes, each running offset pixels along both edges from
                // its corner, drawn as strokes.
                moveTo(frameLeft, frameTop + offset)
                lineTo(frameLeft, frameTop + radius)
                quadTo(frameLeft, frameTop, frameLeft + radius, frameTop)
                lineTo(frameLeft + offset, frameTop)

                moveTo(frameRight - offset, frameTop)
                lineTo(frameRight - radius, frameTop)
                quadTo(frameRight, frameTop, frameRight, frameTop + radius)
                lineTo(frameRight, frameTop + offset)

                moveTo(frameRight, frameBottom - offset)
                lineTo(frameRight, frameBottom - radius)
                quadTo(frameRight, frameBottom, frameRight - radius, frameBottom)
                lineTo(frameRight - offset, frameBottom)

                moveTo(frameLeft + offset, frameBottom)
                lineTo(frameLeft + radius, frameBottom)
                quadTo(frameLeft, frameBottom, frameLeft, frameBottom - radius)
                lineTo(frameLeft, frameBottom - offset)
            }
            canvas.drawPath(path, borderPaint)
        } else {
            // Same mask and brackets with sharp corners when the corner radius is zero or less.
            path.apply {
                reset()
                moveTo(frameLeft, frameTop)
                lineTo(frameRight, frameTop)
                lineTo(frameRight, frameBottom)
                lineTo(frameLeft, frameBottom)
                lineTo(frameLeft, frameTop)
                moveTo(0f, 0f)
                lineTo(width.toFloat(), 0f)
                lineTo(width.toFloat(), height.toFloat())
                lineTo(0f, height.toFloat())
                lineTo(0f, 0f)
            }
            canvas.drawPath(path, maskPaint)

            path.apply {
                reset()
                moveTo(frameLeft, frameTop + offset)
                lineTo(frameLeft, frameTop)
                lineTo(frameLeft + offset, frameTop)

                moveTo(frameRight - offset, frameTop)
                lineTo(frameRight, frameTop)
                lineTo(frameRight, frameTop + offset)

                moveTo(frameRight, frameBottom - offset)
                lineTo(frameRight, frameBottom)
                lineTo(frameRight - offset, frameBottom)

                moveTo(frameLeft + offset, frameBottom)
                lineTo(frameLeft, frameBottom)
                lineTo(frameLeft, frameBottom - offset)
            }
            canvas.drawPath(path, borderPaint)
        }

        // Draw the current points, then the previous ones fainter.
        points.let { currentPoints ->
            val oldPoints = previousPoints
            val frameLeftOffset = frame.left
            val frameTopOffset = frame.top
            // With no current points, only the previous set captured above is drawn, and it is
            // dropped after this draw.
            if (currentPoints.isEmpty()) {
                previousPoints = null
            } else {
                // Later points go into a fresh list, while this one becomes the previous set for
                // the next draw.
                points = ArrayList(5)
                previousPoints = currentPoints
                pointPaint.alpha = CURRENT_POINT_OPACITY
                // Iteration holds the list's monitor, so a writer that locks the same list cannot
                // change it during the loop.
                synchronized(currentPoints) {
                    for (point in currentPoints) {
                        // Coordinates are truncated to whole pixels and shifted by the window's
                        // top-left corner, so points are treated as relative to the window.
                        canvas.drawCircle(
                            (point.x.toInt() + frameLeftOffset).toFloat(),
                            (point.y.toInt() + frameTopOffset).toFloat(),
                            POINT_SIZE,
                            pointPaint,
                        )
                    }
                }
            }

            if (oldPoints != null) {
                // The previous set uses half alpha (0x50) and half radius (3 px).
                pointPaint.alpha = CURRENT_POINT_OPACITY / 2
                synchronized(oldPoints) {
                    val radius = POINT_SIZE / 2.0f
                    for (point in oldPoints) {
                        canvas.drawCircle(
                            (point.x.toInt() + frameLeftOffset).toFloat(),
                            (point.y.toInt() + frameTopOffset).toFloat(),
                            radius,
                            pointPaint,
                        )
                    }
                }
            }

            // Request another update at the animation interval, but don't repaint the entire viewfinder mask.
            val limit = POINT_SIZE.toInt()
            // Widening by the point radius covers circles centred on the window edge; because
            // every draw posts this, the window area is redrawn every 80 ms.
            postInvalidateDelayed(
                ANIMATION_DELAY_MS,
                frame.left - limit,
                frame.top - limit,
                frame.right + limit,
                frame.bottom + limit,
            )
        }
    }
}
