/*
 * Draws a circular countdown dial into a square bitmap and shows it as this view's image. The
 * constructor reads the side length from attributes and draws a full ring; callers set the total
 * with setTotalTime, then pass each remaining time to setCurrentTime, which turns it into a sweep
 * angle for redrawCircle. Each redraw paints three layers: a base disc, a pie wedge in the timer
 * colour, and a slightly smaller disc on top that hides all but an outer band. The colour fields
 * hold colour resource ids, which are resolved through getResources().getColor at draw time.
 */
package za.co.cysato.gt.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.manager.AppPreferences;

public class TimerControl extends ImageView {
    private static final String TAG = TimerControl.class.getSimpleName();

    private Context context;
    private int size;
    private int color;
    private float totalTime;
    private int centerColor;
    private AppPreferences prefs;

    public TimerControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.prefs = new AppPreferences(context);

        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TimerControl, 0, 0);

        try {
            // These are resource ids, not ARGB values, so setTimerColor and setCenterColor must
            // also be given R.color ids.
            this.color = R.color.green_200;
            this.centerColor = R.color.app_light_color;
            this.totalTime = 0;
            // Reads timerSize as the dial's side in pixels, falling back to the timer_size
            // dimension; the bitmap is size by size.
            this.size = a.getDimensionPixelSize(R.styleable.TimerControl_timerSize, (int) context.getResources().getDimension(R.dimen.timer_size));

            // A sweep of 360 starts the view with a complete ring before any time is set.
            redrawCircle(360);

        } finally {
            a.recycle();
        }
    }

    public void setCenterColor(int color) {
        this.centerColor = color;
    }

    public void setTimerColor(int color) {
        this.color = color;
    }

    public void setTotalTime(float time) {
        this.totalTime = time;
    }

    public void setCurrentTime(float time) {
        // Turns remaining time into degrees of sweep; for example, 90 of a 180 total gives 180
        // degrees. With totalTime still 0, float division yields infinity or NaN instead of
        // throwing, so setTotalTime should come first.
        float perc = time / totalTime * 360;

        // At 60 or below, the window the lists call nearing departure, the ring turns full and
        // changes colour, yellow above 10 and red at 10 or less, so only times above 60 show a
        // partial wedge in the colour set before.
        if (time <= 60 && time > 10) {
            setTimerColor(R.color.yellow_200);
            perc = 360;
        } else if (time <= 10) {
            setTimerColor(R.color.red_200);
            perc = 360;
        }

        // The cast truncates, so 179.9 degrees draws as 179.
        redrawCircle((int) perc);
    }

    public void redrawCircle(int perc) {
        int bg;
        int color;

        // The theme preference is read on every redraw, so a theme switch shows at the next call
        // without recreating the view.
        if ("true".equals(prefs.loadPreference("isBlackTheme"))) {
            bg = R.color.app_dark_color_secondary;
            color = R.color.app_dark_color_secondary;
        }else{
            bg = R.color.app_light_back;
            color = R.color.app_light_back;
        }

        Paint paint1 = new Paint();
        paint1.setStyle(Paint.Style.FILL);
        paint1.setColor(context.getResources().getColor(color));
        paint1.setAntiAlias(true);

        Paint paint2 = new Paint();
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(context.getResources().getColor(this.color));
        paint2.setAntiAlias(true);

        Paint paint3 = new Paint();
        paint3.setStyle(Paint.Style.FILL);
        paint3.setColor(context.getResources().getColor(bg));
        paint3.setAntiAlias(true);

        // A new bitmap is allocated on each redraw.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(output);
        // The base disc fills the whole bitmap, with radius size/2 about the centre.
        c.drawCircle(size / 2, size / 2, size / 2, paint1);
        // In Android's angle convention, 90 degrees is straight down, so the wedge starts at six
        // o'clock and sweeps clockwise. Because useCenter is true, it is a filled pie slice rather
        // than an outline.
        c.drawArc(new RectF(0, 0, size, size), 90, perc, true, paint2);
        // The cover disc is 4.25% of the side smaller in radius; for size 200 that is 100 minus
        // 8.5, leaving an 8.5 px band. The base and cover share a colour here, so only the wedge's
        // part of that band stands out.
        c.drawCircle(size / 2, size / 2, size / 2 - size * 0.0425F, paint3);

        setImage(output);
    }

    private void setImage(Bitmap bm) {
        setImageBitmap(bm);
    }
}
