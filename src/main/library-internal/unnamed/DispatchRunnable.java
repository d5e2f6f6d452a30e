/*
 * Runs one small UI or background job per instance, chosen by the int type and applied to the
 * target object, which each case casts to its own class. Most types do their work inline in run:
 * activity recreation with a reflection path on older API levels, a per-frame spring-motion loop
 * that reposts itself through Choreographer, a font fetch that reports to a locked callback,
 * lifecycle event dispatch, and several one-line view updates. Type 24 goes through
 * dispatchMetadata, which snapshots a dirty map under two locks and writes it after releasing
 * them. Types with no case repost the target as a new IndexedRunnable. A target of the wrong class
 * for its type fails with a ClassCastException at the cast.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.os.Trace;
import android.view.Choreographer;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Library-internal kinds of DispatchRunnable (activity recreation, spring animation, Material
 * slider/carousel/dropdown/side sheet/text field, EmojiCompat, lifecycle dispatch, Crashlytics
 * metadata, frame loader). No app code reaches them; kept out of the build.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Chooses the case in run. Values with no case of their own, such as 1, 2, 9, 12, 13, 18, 19
     * and 21, all fall to the default branch and then need a RepoHolder target.
     */
    public final int type;
    /**
     * Never reassigned. Each case casts it to the class it needs, so type and target must be
     * chosen together.
     */
    public final Object target;

    /**
     * The task reference is cleared before the snapshot is taken, so changes made after this point
     * are not covered by this write.
     */
    private final void dispatchMetadata() {
        PendingMapUpdate pendingUpdate = (PendingMapUpdate) this.target;
        ((AtomicReference) pendingUpdate.pendingTask).set(null);
        // Stays null unless the map was marked dirty. If it is still null after the locks, there
        // was nothing new and no write happens.
        Map reference = null;
        // Holding the PendingMapUpdate lock makes the mark test, the copy and the mark reset one
        // step with respect to any other code that locks the same object.
        synchronized (pendingUpdate) {
            // Only a map marked dirty is copied, under its own lock so later edits don't alter the
            // snapshot. The mark is cleared under the same outer lock.
            if (((AtomicMarkableReference) pendingUpdate.markedMap).isMarked()) {
                // The map is taken from the marked reference while the outer lock is held, so the
                // copy is of the map the mark belongs to.
                KeyValueMap keyValueMap = (KeyValueMap) ((AtomicMarkableReference) pendingUpdate.markedMap).getReference();
                synchronized (keyValueMap) {
                    // Wrapping the copy as unmodifiable means the store receives a fixed view that
                    // it cannot change itself.
                    reference = Collections.unmodifiableMap(new HashMap(keyValueMap.entries));
                }
                ((AtomicMarkableReference) pendingUpdate.markedMap).set((KeyValueMap) ((AtomicMarkableReference) pendingUpdate.markedMap).getReference(), false);
            }
        }
        if (reference != null) {
            // The write runs after both locks are released, so holders of those locks are not
            // blocked during it.
            WriteTarget writeTarget = (WriteTarget) pendingUpdate.writer;
            ((MapStore) writeTarget.store).write((String) writeTarget.name, reference, pendingUpdate.id);
        }
    }

    /**
     * Every case ends with a return, so no case falls through into the next and nothing after the
     * switch runs.
     */
    public final void run() {
        int i = 0;
        switch (this.type) {
            // Case 0 recreates the activity. Below API 28 it takes a reflection path through the
            // ActivityRecreator static handles when they allow it.
            case 0:
                Activity activity = (Activity) this.target;
                // A finishing activity is never recreated.
                if (!activity.isFinishing()) {
                    // The handler is used only on the token path, where it queues the two
                    // PairRunnables around the relaunch.
                    Handler handler = ActivityRecreator.mainHandler;
                    // May be null. The condition below ensures a null method is never invoked: on
                    // API 26 or 27 a null method goes straight to plain recreate.
                    Method method = ActivityRecreator.relaunchMethod;
                    // On API 28 and up, plain recreate is enough.
                    if (Build.VERSION.SDK_INT >= 28) {
                        activity.recreate();
                        return;
                    }
                    // On API 26 and 27 the reflected relaunch method is required. Without it, the
                    // plain recreate below is used.
                    if (method != null || (Build.VERSION.SDK_INT != 26 && Build.VERSION.SDK_INT != 27)) {
                        // Without either stop-activity method, the token path is skipped.
                        if (ActivityRecreator.stopActivityMethod != null || ActivityRecreator.legacyStopActivityMethod != null) {
                            // A Throwable from the field reads, the registration or the reflected
                            // relaunch lands in the empty catch. The finally still queues its
                            // runnable first, and control then reaches the plain recreate, so a
                            // failed relaunch is still followed by one recreate.
                            try {
                                Object token = ActivityRecreator.tokenField.get(activity);
                                if (token != null) {
                                    Object mainThread = ActivityRecreator.mainThreadField.get(activity);
                                    if (mainThread != null) {
                                        Application application = activity.getApplication();
                                        // The callbacks are registered before the relaunch. The
                                        // finally block posts the second runnable whether or not
                                        // the relaunch throws.
                                        RecreateLifecycleCallbacks callbacks = new RecreateLifecycleCallbacks(activity);
                                        application.registerActivityLifecycleCallbacks(callbacks);
                                        // Kind 1 carries the callbacks and the activity token and
                                        // is queued before the relaunch starts. The kind 2
                                        // runnable in the finally is queued after it, so the
                                        // handler receives them in that order.
                                        handler.post(new PairRunnable(callbacks, token, 1, false));
                                        try {
                                            // Below API 28 but outside 26 and 27, the callbacks
                                            // are registered and both runnables queued, yet the
                                            // activity is still restarted with plain recreate.
                                            if (Build.VERSION.SDK_INT != 26 && Build.VERSION.SDK_INT != 27) {
                                                activity.recreate();
                                                return;
                                            }
                                            // API 26 and 27 relaunch through the reflected method
                                            // using the activity token.
                                            method.invoke(mainThread, token, null, null, 0, false, null, null, false, false);
                                            return;
                                        } finally {
                                            handler.post(new PairRunnable(application, callbacks, 2, false));
                                        }
                                    }
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                        // Reached when the token or main thread is null or reflection throws;
                        // falls back to a plain recreate.
                        activity.recreate();
                        return;
                    }
                    // Reached only on API 26 or 27 with a null relaunch method, where no
                    // reflection path is possible.
                    activity.recreate();
                    return;
                }
                return;

            case 3:
                // Frame callback for spring motions. It advances each motion by elapsed time and
                // finishes settled ones, reposting itself while any remain.
                FrameCallbackRegistry outerRegistry = (FrameCallbackRegistry) this.target;
                // The motion list, the delay map and the dirty flag all belong to the registry
                // held in the outer registry's callbackHolder, not to the outer registry itself.
                FrameCallbackRegistry registry = (FrameCallbackRegistry) outerRegistry.callbackHolder.value;
                // One timestamp per frame: every motion's elapsed time is measured against this
                // same instant.
                long frameTime = SystemClock.uptimeMillis();
                ArrayList animations = registry.animations;
                // Read again, separately, and compared only with delayed start times.
                long currentTime = SystemClock.uptimeMillis();
                for (int index = 0; index < animations.size(); index++) {
                    SpringMotion motion = (SpringMotion) animations.get(index);
                    // A null slot is a motion that finished earlier and has not been compacted
                    // yet, so it is skipped.
                    if (motion != null) {
                        TimestampMap delays = registry.delayedStartTimes;
                        Long l = (Long) delays.get(motion);
                        // A motion with a start time is skipped until that time passes; then its
                        // entry is dropped and it runs from this frame.
                        if (l != null) {
                            // The comparison is strict, so a start time equal to the current time
                            // still waits one more frame.
                            if (l.longValue() < currentTime) {
                                delays.remove(motion);
                            } else {
                                continue;
                            }
                        }
                        long lastFrame = motion.lastFrameTime;
                        // The first frame only records the time and publishes the current value.
                        // Elapsed time counts from the next frame.
                        if (lastFrame == 0) {
                            motion.lastFrameTime = frameTime;
                            motion.setValue(motion.value);
                        } else {
                            motion.lastFrameTime = frameTime;
                            float scale = SpringMotion.getRegistry().durationScale;
                            // Time is divided by the duration scale, so 16 ms at scale 0.5 counts
                            // as 32 ms. At scale 0, elapsed is the int maximum instead of a
                            // division by zero.
                            long elapsed = scale == 0.0f ? Integer.MAX_VALUE : (long) ((frameTime - lastFrame) / scale);
                            // Set either by the end request or by the settle test. It decides
                            // whether teardown follows once the value is published.
                            boolean finished = false;
                            // An end request skips the physics step entirely and jumps to the
                            // target. A pending target is applied first, so the motion ends at the
                            // newest one.
                            if (motion.endRequested) {
                                float pending = motion.pendingFinalPosition;
                                // Float.MAX_VALUE marks that no final position is pending.
                                if (pending != Float.MAX_VALUE) {
                                    motion.spring.finalPosition = pending;
                                    motion.pendingFinalPosition = Float.MAX_VALUE;
                                }
                                motion.value = (float) motion.spring.finalPosition;
                                motion.velocity = 0.0f;
                                motion.endRequested = false;
                                finished = true;
                            } else {
                                SpringModel model = motion.spring;
                                float startValue = motion.value;
                                float startVelocity = motion.velocity;
                                float pendingPosition = motion.pendingFinalPosition;
                                // A new target arrived mid-frame. The motion steps half the time
                                // toward the old target, then half toward the new one; 33 ms gives
                                // two 16 ms steps.
                                if (pendingPosition != Float.MAX_VALUE) {
                                    // Integer halving drops an odd millisecond, so the two steps
                                    // together can cover one millisecond less than elapsed.
                                    long halfElapsed = elapsed / 2;
                                    MotionState halfState = model.step(startValue, startVelocity, halfElapsed);
                                    SpringModel updatedModel = motion.spring;
                                    // The target changes only after the first half-step, so that
                                    // half still pulls toward the old target.
                                    updatedModel.finalPosition = pendingPosition;
                                    // Resetting to the sentinel consumes the pending target, so it
                                    // is applied only once.
                                    motion.pendingFinalPosition = Float.MAX_VALUE;
                                    MotionState state = updatedModel.step(halfState.value, halfState.velocity, halfElapsed);
                                    motion.value = state.value;
                                    motion.velocity = state.velocity;
                                } else {
                                    // With no pending target, one step covers the whole elapsed
                                    // time.
                                    MotionState state = model.step(startValue, startVelocity, elapsed);
                                    motion.value = state.value;
                                    motion.velocity = state.velocity;
                                }
                                // Clamping to the finite float range turns an infinite step result
                                // into ±Float.MAX_VALUE.
                                motion.value = Math.max(motion.value, -Float.MAX_VALUE);
                                motion.value = Math.min(motion.value, Float.MAX_VALUE);
                                float position = motion.value;
                                float currentVelocity = motion.velocity;
                                SpringModel checkModel = motion.spring;
                                checkModel.getClass();
                                // The motion has settled when both speed and distance to the
                                // target are under their thresholds; it then snaps exactly to the
                                // target.
                                if (Math.abs(currentVelocity) < checkModel.velocityThreshold && Math.abs(position - ((float) checkModel.finalPosition)) < checkModel.valueThreshold) {
                                    motion.value = (float) motion.spring.finalPosition;
                                    motion.velocity = 0.0f;
                                    finished = true;
                                }
                            }
                            // This clamp also covers the end-request path, which skipped the
                            // earlier clamp. On the step path it leaves the value unchanged.
                            float clamped = Math.min(motion.value, Float.MAX_VALUE);
                            motion.value = clamped;
                            motion.value = Math.max(clamped, -Float.MAX_VALUE);
                            // Published on every frame after the first, including the frame in
                            // which the motion finishes.
                            motion.setValue(motion.value);
                            if (finished) {
                                // Teardown marks the motion as no longer running, drops it from
                                // the registry that getRegistry returns, and resets its frame
                                // time.
                                ArrayList endListeners = motion.endListeners;
                                motion.running = false;
                                FrameCallbackRegistry handlerRegistry = SpringMotion.getRegistry();
                                handlerRegistry.delayedStartTimes.remove(motion);
                                ArrayList registered = handlerRegistry.animations;
                                // The slot is nulled rather than removed because the list is still
                                // being iterated. listDirty triggers compaction after the loop.
                                int indexOf = registered.indexOf(motion);
                                if (indexOf >= 0) {
                                    registered.set(indexOf, null);
                                    handlerRegistry.listDirty = true;
                                }
                                // Zero is the first-frame marker tested above, so a motion started
                                // again begins timing afresh instead of counting the idle gap.
                                motion.lastFrameTime = 0L;
                                motion.active = false;
                                for (int k = 0; k < endListeners.size(); k++) {
                                    if (endListeners.get(k) != null) {
                                        throw ThrowHelper.listenerError(endListeners, k);
                                    }
                                }
                                // Null listener slots are removed back to front so indexes not yet
                                // visited don't shift.
                                for (int k = endListeners.size() - 1; k >= 0; k--) {
                                    if (endListeners.get(k) == null) {
                                        endListeners.remove(k);
                                    }
                                }
                            }
                        }
                    }
                }
                // Nulled slots are compacted only after iteration; removing back to front keeps
                // the remaining indexes valid.
                if (registry.listDirty) {
                    for (int size = animations.size() - 1; size >= 0; size--) {
                        if (animations.get(size) == null) {
                            animations.remove(size);
                        }
                    }
                    // Once no motions remain on API 33+, where this listener API exists, the
                    // duration-scale listener is unregistered and its holder cleared.
                    if (animations.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        ObjectHolder scaleListenerHolder = registry.scaleListenerHolder;
                        ValueAnimator.unregisterDurationScaleChangeListener((DurationScaleListener) scaleListenerHolder.value);
                        scaleListenerHolder.value = null;
                    }
                    // Cleared only after compaction, so nulls left this frame are always removed
                    // before the flag resets.
                    registry.listDirty = false;
                }
                // The callback is reposted for the next frame only while motions remain; otherwise
                // the loop stops.
                if (animations.size() > 0) {
                    // Choreographer frame callbacks fire once per post. That is why a fresh
                    // FrameCallbackAdapter around the registry's frameRunnable is posted on each
                    // frame while motions remain.
                    ObjectHolder choreographerHolder = registry.choreographerHolder;
                    DispatchRunnable frameRunnable = registry.frameRunnable;
                    ((Choreographer) choreographerHolder.value).postFrameCallback(new FrameCallbackAdapter(frameRunnable));
                    return;
                }
                return;

            // Case 4 sets the slider's active thumb index to -1 and then invalidates the view so
            // it is redrawn.
            case 4:
                com.google.android.material.slider.a sliderView = (com.google.android.material.slider.a) this.target;
                sliderView.setActiveThumbIndex(-1);
                sliderView.invalidate();
                return;

            case 5:
                ((CarouselLayoutManager) this.target).X0();
                return;

            case 6:
                ((StateUpdater) this.target).update(true);
                return;

            case 7:
                PendingRunnableHolder pendingHolder = (PendingRunnableHolder) this.target;
                Runnable runnable = pendingHolder.pending;
                // The slot is cleared only after the runnable returns; if run throws, the runnable
                // stays pending.
                if (runnable != null) {
                    runnable.run();
                    pendingHolder.pending = null;
                    return;
                }
                return;

            case 8:
                DeferredTask.runDeferred((DeferredTask) this.target);
                return;

            case 10:
                PopupStateTracker popupTracker = (PopupStateTracker) this.target;
                // The tracker is notified with the new state before the stored flag changes, so
                // the callback can still read the previous value.
                boolean isPopupShowing = popupTracker.autoCompleteView.isPopupShowing();
                popupTracker.onPopupStateChanged(isPopupShowing);
                popupTracker.popupShowing = isPopupShowing;
                return;

            case 11:
                // Case 11 fetches the font and builds a typeface and a metadata repo from it. It
                // then reports onLoaded or onFailed to the current callback, all on the thread
                // running this case.
                final FontRequestLoader fontLoader = (FontRequestLoader) this.target;
                // Both this early check and the later delivery hold lock, so each sees one
                // consistent value of callback.
                synchronized (fontLoader.lock) {
                    // With no callback set, nothing would receive the result, so no fetch is made.
                    if (fontLoader.callback == null) {
                        return;
                    }
                }
                try {
                    // The fetch runs outside the lock. A callback cleared during it is noticed
                    // only at delivery, where nothing is reported.
                    final FetchedFont fontInfo = fontLoader.fetchFont();
                    int resultCode = fontInfo.resultCode;
                    if (resultCode == 2) {
                        synchronized (fontLoader.lock) {
                        }
                    }
                    // Any non-zero result fails the load through the catch below, which reports
                    // onFailed.
                    if (resultCode != 0) {
                        // The result code goes into the message, so the Throwable passed to
                        // onFailed carries it.
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    RepoHolder repo;
                    try {
                        // Trace sections must nest. Each begin is closed in a finally so an
                        // exception cannot leave a section open.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        TypedAction fontProvider = fontLoader.fontProvider;
                        Context context = fontLoader.context;
                        fontProvider.getClass();
                        FetchedFont[] fonts = new FetchedFont[]{fontInfo};
                        Utils.beginSection("TypefaceCompat.createFromFontInfo");
                        Typeface typeface;
                        try {
                            typeface = TypefaceHelper.impl.createTypeface(context, fonts, 0);
                        } finally {
                            Trace.endSection();
                        }
                        // The file is mapped separately because the metadata repo is read from
                        // these mapped bytes, while the typeface is built from the font info.
                        MappedByteBuffer buffer = LoadCallback.mapFile(fontLoader.context, fontInfo.source);
                        // Both the mapped file and the typeface are required; if either is
                        // missing, the load fails.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            repo = new RepoHolder(typeface, Utils.readMetadata(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read under the lock; if it has been cleared by then, no
                    // result is delivered.
                    synchronized (fontLoader.lock) {
                        LoadCallback callback = fontLoader.callback;
                        if (callback != null) {
                            callback.onLoaded(repo);
                        }
                    }
                    // Runs after delivery, outside the lock.
                    fontLoader.cleanUp();
                } catch (Throwable error) {
                    // An exception thrown by onLoaded itself also lands here and is reported
                    // through onFailed to the same callback.
                    synchronized (fontLoader.lock) {
                        LoadCallback callback = fontLoader.callback;
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                    // cleanUp runs after both success and failure.
                    fontLoader.cleanUp();
                }
                return;

            case 14:
                MaterialButton.a((MaterialButton) this.target);
                return;

            case 15:
                // A null first element makes this case do nothing. Otherwise the loader gets the
                // request, the container and true.
                TripleHolder tripleHolder = (TripleHolder) this.target;
                FrameLoader frameLoader = (FrameLoader) tripleHolder.first;
                if (frameLoader != null) {
                    frameLoader.load((LoadRequest) tripleHolder.second, (FrameLayout) tripleHolder.third, true);
                    return;
                }
                return;

            case 16:
                AppLifecycleTracker lifecycleTracker = (AppLifecycleTracker) this.target;
                // The counts are only read here; this case updates just the two sent flags.
                androidx.lifecycle.a lifecycleRegistry = lifecycleTracker.registry;
                // Pause is sent only when nothing is resumed. Stop is sent only after a pause and
                // with nothing started, so ON_STOP never precedes ON_PAUSE.
                if (lifecycleTracker.resumedCount == 0) {
                    // The flag is set before the event, so the stop check below can fire in this
                    // same run when startedCount is also zero.
                    lifecycleTracker.pauseSent = true;
                    lifecycleRegistry.d(Lifecycle$Event.ON_PAUSE);
                }
                if (lifecycleTracker.startedCount == 0 && lifecycleTracker.pauseSent) {
                    lifecycleRegistry.d(Lifecycle$Event.ON_STOP);
                    lifecycleTracker.stopSent = true;
                    return;
                }
                return;

            case 17:
                ((Refreshable) this.target).refresh();
                return;

            case 20:
                SettleTask settleTask = (SettleTask) this.target;
                // posted is cleared on entry. Settling continues while the drag helper still
                // moves; otherwise the target state may be applied directly.
                settleTask.posted = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) settleTask.behavior;
                DragHelper dragHelper = sideSheetBehavior.o;
                if (dragHelper != null && dragHelper.isSettling()) {
                    settleTask.continueSettling(settleTask.targetState);
                } else if (sideSheetBehavior.n == 2) {
                    sideSheetBehavior.x(settleTask.targetState);
                }
                return;

            case 22:
                View view = ((ViewRemoval) this.target).view;
                ViewParent parent = view.getParent();
                // The view is removed only from a ViewGroup parent; a view without a parent is
                // left alone.
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                    return;
                }
                return;

            case 23:
                ((TextInputLayout) this.target).k.requestLayout();
                return;

            case 24:
                // Type 24 delegates to dispatchMetadata, which owns all the locking for the map
                // snapshot and the write.
                dispatchMetadata();
                return;

            default:
                // Any other type hands the repo holder to its poster as a new task.
                RepoHolder repoHolder = (RepoHolder) this.target;
                ((TaskPoster) repoHolder.poster).execute(new IndexedRunnable(21, repoHolder));
                return;
        }
    }
}
