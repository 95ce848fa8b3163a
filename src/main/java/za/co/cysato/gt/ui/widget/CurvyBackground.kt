/*
 * Draws a filled shape with one side following a polyline through points given as fractions of the
 * view's size. A 70dp CornerPathEffect rounds every corner, so the polyline reads as a curve. The
 * constructor reads the fill colour, point lists, direction and edge heights from XML attributes
 * once. onDraw scales these by the canvas size and rebuilds the shared Path on every frame. With
 * direction "up" the shape is anchored to the bottom edge and the curve forms its top; with "down"
 * it hangs from the top edge.
 */
package za.co.cysato.gt.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import za.co.cysato.gt.ui.R
import za.co.cysato.gt.ui.util.DensityKt.dpToPx
import kotlin.math.max

class CurvyBackground(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint()
    private val path = Path()

    /**
     * Fractions of the width for extra vertices laid along the anchored edge, running from the
     * right corner back to 90% of the width.
     */
    private var xFactors: ArrayList<Float> = arrayListOf(1.00f, 0.99f, 0.98f, 0.97f, 0.96f, 0.95f, 0.94f, 0.93f, 0.92f, 0.91f, 0.90f)
    private var xPoints: ArrayList<Float> = arrayListOf(0.25f, 0.50f, 0.75f)
    private var yPoints: ArrayList<Float> = arrayListOf(0.5f, 1f, 0.5f)
    private var direction: String = "up"

    private var leftEdge     = 1f
    private var rightEdge    = 1f

    init {
        // The context is force-unwrapped, so inflating with a null context throws.
        val a = context!!.theme.obtainStyledAttributes(attrs, R.styleable.CurvyBackground,
                0, 0)

        // The default 0xFFFFFF has no alpha bits, so without fillColor the shape is fully
        // transparent.
        val color = a.getColor(R.styleable.CurvyBackground_fillColor, 0xFFFFFF)

        val xPointsStr = a.getString(R.styleable.CurvyBackground_xPoints)
        if (!xPointsStr.isNullOrBlank()) {
            xPoints.clear()
            // Empty entries, as in "0.2,,0.4", are skipped; a non-numeric entry throws
            // NumberFormatException out of the constructor.
            xPointsStr.split(",").filter { it.isNotBlank() }.forEach {
                xPoints.add(it.trim().toFloat())
            }
        }
        val yPointsStr = a.getString(R.styleable.CurvyBackground_yPoints)
        if (!yPointsStr.isNullOrBlank()) {
            yPoints.clear()
            yPointsStr.split(",").filter { it.isNotBlank() }.forEach {
                yPoints.add(it.trim().toFloat())
            }
        }

        val directionStr = a.getString(R.styleable.CurvyBackground_curveDirection)
        if (!directionStr.isNullOrBlank()) {
            direction = directionStr
        }

        leftEdge = a.getFloat(R.styleable.CurvyBackground_leftEdge, 1f)
        rightEdge = a.getFloat(R.styleable.CurvyBackground_rightEdge, 1f)
        a.recycle()

        paint.color = color
        paint.strokeWidth    = 1f
        paint.style          = Paint.Style.FILL
        paint.pathEffect     = CornerPathEffect(dpToPx(70, context))
        paint.isAntiAlias    = true
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas != null) {
            val width = canvas.width.toFloat()
            val height = canvas.height.toFloat()

            // The shape is rebuilt for this canvas's size on every draw
            path.reset()

            // Add the starting point
            if (direction == "up") {
                // Only "up" and "down" are matched. From this start corner the left edge runs to
                // leftEdge times the height.
                path.moveTo(0f, height)
            } else if (direction == "down") {
                path.moveTo(0f, 0f)
            }

            // ~~ Add the side that contains the curve ~~

            // left edge
            path.lineTo(0f, leftEdge * height)

            // curve
            for (point in 0 until max(xPoints.size, yPoints.size)) {

                // Calculate the x coordinate
                val x = if (xPoints.size > point) {
                    // The loop runs to the length of the longer list, and missing coordinates fall
                    // back to 0.5. For example, xPoints "0.25,0.5,0.75" with yPoints "0.2" gives
                    // (0.25,0.2), (0.5,0.5), (0.75,0.5).
                    xPoints[point]
                }
                else {
                    0.5f
                }

                // Calculate y coordinate
                val y = if (yPoints.size > point) {
                    yPoints[point]
                } else {
                    0.5f
                }

                // With the defaults on a 1000x200 canvas and direction "up", the path visits
                // (0,200), (0,200), (250,100), (500,200), (750,100) and then (1000,200).
                path.lineTo(x * width, y * height)
            }

            //right edge
            path.lineTo(width, rightEdge * height)

            // ~~ Add the bottom side ~~
            if (direction == "up") {
                // The anchored edge is traced back to the start corner. A FILL paint treats the
                // open contour as closed, so close() is not called.
                path.lineTo(width, height)
                xFactors.map { it * width }.forEach {
                    path.lineTo(it, height)
                }
                path.lineTo(0f, height)
            } else if (direction == "down") {
                path.lineTo(width, 0f)
                xFactors.map { it * width }.forEach {
                    path.lineTo(it, 0f)
                }
                path.lineTo(0f, 0f)
            }

            canvas.drawPath(path, paint)
        }
        super.onDraw(canvas)

    }

}
