// Stand-in for the Android design library's BottomSheetBehavior: one behaviour per sheet view, kept
// as a tag on that view. It places the sheet against the bottom of its parent by translationY
// (collapsed: only peekHeight shows; expanded: the whole sheet; hidden: none of it), again after
// every layout of the sheet, and reports each state change to the callback. There is no dragging.
package android.support.design.widget;

import android.view.View;

public class BottomSheetBehavior<V extends View> {

    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    // A key outside the framework's (0x01) and the app's (0x7f) resource packages.
    private static final int TAG_KEY = 0x02000001;

    private final V view;
    private int state = STATE_COLLAPSED;
    private int peekHeight;
    private boolean hideable;
    private BottomSheetCallback callback;

    private BottomSheetBehavior(V view) {
        this.view = view;
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> place());
        place();
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        // Any view gets one; the library throws unless the view's CoordinatorLayout params hold
        // this behaviour.
        BottomSheetBehavior<V> behavior = (BottomSheetBehavior<V>) view.getTag(TAG_KEY);
        if (behavior == null) {
            behavior = new BottomSheetBehavior<>(view);
            view.setTag(TAG_KEY, behavior);
        }
        return behavior;
    }

    public final int getState() {
        return state;
    }

    public final void setState(int state) {
        if (state == this.state) return;
        if (state != STATE_COLLAPSED && state != STATE_EXPANDED && !(state == STATE_HIDDEN && hideable)) {
            throw new IllegalArgumentException("Illegal state argument: " + state);
        }
        // Jumps at once with no STATE_SETTLING report; the library animates and reports settling
        // first.
        this.state = state;
        place();
        if (callback != null) {
            callback.onSlide(view, state == STATE_EXPANDED ? 1f : state == STATE_HIDDEN ? -1f : 0f);
            callback.onStateChanged(view, state);
        }
    }

    public final int getPeekHeight() {
        return peekHeight;
    }

    public final void setPeekHeight(int peekHeight) {
        this.peekHeight = Math.max(0, peekHeight);
        place();
    }

    public boolean isHideable() {
        return hideable;
    }

    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }

    public void setBottomSheetCallback(BottomSheetCallback callback) {
        this.callback = callback;
    }

    private void place() {
        if (!(view.getParent() instanceof View)) return;
        int parentHeight = ((View) view.getParent()).getHeight();
        int top = state == STATE_EXPANDED ? Math.max(0, parentHeight - view.getHeight())
                : state == STATE_HIDDEN ? parentHeight : parentHeight - peekHeight;
        view.setTranslationY(top - view.getTop());
    }

    public abstract static class BottomSheetCallback {

        public abstract void onStateChanged(View bottomSheet, int newState);

        public abstract void onSlide(View bottomSheet, float slideOffset);
    }
}
