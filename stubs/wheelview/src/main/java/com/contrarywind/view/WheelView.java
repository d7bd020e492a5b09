/*
 * Stand-in for the com.contrarywind wheel picker library, which the package registries do not
 * serve. Written from the app's callers (RankPickerView and the ranking entities): a vertical list
 * of the adapter's items with the current one in the middle. The user drags, flings or taps an
 * item; the wheel settles on the nearest item and reports its index.
 */
package com.contrarywind.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.interfaces.IPickerViewData;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * Draws a fixed five rows and always fits them to the view's height, whereas the library's
 * WheelView lets callers set how many items show. A fractional position follows drags, held to the
 * item range unless cyclic. On release, a 200 ms animator settles on a whole item, sets
 * currentItem (wrapped) and calls the listener. A new touch or a setter cancels that settle, and
 * the listener is then not called.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private int currentItem;
    private float textSize = 16f;
    private Typeface typeface = Typeface.DEFAULT;
    private boolean cyclic;

    /** The item at the centre line, in items; fractional while the wheel moves. */
    private float position;
    private float downY;
    private float lastY;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        applyTextStyle();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        stopSettling();
        currentItem = clamp(currentItem);
        position = currentItem;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int currentItem) {
        stopSettling();
        this.currentItem = clamp(currentItem);
        position = this.currentItem;
        invalidate();
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        applyTextStyle();
    }

    /** In sp. */
    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        applyTextStyle();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    private void applyTextStyle() {
        textPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        textPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int clamp(int index) {
        int count = itemsCount();
        if (count == 0) return 0;
        return Math.max(0, Math.min(index, count - 1));
    }

    private int wrap(int index) {
        int count = itemsCount();
        return ((index % count) + count) % count;
    }

    private float itemHeight() {
        float minimum = textPaint.getFontSpacing() * 1.8f;
        return getHeight() > 0 ? Math.max(minimum, getHeight() / (float) VISIBLE_ITEMS) : minimum;
    }

    private String textOf(int index) {
        Object item = adapter.getItem(index);
        if (item instanceof IPickerViewData) return ((IPickerViewData) item).getPickerViewText();
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (textPaint.getFontSpacing() * 1.8f * VISIBLE_ITEMS);
        setMeasuredDimension(
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemsCount();
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (count == 0) return;

        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        int first = (int) Math.floor(position) - VISIBLE_ITEMS / 2 - 1;
        int last = (int) Math.ceil(position) + VISIBLE_ITEMS / 2 + 1;
        for (int k = first; k <= last; k++) {
            if (!cyclic && (k < 0 || k >= count)) continue;
            float y = centerY + (k - position) * itemHeight;
            boolean centred = Math.abs(y - centerY) < itemHeight / 2;
            textPaint.setColor(centred ? Color.BLACK : Color.GRAY);
            canvas.drawText(textOf(wrap(k)), getWidth() / 2f, y - textOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemsCount() == 0) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopSettling();
                downY = event.getY();
                lastY = downY;
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) dragging = true;
                if (dragging) {
                    moveTo(position + (lastY - event.getY()) / itemHeight());
                    invalidate();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float target;
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    target = position - velocityTracker.getYVelocity() * 0.15f / itemHeight();
                } else {
                    // A tap on an item above or below the centre line scrolls that item to the centre.
                    target = position + Math.round((event.getY() - getHeight() / 2f) / itemHeight());
                    performClick();
                }
                releaseTracker();
                settleAt(Math.round(boundedPosition(target)));
                return true;
            case MotionEvent.ACTION_CANCEL:
                releaseTracker();
                settleAt(Math.round(position));
                return true;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private float boundedPosition(float value) {
        if (cyclic) return value;
        return Math.max(0, Math.min(value, itemsCount() - 1));
    }

    private void moveTo(float value) {
        position = boundedPosition(value);
    }

    private void settleAt(final int target) {
        settleAnimator = ValueAnimator.ofFloat(position, target);
        settleAnimator.setDuration(200);
        settleAnimator.addUpdateListener(animation -> {
            position = (float) animation.getAnimatedValue();
            invalidate();
        });
        settleAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (cancelled) return;
                settleAnimator = null;
                currentItem = wrap(target);
                position = currentItem;
                invalidate();
                if (onItemSelectedListener != null) onItemSelectedListener.onItemSelected(currentItem);
            }
        });
        settleAnimator.start();
    }

    private void stopSettling() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    private void releaseTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        getParent().requestDisallowInterceptTouchEvent(false);
    }
}
