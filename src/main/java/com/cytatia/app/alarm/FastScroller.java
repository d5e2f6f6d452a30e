/*
 * A fast-scroll strip for a RecyclerView in which a bubble and a text handle follow the finger
 * vertically. Dragging scrolls the list to the matching item and shows the first character of that
 * item's section name. setRecyclerView must be called before touches can scroll anything, and
 * onSizeChanged supplies the height used for all clamping. A touch down cancels any pending
 * HideTask and fades the handle in. A move repositions the views, while up or cancel posts
 * HideTask after 100 ms.
 */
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

public class FastScroller extends LinearLayout {
    public static final int STATE_IDLE = 0;
    public final View bubble;
    /**
     * Cancelled on each touch down so a running animation cannot compete with the fade-in.
     */
    public AnimatorSet fadeAnimator;
    public final TextView handle;
    public final HideTask hideRunnable;
    public boolean isDragging;
    public boolean isScrollEnabled;
    /**
     * The last item scrolled to; moves over the same item neither scroll again nor reset the text.
     */
    public int currentPosition;
    public ScrollListener scrollListener;
    public RecyclerView recyclerView;
    /**
     * Set in onSizeChanged and 0 until the first layout.
     */
    public float viewHeight;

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

    /**
     * Static entry point that forwards to the private setPosition.
     */
    public static void updatePosition(FastScroller fastScroller, float y) {
        fastScroller.setPosition(y);
    }

    private void setPosition(float y) {
        float bubbleHeight = this.bubble.getHeight();
        // The bubble top is clamped to the range 0 to viewHeight minus bubbleHeight; with
        // viewHeight 1000, a bubble of 100 and y 950, it lands at 900.
        float bubbleY = Math.min(Math.max(0, (int) y), (int) (this.viewHeight - bubbleHeight));
        this.bubble.setY(bubbleY);
        float handleHeight = this.handle.getHeight();
        // The handle sits above the bubble with its top at y minus handleHeight, clamped so it
        // fits above a bottom bubble; with a handle of 80, y 500 gives 420, while y 950 is capped
        // at 1000 − 80 − 100 = 820.
        this.handle.setY(Math.min(Math.max(0, (int) (y - handleHeight)), (int) ((this.viewHeight - handleHeight) - bubbleHeight)));
    }

    private void setRecyclerViewPosition(float y) {
        if (this.recyclerView != null && this.recyclerView.getAdapter() != null) {
            float bubbleHeight = this.bubble.getHeight();
            int itemCount = this.recyclerView.getAdapter().getItemCount();
            float track = this.viewHeight - bubbleHeight;
            int lastPosition = itemCount - 1;
            // y is mapped onto the track in equal slices per item; a 900 px track with 10 items
            // gives 100 px per slice, so y 450 selects 45 → index 4. With one item, track/0 is
            // infinite and the index resolves to 0.
            int position = Math.min(Math.max(0, (int) (y / (track / lastPosition))), lastPosition);
            if (this.currentPosition != position) {
                this.currentPosition = position;
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
                if (linearLayoutManager != null) {
                    // Scrolls to the position with offset 40, over any restored saved state.
                    linearLayoutManager.scrollToPositionWithOffset(position, 40);
                }
                // The adapter must be a RecyclerAdapter (RingtoneAdapter, RingtoneAdapter2), or
                // this cast throws.
                RecyclerAdapter recyclerAdapter = (RecyclerAdapter) this.recyclerView.getAdapter();
                String letter = "";
                String name = recyclerAdapter.getSectionName(position);
                // Shows the first character of the item's name; it stays empty for an empty name.
                if (!TextUtils.isEmpty(name)) {
                    letter = name.substring(0, 1);
                }
                this.handle.setText(letter);
            }
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for the clamping and index mapping above.
        this.viewHeight = h;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Shifting y up by half the bubble height centres the bubble on the finger.
        float y = motionEvent.getY() - (this.bubble.getHeight() / 2.0f);
        int action = motionEvent.getAction();
        // Up and cancel both end the drag and hide the handle 100 ms later.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    if (!this.isScrollEnabled) {
                        return true;
                    }
                    setPosition(y);
                    setRecyclerViewPosition(y);
                    return true;
                } else if (action != MotionEvent.ACTION_CANCEL) {
                    return super.onTouchEvent(motionEvent);
                }
            }
            this.isDragging = false;
            getHandler().postDelayed(hideRunnable, 100L);
            return true;
        } else {
            // Removing the pending hide from an earlier up keeps the handle visible during a new
            // drag.
            getHandler().removeCallbacks(hideRunnable);
            if (this.fadeAnimator != null) {
                this.fadeAnimator.cancel();
            }
            // The handle fades in over 100 ms only when it is GONE; if it is already visible,
            // nothing is animated.
            if (this.handle.getVisibility() == View.GONE) {
                AnimatorSet fadeIn = new AnimatorSet();
                this.handle.setVisibility(View.VISIBLE);
                fadeIn.playTogether(ObjectAnimator.ofFloat(this.handle, "alpha", 0.0f, 1.0f).setDuration(100L));
                fadeIn.start();
            }
            this.isDragging = true;
            // With scrolling disabled, a touch still shows the handle but moves nothing.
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
        // Starts invisible with scrolling disabled; the ScrollListener is built once and reused
        // when another RecyclerView is set.
        setVisibility(View.INVISIBLE);
        this.isScrollEnabled = false;
        if (this.scrollListener == null) {
            this.scrollListener = new ScrollListener(this);
        }
        recyclerView.setOnScrollChangeListener(this.scrollListener);
    }
}
