/*
 * Draws a progress indicator of three dots in a row whose opacities each rise by a fixed step per
 * frame and wrap back to zero, so they pulse out of phase. Each draw paints the background and
 * dots onto an offscreen bitmap and copies it onto the canvas. It then posts an invalidate roughly
 * 10 ms later, which triggers the next draw. The background colour follows the dark theme
 * preference.
 */
package za.co.cysato.gt.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.util.DensityKt;
import za.co.cysato.gt.ui.prefs.AppPreferences;

/**
 * Custom View Class which implements the dotty progress indicator
 */
public final class DottyProgress extends View {
    private final AppPreferences prefs;
    /**
     * Read once at construction, so a later change to the theme preference does not affect an
     * existing view.
     */
    private final boolean darkTheme;
    private final Paint rectPaint;
    private final Paint leftDotPaint;
    private final Paint middleDotPaint;
    private final Paint rightDotPaint;
    private final float dotRadius;
    /**
     * Opacity as a fraction from 0 to 1. The three start at 0.8, 0.5 and 0.2 so the dots stay out
     * of step.
     */
    private double alphaLeft;
    private double alphaMiddle;
    private double alphaRight;

    public DottyProgress(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        prefs = new AppPreferences(getContext());
        darkTheme = prefs.getBoolean(prefs.getDarkThemeKey());

        rectPaint = new Paint();
        leftDotPaint = new Paint();
        middleDotPaint = new Paint();
        rightDotPaint = new Paint();

        // 5 dp converted to pixels. It also insets the outer dot centres, so those dots touch the
        // view's left and right edges.
        dotRadius = DensityKt.dpToPx(5, ctx);
        alphaLeft = 0.8;
        alphaMiddle = 0.5;
        alphaRight = 0.2;

        if (darkTheme) {
            rectPaint.setColor(ContextCompat.getColor(ctx, R.color.blue_grey_900));
        } else {
            rectPaint.setColor(ContextCompat.getColor(ctx, R.color.white));
        }
        rectPaint.setStyle(Paint.Style.FILL);

        leftDotPaint.setColor(ContextCompat.getColor(getContext(), R.color.progress_dot_one));
        leftDotPaint.setAntiAlias(true);

        middleDotPaint.setColor(ContextCompat.getColor(getContext(), R.color.progress_dot_two));
        middleDotPaint.setAntiAlias(true);

        rightDotPaint.setColor(ContextCompat.getColor(getContext(), R.color.progress_dot_three));
        rightDotPaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // The bitmap size comes from the canvas, with 0 used when no canvas is given.
        final float canvasWidth = canvas != null ? canvas.getWidth() : 0;
        final float canvasHeight = canvas != null ? canvas.getHeight() : 0;

        final Bitmap bitmap = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight, Bitmap.Config.ARGB_8888);
        final Canvas bitmapCanvas = new Canvas(bitmap);

        bitmapCanvas.drawRect(0, 0, canvasWidth, canvasHeight, rectPaint);

        final float cY = canvasHeight / 2;
        final float middleCX = canvasWidth / 2;
        final float leftCX = dotRadius;
        final float rightCX = canvasWidth - dotRadius;
        // Each frame adds 0.045 and resets to 0 once above 1.0. Left goes 0.8, 0.845, 0.89, 0.935,
        // 0.98, then 1.025 becomes 0. From 0, it takes 23 frames to pass 1.0.
        alphaLeft += 0.045;
        alphaMiddle += 0.045;
        alphaRight += 0.045;
        if (alphaLeft > 1.0) {
            alphaLeft = 0.0;
        }
        if (alphaMiddle > 1.0) {
            alphaMiddle = 0.0;
        }
        if (alphaRight > 1.0) {
            alphaRight = 0.0;
        }

        // Fractions scale to 0–255 by truncation, e.g. 0.5 gives 127.
        leftDotPaint.setAlpha((int) (255 * alphaLeft));
        middleDotPaint.setAlpha((int) (255 * alphaMiddle));
        rightDotPaint.setAlpha((int) (255 * alphaRight));

        bitmapCanvas.drawCircle(leftCX, cY, dotRadius, leftDotPaint);
        bitmapCanvas.drawCircle(middleCX, cY, dotRadius, middleDotPaint);
        bitmapCanvas.drawCircle(rightCX, cY, dotRadius, rightDotPaint);

        if (canvas != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }

        // The handler binds to the looper of the drawing thread. The posted invalidate schedules
        // another draw, which keeps the animation looping.
        Handler handler = new Handler();
        final Runnable invalidateThread = new Runnable() {

            @Override
            public void run() {
                invalidate();
            }
        };
        handler.postDelayed(invalidateThread, 10);
    }

    public final double getAlphaLeft() {
        return alphaLeft;
    }

    public final double getAlphaMiddle() {
        return alphaMiddle;
    }

    public final double getAlphaRight() {
        return alphaRight;
    }

    public final boolean getDarkTheme() {
        return darkTheme;
    }

    public final float getDotRadius() {
        return dotRadius;
    }

    public final Paint getLeftDotPaint() {
        return leftDotPaint;
    }

    public final Paint getMiddleDotPaint() {
        return middleDotPaint;
    }

    public final AppPreferences getPrefs() {
        return prefs;
    }

    public final Paint getRectPaint() {
        return rectPaint;
    }

    public final Paint getRightDotPaint() {
        return rightDotPaint;
    }

    /**
     * The next draw adds the step before the value is used, so any value above 0.955 resets to 0
     * on that frame.
     */
    public final void setAlphaLeft(double alphaLeft) {
        this.alphaLeft = alphaLeft;
    }

    public final void setAlphaMiddle(double alphaMiddle) {
        this.alphaMiddle = alphaMiddle;
    }

    public final void setAlphaRight(double alphaRight) {
        this.alphaRight = alphaRight;
    }
}
