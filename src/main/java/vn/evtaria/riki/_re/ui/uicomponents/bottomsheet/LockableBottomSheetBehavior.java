/*
 * Wraps the Material bottom sheet behavior in one flag, swipeEnabled. Each of the three gesture
 * overrides reads the flag before passing the event to the superclass. When the flag is false they
 * return false without calling super, so the sheet takes no touches and starts no nested scrolls.
 * State changes made in code still go through the inherited methods.
 */
package vn.evtaria.riki._re.ui.uicomponents.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * BottomSheetBehavior whose drag gestures can be switched off. Set in a layout through
 * app:layout_behavior; while swiping is disabled the sheet ignores touches and nested scrolls and
 * keeps its state.
 */
public class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Starts true, so the sheet drags normally until setSwipeEnabled(false). The flag is read on
     * every event, so a change takes effect on the next touch.
     */
    private boolean swipeEnabled = true;

    public LockableBottomSheetBehavior() {
        super();
    }

    public LockableBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        // With the flag off, the && skips super entirely, so the inherited drag tracking never
        // sees the gesture.
        return swipeEnabled && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        return swipeEnabled && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }
}
