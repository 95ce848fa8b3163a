/*
 * Lays out a tile with two TextView children: a bold title across the upper half and a state label
 * near the bottom, whose text and background colour follow State. setText, setTextSize and
 * setState only store values; onLayout copies them onto the children, so changes appear after the
 * next layout pass. onMeasure stores the spec sizes that onLayout then uses for the child bounds.
 * A state must be set before the first layout, because switching on a null enum throws
 * NullPointerException.
 */
package za.co.cysato.gt.ui.widget.block;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import za.co.cysato.gt.ui.R;

public class Block extends ViewGroup{
    public static enum State{
        GOOD, NEAR, PASSED
    }

    private static final String TAG = Block.class.getSimpleName();

    private String _text;
    private State _state;
    private Context _context;
    private int _textSize;
    private int _viewHeight;
    private int _viewWidth;

    public Block(Context ctx){
        super(ctx);
        _context = ctx;
        // The int is passed to TextView.setTextSize, which reads it as scaled pixels, so the
        // default title is 15 sp.
        _textSize = 15;

        /* Setup title section */
        TextView tx = new TextView(ctx);
        tx.setTextColor(ctx.getResources().getColor(R.color.terminal_text_color));
        tx.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tx.setGravity(Gravity.CENTER);
        tx.setTypeface(null, Typeface.BOLD);
        // Child order matters: onLayout and onMeasure fetch the title at index 0 and the state
        // label at index 1.
        addView(tx);

        /* Setup State section */
        TextView stateText = new TextView(ctx);
        stateText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        stateText.setTextSize(18);
        stateText.setGravity(Gravity.CENTER);
        stateText.setTextColor(ctx.getResources().getColor(R.color.terminal_text_color));
        stateText.setGravity(Gravity.CENTER);

        // The state label's text and colour stay empty until onLayout applies _state.
        addView(stateText);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int mw = _viewWidth;
        int mh = _viewHeight;

        if (childCount > 0) {
            //Place title section
            TextView title = (TextView) getChildAt(0);

            // A 5% inset of the width is used on the sides and top. For a 200 by 200 tile, pw is
            // 10, the title spans 10 to 190 across and 10 to 100 down, and the state label spans
            // 150 to 190 down.
            int pw = (int)(mw * .05);

            int left = pw;
            int right = mw - pw;
            int top = pw;
            int bottom = (int)(mh * .5);

            if (title != null){
                title.layout(left, top, right, bottom);
                // Text and size are applied here rather than in the setters, so every layout pass
                // reapplies them.
                title.setText(_text);
                title.setTextSize(_textSize);
            }


            TextView stateText = (TextView) getChildAt(1);
            left = pw;
            right = mw - pw;
            top = (int)(mh * .75);
            bottom = (int)(mh * .95);

            if (stateText != null){
                stateText.layout(left, top, right, bottom);

                if (stateText != null){
                    // Each state maps to one background colour and one legend string: green for
                    // good, yellow for near, red for passed.
                    switch (_state){
                        case GOOD:
                            stateText.setBackgroundColor(_context.getResources().getColor(R.color.google_green));
                            stateText.setText(_context.getResources().getString(R.string.bottom_bar_legend_good));
                            break;
                        case NEAR:
                            stateText.setBackgroundColor(_context.getResources().getColor(R.color.google_yellow));
                            stateText.setText(_context.getResources().getString(R.string.bottom_bar_legend_mild));
                            break;
                        // PASSED sets red and then falls into the empty default, so the result is
                        // the same as with a break.
                        case PASSED:
                            stateText.setBackgroundColor(_context.getResources().getColor(R.color.google_red));
                            stateText.setText(_context.getResources().getString(R.string.bottom_bar_legend_passed));
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are stored as the width and height used by onLayout.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        _viewWidth = width;
        _viewHeight = height;

        // The tile takes the full spec size whatever the mode, so under UNSPECIFIED it may measure
        // as 0.
        setMeasuredDimension(width, height);

        int pw = (int)(width *.05);

        TextView tv = (TextView)getChildAt(0);
        if (tv != null){
            int localWidth = width - (int)(width *.10);
            // The title height is the height minus half the width minus the inset. For 200 by 200
            // that is 200 − 100 − 10 = 90, matching the 90 px band onLayout gives it.
            int localHeight = height - (int)(width*.5) - pw;

            tv.measure(MeasureSpec.makeMeasureSpec(localWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(localHeight, MeasureSpec.EXACTLY));
        }

        TextView stateText = (TextView)getChildAt(1);
        if (stateText != null){
            int localWidth = width - (int)(width *.10);

            // The label takes the parent's height spec as is; onLayout later fixes its bounds to
            // the band from 75% to 95% of the height.
            stateText.measure(MeasureSpec.makeMeasureSpec(localWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
    public void setState(State state){
        _state = state;
    }

    public void setTextSize(int size){
        _textSize = size;
    }

    public void setText(String text){
        _text = text;
    }
}
