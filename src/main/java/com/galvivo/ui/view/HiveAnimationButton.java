/*
 * Turns raw touches into a press effect and a click report. ACTION_DOWN shrinks the view to 0.9
 * scale. ACTION_UP checks whether the finger lifted inside the view, and ACTION_CANCEL releases
 * without a click. release restores full scale either at once or through a 100 ms animation, then
 * calls performClick, which runs the standard click handling and then the OnClickedListener. The
 * animation type is read at release, so a change made during a press applies to that press.
 */
package com.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button that shrinks while pressed and reports {@link OnClickedListener#onClick()} when
 * released over it. With {@link ActionUpAnimationType#USE_OFF_ANIMATION} it grows back in an
 * animation before it reports; otherwise it snaps back and reports at once.
 */
public class HiveAnimationButton extends AppCompatImageView {
    private static final float PRESSED_SCALE = 0.9f;
    private static final long OFF_ANIMATION_MILLIS = 100L;

    public enum ActionUpAnimationType { NONE, USE_OFF_ANIMATION }

    public interface OnClickedListener {
        void onClick();
    }

    private OnClickedListener onClickedListener;
    private ActionUpAnimationType actionUpEventType = ActionUpAnimationType.NONE;

    public HiveAnimationButton(Context context) {
        this(context, null);
    }

    public HiveAnimationButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HiveAnimationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Marks the view clickable so it is reported as a clickable control.
        setClickable(true);
    }

    public void setOnClickedListener(OnClickedListener listener) {
        onClickedListener = listener;
    }

    public ActionUpAnimationType getActionUpEventType() {
        return actionUpEventType;
    }

    public void setActionUpEventType(ActionUpAnimationType type) {
        actionUpEventType = type;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button gets no scale effect and never reports a click.
        if (!isEnabled()) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a grow-back still running from an earlier press; a cancelled animation
                // does not run its end action, so that earlier click is not reported.
                animate().cancel();
                setScaleX(PRESSED_SCALE);
                setScaleY(PRESSED_SCALE);
                break;
            case MotionEvent.ACTION_UP:
                // Bounds are in view coordinates and inclusive: with a width of 100, x = 100 is
                // inside and x = 100.5 is not.
                boolean inside = event.getX() >= 0 && event.getX() <= getWidth()
                        && event.getY() >= 0 && event.getY() <= getHeight();
                release(inside);
                break;
            case MotionEvent.ACTION_CANCEL:
                release(false);
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    private void release(boolean click) {
        if (actionUpEventType == ActionUpAnimationType.USE_OFF_ANIMATION) {
            // The click is reported only after the 100 ms grow-back ends.
            animate().scaleX(1f).scaleY(1f).setDuration(OFF_ANIMATION_MILLIS).withEndAction(() -> {
                if (click) performClick();
            }).start();
        } else {
            setScaleX(1f);
            setScaleY(1f);
            if (click) performClick();
        }
    }

    @Override
    public boolean performClick() {
        // Runs any View.OnClickListener first, then the custom listener; returns true either way.
        super.performClick();
        if (onClickedListener != null) onClickedListener.onClick();
        return true;
    }
}
