package com.cytatia.app.alarm;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytatia.app.alarm.clock.pro.R;

import unnamed.HideTask;
import unnamed.RecyclerAdapter;
import unnamed.ScrollListener;

/**
 * Side scrollbar for a RecyclerView. Dragging moves a bubble and a letter handle and jumps the
 * list to the matching item.
 */
public class FastScroller extends LinearLayout {
    public static final int STATE_IDLE;
    public final View bubble;
    public AnimatorSet fadeAnimator;
    public final TextView handle;
    public final HideTask hideRunnable;
    public boolean isDragging;
    public boolean isScrollEnabled;
    public int currentPosition;
    public ScrollListener scrollListener;
    public RecyclerView recyclerView;
    public float viewHeight;

    static {
        STATE_IDLE = 0;
    }

    public FastScroller(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.fadeAnimator = null;
        this.currentPosition = 0;
        this.hideRunnable = new HideTask(8, this);
        setOrientation(LinearLayout.HORIZONTAL);
        setClipChildren(false);
        LayoutInflater.from(context).inflate(R.layout.fast_scroller__fast_scroller, this);
        this.bubble = findViewById(R.id.fastscroller_bubble);
        this.handle = (TextView) findViewById(R.id.fastscroller_handle);
    }

    public static void updatePosition(FastScroller fastScroller, float f) {
        fastScroller.setPosition(f);
    }

    private void setPosition(float f) {
        float height = this.bubble.getHeight();
        // Keeps the bubble within 0..viewHeight minus its height. Example: viewHeight 1000, bubble
        // 100, touch at 950 gives 900.
        float min = Math.min(Math.max(0, (int) f), (int) (this.viewHeight - height));
        this.bubble.setY(min);
        float height2 = this.handle.getHeight();
        TextView textView = this.handle;
        // The handle sits one handle height above the touch point. It is clamped so it stays above
        // the bubble's lowest slot.
        textView.setY(Math.min(Math.max(0, (int) (f - height2)), (int) ((this.viewHeight - height2) - height)));
    }

    private void setRecyclerViewPosition(float f) {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            float height = this.bubble.getHeight();
            int itemCount = this.recyclerView.getAdapter().getItemCount();
            float f2 = this.viewHeight - height;
            int i = itemCount - 1;
            // Maps y onto positions 0..itemCount-1. Example: track 900 px with 10 items gives 100
            // px per item, so y 450 selects position 4. With one item the step is infinite and the
            // result is 0.
            int min = Math.min(Math.max(0, (int) (f / (f2 / i))), i);
            // Scrolling and relabelling happen only when the position changes. Moving within one
            // item's band does nothing.
            if (this.currentPosition != min) {
                this.currentPosition = min;
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
                if (linearLayoutManager != null) {
                    // Scrolls to the position with offset 40, over any restored saved state.
                    linearLayoutManager.scrollToPositionWithOffset(min, 40);
                }
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                // The adapter must be a RecyclerAdapter (RingtoneAdapter, RingtoneAdapter2), or
                // this cast throws.
                RecyclerAdapter recyclerAdapter = (RecyclerAdapter) adapter;
                String letter = "";
                String name = recyclerAdapter.getSectionName(min);
                // Shows the first character of the item's name; it stays empty for an empty name.
                if (!TextUtils.isEmpty(name)) {
                    letter = name.substring(0, 1);
                }
                this.handle.setText(letter);
            }
        }
    }

    @Override
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        // Clamping depends on this height, which stays 0 until the first size change.
        this.viewHeight = i2;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Centres the bubble on the finger.
        float y = motionEvent.getY() - (this.bubble.getHeight() / 2.0f);
        int action = motionEvent.getAction();
        HideTask hideRunnable = this.hideRunnable;
        // 0 is down, 1 up, 2 move, 3 cancel. Up and cancel both end the drag and hide the handle
        // 100 ms later.
        if (action != 0) {
            if (action != 1) {
                if (action == 2) {
                    if (!this.isScrollEnabled) {
                        return true;
                    }
                    setPosition(y);
                    setRecyclerViewPosition(y);
                    return true;
                } else if (action != 3) {
                    return super.onTouchEvent(motionEvent);
                }
            }
            this.isDragging = false;
            getHandler().postDelayed(hideRunnable, 100L);
            return true;
        } else {
            // Cancels any pending hide and running fade so the handle does not vanish mid-drag. A
            // gone handle fades in over 100 ms.
            getHandler().removeCallbacks(hideRunnable);
            AnimatorSet animatorSet = this.fadeAnimator;
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            TextView textView = this.handle;
            if (textView.getVisibility() == 8) {
                AnimatorSet animatorSet2 = new AnimatorSet();
                textView.setVisibility(0);
                animatorSet2.playTogether(ObjectAnimator.ofFloat(textView, "alpha", 0.0f, 1.0f).setDuration(100L));
                animatorSet2.start();
            }
            this.isDragging = true;
            // While scrolling is disabled, touches are still consumed but move nothing.
            if (!this.isScrollEnabled) {
                return true;
            }
            setPosition(y);
            setRecyclerViewPosition(y);
            return true;
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Starts invisible and disabled. The scroll listener is created once and reused across
        // later calls.
        setVisibility(4);
        this.isScrollEnabled = false;
        if (this.scrollListener == null) {
            this.scrollListener = new ScrollListener(this);
        }
        recyclerView.setOnScrollChangeListener(this.scrollListener);
    }
}
