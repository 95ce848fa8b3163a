/*
 * Custom view that paints one straight line with a fixed blue, 10-pixel, anti-aliased stroke.
 * drawLine stores both end points and invalidates, so the next onDraw paints them. Until drawLine
 * is called, all four coordinates are 0 and the line has no length.
 */
package za.co.cysato.gt.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import za.co.cysato.gt.ui.R;

public class LineCreator extends View {

    private static final String TAG = LineCreator.class.getSimpleName();

    private float fromX, fromY, toX, toY;
    private Context context;

    public LineCreator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void drawLine(float x1, float y1, float x2, float y2)
    {
        this.fromX = x1;
        this.fromY = y1;
        this.toX = x2;
        this.toY = y2;
        invalidate();
    }
    @Override
    public void onDraw(Canvas canvas)
    {
        Paint mPaint = new Paint();
        mPaint.setColor(context.getResources().getColor(R.color.android_blue));
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(10f);
        mPaint.setStyle(Paint.Style.FILL);

        canvas.drawLine(fromX, fromY, toX, toY, mPaint);
        super.onDraw(canvas);
    }
}
