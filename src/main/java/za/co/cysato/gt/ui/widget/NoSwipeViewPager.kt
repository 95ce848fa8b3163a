/*
 * A ViewPager that ignores all touch input, so pages change only when code selects them. The XML
 * constructor uses reflection to replace the pager's private scroller with a
 * ScrollerCustomDuration. That scroller is built with ViewPager's own static interpolator, and
 * setScrollDurationFactor then stretches the duration of programmatic page changes.
 */
package za.co.cysato.gt.ui.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.Interpolator
import com.github.paolorotolo.appintro.ScrollerCustomDuration
import java.lang.reflect.Field

class NoSwipeViewPager : ViewPager {

    private var scroller: ScrollerCustomDuration? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Replace the pager's scroller through reflection so its scroll duration can be scaled
        try {
            val scrollerField: Field = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            val interpolatorField: Field = ViewPager::class.java.getDeclaredField("sInterpolator")
            interpolatorField.isAccessible = true

            scroller = ScrollerCustomDuration(getContext(),
                    interpolatorField.get(null) as Interpolator)
            // Any reflection failure is swallowed and leaves scroller null.
            scrollerField.set(this, scroller)
        } catch (e: Exception) { }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Returning false means the pager never takes gestures away from its children.
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    fun setScrollDurationFactor(scrollFactor: Double) {
        // Throws NullPointerException when no scroller was installed, as happens with the
        // one-argument constructor.
        scroller!!.setScrollDurationFactor(scrollFactor)
    }
}
