/*
 * Arranges the adapter's views in a grid of square cells, two per row. The constructor needs a
 * non-null adapter; it registers a data observer and adds one child per adapter position.
 * onMeasure derives the padding and cell size from the resolved width, measures each visible child
 * to the cell, and sizes itself to fit the rows. onLayout places the children in row-major order
 * from those stored sizes, so it relies on a measure pass having run first. Observers from
 * getDataSetObserver rebuild the children when the data changes and clear them when it is
 * invalidated.
 */
package za.co.cysato.gt.ui.widget.block;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import za.co.cysato.gt.ui.adapter.BlockViewAdapter;

public class BlockView extends ViewGroup {
    private static final String TAG = BlockView.class.getSimpleName();

    private static final int BLOCK_COUNT = 2;
    private int _minWidth;
    private int _minHeight;
    private int _viewWidth;
    private int _viewHeight;
    private BlockViewAdapter _adapter;
    private static final float PADDING_PERC = .03f;
    private float _paddingW;
    private float _paddingH;

    public BlockView(Context context, BlockViewAdapter adapter){
        super(context);
        if (adapter == null){
            // A null adapter is rejected at once, since both registration and child creation
            // dereference it.
            throw new NullPointerException();
        }
        // The observer is registered before _adapter is set in addViews; onChanged reads _adapter,
        // so it would fail if fired in between.
        adapter.registerDataSetObserver(getDataSetObserver());
        addViews(adapter);
    }

    private void addViews(BlockViewAdapter adapter){
        _adapter = adapter;
        for (int i = 0; i < adapter.getCount(); i++){
            // No convertView is passed, so each child is created afresh by the adapter.
            addView(adapter.getView(i, null, this));
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int mw = _viewWidth;
        int mh = _viewHeight;
        int ph = (int)_paddingW;
        int pv = (int)_paddingH;

        if (childCount > 0){
            // j: 1-based row used for the bottom edge, k: 0-based row for the top edge; column is 1-based
            int j = 1;
            int k = 0;
            int column = 1;
            for (int i = 0; i < childCount; i++){
                View child = getChildAt(i);

                int left = -1;
                int right = -1;
                int top = -1;
                int bottom = -1;

                // Cell column n starts after n cells and n paddings less one cell, e.g. column
                // 2 at ph*2 + mw.
                left = column != 1? (mw * (column - 1)) + (ph * (column)) : ph;
                right = (column != 1)? (ph * (column)) + (mw * column) : ph + mw;
                // Rows stack with one padding between them. With mh 100 and pv 6, row 0 spans 6 to
                // 106 and row 1 spans 112 to 212.
                top = k == 0? pv : pv + (mh + pv) * k;
                bottom = j == 1? pv + (mh) : (mh + pv) * j;
                child.layout(left, top, right, bottom);

                // After BLOCK_COUNT cells, the next child wraps to column 1 of the next row.
                if (column < BLOCK_COUNT){
                    column++;
                } else {
                    column = 1;
                    k++;
                    j++;
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A width of 100 is used only when the parent imposes no exact size; under AT_MOST it is
        // capped by the spec.
        int desiredWidth = 100;
        int desiredHeight = 100;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;
        int maxHeight = 0;

        int numRows = 1;

        if (widthMode == MeasureSpec.EXACTLY){
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(desiredWidth, widthSize);
        } else {
            width = desiredWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY){
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(desiredHeight, heightSize);
        } else {
            height = desiredHeight;
        }

        // The resolved height only has to pass the positive check here; the final height is
        // recomputed from the rows below. A zero width or height throws IllegalArgumentException.
        setMeasuredItemDimentions(width, height);


        int mw = _viewWidth;
        int mh = _viewHeight;
        int pv = (int)_paddingH;
        int localWidth = mw;
        int localHeight = mh;

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Children are measured to exactly the cell size.
                child.measure(MeasureSpec.makeMeasureSpec(localWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(localHeight, MeasureSpec.EXACTLY));

                // numRows actually counts cells in the current row; each completed pair adds one
                // row height plus padding.
                if (numRows < BLOCK_COUNT){
                    numRows++;
                } else {
                    numRows = 1;
                    maxHeight += mh + pv;
                }
            }
        }

        // An odd child count leaves a half-filled last row that the loop did not add. With 3
        // children, mh 100 and pv 6, this gives 106 + 106 + 6 = 218, which is the last row's
        // bottom at 212 plus bottom padding. The count includes GONE children, while the loop
        // skips them.
        maxHeight = count % 2 != 0? maxHeight + mh + pv : maxHeight;
        maxHeight = maxHeight + pv;

        setMeasuredDimension(width, maxHeight);
    }

    @Override
    public void onDraw(Canvas canvas){
        canvas.drawColor(Color.MAGENTA);
        super.onDraw(canvas);
    }

    private void setMeasuredItemDimentions(int totalWidth, int totalHeight) throws IllegalArgumentException {
        if (totalWidth <= 0 || totalHeight <= 0){
            throw new IllegalArgumentException();
        }

        // Padding is 3% of the width, and three paddings (left, middle, right) are taken from the
        // width. For 1000 px that is 30 each, so a cell is (1000 − 90) / 2 = 455, and cells are
        // square.
        _paddingW = totalWidth * PADDING_PERC;
        _paddingH = _paddingW;

        _viewWidth = (int)((totalWidth - (_paddingW * 3)) / BLOCK_COUNT);
        _viewHeight = _viewWidth;
    }

    public int getMinWidth() {
        return _minWidth;
    }

    public void setMinWidth(int minWidth) {
        this._minWidth = minWidth;
    }

    public int getMinHeight() {
        return _minHeight;
    }

    public void setMinHeight(int minHeight) {
        this._minHeight = minHeight;
    }

    /**
     * Each call returns a new observer; every one of them rebuilds or clears this view's children.
     */
    public DataSetObserver getDataSetObserver(){
        return new DataSetObserver(){
            @Override
            public void onChanged(){
                Log.d(TAG, "DATA CHANGED");
                // A change replaces all children with fresh views from the adapter, then requests
                // layout so the measured height follows the new count.
                removeAllViews();
                BlockViewAdapter adapter = _adapter;
                for (int i = 0; i < adapter.getCount(); i++){
                    addView(adapter.getView(i, null, BlockView.this));
                }
                requestLayout();
            }

            @Override
            public void onInvalidated() {
                Log.d(TAG, "DATA INVALIDATED");
                // Invalidation clears the grid without rebuilding, leaving it empty until the next
                // change.
                removeAllViews();
                requestLayout();
            }
        };
    }
}
