/*
 * Draws a segmented bar of ten red blocks on a dark grey background. setMax sets the full value,
 * and setProgress turns a value into a count of filled blocks, which onDraw lays out from left to
 * right using the size captured in onMeasure. setMax does not recount the blocks, so call
 * setProgress after changing the maximum.
 */
package za.co.cysato.gt.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ProgressControl extends View{

    private int _width;
    private int _height;
    private int _max;

    private static final int BLOCKS = 10;
    private static final int SPACING = 5;
    private int _blockCount;

    public ProgressControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public void initialize(){
        _max = 0;
    }

    /**
     * Rounds the filled share up: max 20 with progress 7 gives 0.35 of 10, so 4 blocks. Progress
     * at or above max fills all 10, and a max of 0 or less fills none.
     */
    public void setProgress(float percentage){
        if(_max > 0 && percentage < _max){
            float dec = percentage / _max;
            _blockCount = (int)Math.ceil(BLOCKS * dec);
        }
        else if(_max <= 0){
            _blockCount = 0;
        }
        else if(percentage >= _max){
            _blockCount = BLOCKS;
        }

        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        _width = MeasureSpec.getSize(widthMeasureSpec);
        _height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas){

        // Integer division runs before the float conversion: a width of 320 gives (320 - 55) / 10
        // = 26, leaving a few pixels spare at the right.
        float blockWidth =  ((_width)-((BLOCKS + 1) * SPACING)) / BLOCKS;

        Paint blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blockPaint.setColor(Color.parseColor("#FA3E3E"));
        blockPaint.setStyle(Paint.Style.FILL);

        int startingOffset = SPACING;

        canvas.drawColor(Color.parseColor("#434343"));

        for (int i = 0; i < _blockCount; i++) {

            // Each block starts SPACING after the previous one: with a 26-pixel width, block 0
            // spans 5 to 31 and block 1 spans 36 to 62.
            int left = (int) (startingOffset + (i * blockWidth) + (i * SPACING));
            int right = (int) (left + blockWidth);
            int top = SPACING;
            int bottom = _height - SPACING;

            Rect blockRectangle = new Rect(left, top, right, bottom);
            canvas.drawRect(blockRectangle, blockPaint);
        }
        super.onDraw(canvas);
    }

    public void setMax(int max) {
        _max = max;
        invalidate();
    }
}
