/*
 * Each instance plays one of several unrelated roles, chosen by the type field and five untyped
 * slots (host, view, paint, point, icon) whose meaning changes with the role. In the reveal role,
 * the first constructor binds a ViewGroup host. setPoint, setOverlayColor and setIcon change state
 * and invalidate the view, and draw then paints the host content, a colored rectangle and a
 * centered icon. In the provider role, get() builds one dependency object from the five slots
 * treated as providers. In the transport role, publish encodes an event and hands it to the
 * engine's executor. startQueue builds a request queue, starts its worker threads and keeps the
 * queue in paint, and the cancel methods mark a request canceled and drop its listeners under its
 * two locks.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Executor;

/**
 * Library-internal roles of WeatherOverlay (Material circular reveal helper, datatransport and
 * Firebase sessions providers, datatransport publish) and the Volley request plumbing that the
 * type-5 role inlined (now the real com.android.volley). No app code reaches them; kept out of
 * the build.
 */
public final class WeatherOverlay implements ValueProvider, EventScheduler {

    /**
     * Reveal-drawing role (type 0). The host must be both a RevealHost and a ViewGroup, or the
     * casts throw ClassCastException.
     */
    public WeatherOverlay(RevealHost revealHost) {
        // Type 0 marks the reveal role; the reveal methods below cast the slots back to the types
        // assigned here.
        this.type = 0;
        this.host = revealHost;
        View hostView = (View) revealHost;
        this.view = (ViewGroup) hostView;
        // A ViewGroup skips its own drawing by default, so without this the overlay would never be
        // painted.
        hostView.setWillNotDraw(false);
        new Path();
        new Paint(7);
        // The fill starts fully transparent, so draw skips the overlay rectangle until
        // setOverlayColor sets a color with non-zero alpha.
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint = fillPaint;
        fillPaint.setColor(Color.TRANSPARENT);
    }

    /**
     * Draws host content, then the overlay rectangle if its alpha is non-zero, then the icon. A
     * radius of Float.MAX_VALUE marks a fully revealed state.
     */
    public void draw(Canvas canvas) {
        // Each slot is cast to the type the reveal constructor stored, so calling draw on an
        // object built by the generic constructor with other slot types throws ClassCastException.
        Paint paint = (Paint) this.paint;
        ViewGroup viewGroup = (ViewGroup) this.view;
        RevealInfo revealInfo = (RevealInfo) this.point;
        // unclipped becomes false only for a partial reveal, meaning a non-null point whose radius
        // is not the Float.MAX_VALUE marker.
        boolean unclipped = true;
        if (revealInfo != null && revealInfo.radius != Float.MAX_VALUE) {
            unclipped = false;
        }
        RevealHost revealHost = (RevealHost) host;
        if (unclipped) {
            revealHost.drawContent(canvas);
            if (Color.alpha(paint.getColor()) != 0) {
                canvas.drawRect(0.0f, 0.0f, viewGroup.getWidth(), viewGroup.getHeight(), paint);
            }
        } else {
            revealHost.drawContent(canvas);
            if (Color.alpha(paint.getColor()) != 0) {
                canvas.drawRect(0.0f, 0.0f, viewGroup.getWidth(), viewGroup.getHeight(), paint);
            }
        }
        Drawable drawable = (Drawable) this.icon;
        // The icon needs a reveal point for its position and uses its own bounds for its size, so
        // an icon whose bounds are empty has its top-left corner placed on the point.
        if (drawable != null && revealInfo != null) {
            Rect rect = drawable.getBounds();
            // center the icon on the reveal point
            float offsetX = revealInfo.centerX - (rect.width() / 2.0f);
            float offsetY = revealInfo.centerY - (rect.height() / 2.0f);
            // Example: a 40x20 icon with the reveal point at (100,50) is drawn at (80,40). The
            // translation is undone after drawing so the canvas offset is unchanged for later
            // drawing.
            canvas.translate(offsetX, offsetY);
            drawable.draw(canvas);
            canvas.translate(-offsetX, -offsetY);
        }
    }

    /**
     * A color with zero alpha hides the rectangle, because draw checks alpha first; invalidate
     * makes the next frame use the new color.
     */
    public void setOverlayColor(int color) {
        ((Paint) this.paint).setColor(color);
        ((ViewGroup) this.view).invalidate();
    }

    /**
     * Null removes the icon, since draw skips a null drawable; invalidate makes the change show on
     * the next frame.
     */
    public void setIcon(Drawable drawable) {
        this.icon = drawable;
        ((ViewGroup) this.view).invalidate();
    }

    /**
     * Returns null when no point is set. Otherwise it returns a copy, so callers cannot change the
     * stored point. The Float.MAX_VALUE marker is replaced by the distance to the furthest corner
     * at the current view size.
     */
    public RevealInfo copyPoint() {
        RevealInfo current = (RevealInfo) this.point;
        if (current == null) {
            return null;
        } else {
            RevealInfo copy = new RevealInfo(current);
            // The radius is computed from the center and the view's current width and height at
            // the moment of the call, so it follows later size changes rather than being fixed
            // when the point was set.
            if (copy.radius == Float.MAX_VALUE) {
                float centerX = copy.centerX;
                float centerY = copy.centerY;
                ViewGroup viewGroup = (ViewGroup) this.view;
                copy.radius = StatusBarController.distanceToFurthestCorner(centerX, centerY, viewGroup.getWidth(), viewGroup.getHeight());
            }
            return copy;
        }
    }

    /**
     * Null clears the reveal. An existing RevealInfo is updated in place rather than replaced.
     */
    public void setPoint(RevealInfo info) {
        View target = (ViewGroup) this.view;
        if (info == null) {
            this.point = null;
        } else {
            // After the first point the same RevealInfo object stays in point and only its three
            // fields change; copyPoint never returns this object, only copies of it.
            RevealInfo current = (RevealInfo) this.point;
            if (current == null) {
                this.point = new RevealInfo(info);
            } else {
                float centerX = info.centerX;
                float centerY = info.centerY;
                float radius = info.radius;
                current.centerX = centerX;
                current.centerY = centerY;
                current.radius = radius;
            }
            // The 1e-4 tolerance absorbs float rounding, so a radius equal to the corner distance
            // is still stored as Float.MAX_VALUE.
            float requestedRadius = info.radius;
            // a radius that already covers the whole view counts as fully revealed
            if (requestedRadius + 1.0E-4F >= StatusBarController.distanceToFurthestCorner(info.centerX, info.centerY, target.getWidth(), target.getHeight())) {
                ((RevealInfo) this.point).radius = Float.MAX_VALUE;
            }
        }
        // The view is invalidated on every call, including a clear with null, so draw always sees
        // the latest point.
        target.invalidate();
    }

    /**
     * True only when the host content is opaque and no partial reveal is active, meaning no point
     * or a full-radius point.
     */
    public boolean isPointUnset() {
        // The host's opacity is asked first; when the host is not opaque the reveal state is not
        // read at all.
        if (((RevealHost) host).isContentOpaque()) {
            RevealInfo current = (RevealInfo) this.point;
            return current == null || current.radius == Float.MAX_VALUE;
        } else {
            return false;
        }
    }

    /**
     * Generic holder for get() and publish(). The meaning of the five objects depends on type.
     */
    public WeatherOverlay(Object first, Object second, Object third, Object fourth, Object fifth, int type) {
        // The values are stored without checks or casts, so a wrong type in a slot shows up only
        // later, as a ClassCastException in get or publish.
        this.type = type;
        host = first;
        this.view = second;
        this.paint = third;
        this.point = fourth;
        this.icon = fifth;
    }

    @Override
    public Object get() {
        int type = this.type;
        Object second = this.view;
        Object first = this.host;
        // Type 1 builds StoreDependencies, with the third slot cast to UploadScheduler; type 2
        // builds the settings object. Any other type, 0 included, reaches the default branch,
        // which reads the first slot's value field directly instead of calling get(). Every call
        // asks each provider again and builds a new object.
        switch(type) {
            case 1:
                return new StoreDependencies((Executor) ((ScopedProvider) first).get(), (BackendLookup) ((ScopedProvider) second).get(), (UploadScheduler) ((UploadScheduler) this.paint).get(), (EventDatabase) ((ScopedProvider) this.point).get(), (EventDatabase) ((ScopedProvider) this.icon).get());
            case 2:
                return new com.google.firebase.sessions.settings.a((WorkContext) ((DependencyProvider) first).get(), (InstallationIds) ((DependencyProvider) second).get(), (AppDetails) ((DependencyProvider) this.paint).get(), (SettingsFetcher) ((DependencyProvider) this.point).get(), (com.google.firebase.sessions.settings.c) ((DependencyProvider) this.icon).get());
            default:
                return new com.google.firebase.sessions.c((com.google.firebase.a) ((ValueHolder) first).value, (InstallationIds) ((DependencyProvider) second).get(), (com.google.firebase.sessions.settings.b) ((DependencyProvider) this.paint).get(), (EventLogger) ((DependencyProvider) this.point).get(), (DispatchContext) ((DependencyProvider) this.icon).get());
        }
    }

    /**
     * Transport role. host is the target, view the transport name, paint the payload encoding,
     * point the transformer and icon the engine. The event is built on the calling thread, and
     * only scheduling runs on the executor.
     */
    public void publish(TransportEvent event, ScheduleCallback callback) {
        TransportEngine engine = (TransportEngine) this.icon;
        TransportTarget target = (TransportTarget) this.host;
        String transportName = (String) this.view;
        FunctionAdapter transformer = (FunctionAdapter) this.point;
        // A missing transformer is reported through throwNullPointer instead of returning quietly.
        if (transformer != null) {
            PayloadEncoding encoding = (PayloadEncoding) this.paint;
            StoreDependencies scheduler = engine.scheduler;
            // The prioritized target carries the event's priority and is the one handed to the
            // scheduling task.
            TransportTarget prioritized = target.withPriority(event.priority);
            EventBuilder builder = new EventBuilder();
            // metadata starts as an empty HashMap, so build always receives a map even when
            // nothing is added to it.
            builder.metadata = (new HashMap());
            // Both clocks are read when publish is called, not when the executor runs the task.
            builder.eventMillis = engine.eventClock.getTime();
            builder.uptimeMillis = engine.uptimeClock.getTime();
            builder.transportName = transportName;
            Object payload = event.payload;
            byte[] bytes;
            // Kind 13 encodes crash reports. Every other kind is treated as a session event, so
            // its payload must be a SessionEvent or the cast throws.
            switch (transformer.kind) {
                case 13:
                    // The result of getClass() is not used; the call throws NullPointerException
                    // when INSTANCE is null.
                    ReportTransform.INSTANCE.getClass();
                    bytes = ReportJson.ENCODER.encode((CrashReport) payload).getBytes(Charset.forName(
                            "UTF-8"));
                    break;
                default:
                    String json = SessionEvents.ENCODER.encode((SessionEvent) payload);
                    // getClass() here only throws if json is null; its result is not used.
                    json.getClass();
                    // The logged type is the same fixed text for every kind other than 13,
                    // whatever the event holds.
                    Log.d("FirebaseSessions", "Session Event Type: SESSION_START");
                    bytes = json.getBytes(CharsetConstants.UTF_8);
                    bytes.getClass();
            }

            // The bytes are paired with the encoding taken from paint.
            builder.encodedPayload = new EncodedPayload(encoding, bytes);
            builder.code = null;
            BuiltEvent built = builder.build();
            // The task receives the scheduler, the prioritized target, the caller's callback and
            // the built event. publish returns before the task runs, so the callback is how the
            // caller learns the outcome.
            scheduler.executor.execute(new ScheduleTask(scheduler, prioritized, callback, built, 0));
        } else {
            FunctionAdapter.throwNullPointer("Null transformer");
        }
    }

    // Type-5 constructor: Volley's newRequestQueue and RequestQueue.start(), inlined.
    void startQueue(MyActivity mainActivity) {
        HttpNetwork network = new HttpNetwork(new AppHolder(24));
        // The cache directory supplier is built from the application context rather than from the
        // activity passed in.
        Context applicationContext = mainActivity.getApplicationContext();
        MultiTypeHolder2 cacheDirSupplier = new MultiTypeHolder2(applicationContext, 26);
        HttpRequestQueue queue = new HttpRequestQueue(new DiskCache(cacheDirSupplier), network);
        // stop any running workers before starting fresh ones
        CacheWorker oldCacheWorker = queue.cacheWorker;
        if (oldCacheWorker != null) {
            // quit is set before interrupt, so a worker woken by the interrupt already finds quit
            // true.
            oldCacheWorker.quit = true;
            oldCacheWorker.interrupt();
        }
        // Null slots are skipped, which covers a queue whose array has not been filled yet.
        for (NetworkWorker oldWorker : queue.networkWorkers) {
            if (oldWorker != null) {
                oldWorker.quit = true;
                oldWorker.interrupt();
            }
        }
        // One cache worker plus one network worker per slot. The number of network threads is the
        // length of the networkWorkers array.
        queue.cacheWorker = new CacheWorker(
                queue.cacheQueue, queue.networkQueue, queue.cache,
                queue.delivery);
        // The cache worker starts before the network workers, and all of them share the queue's
        // network queue, cache and delivery.
        queue.cacheWorker.start();

        int index;
        for (index = 0; index < queue.networkWorkers.length; ++index) {
            NetworkWorker worker = new NetworkWorker(queue.networkQueue, queue.network, queue.cache, queue.delivery);
            // Each worker is stored in its slot before it starts, so the array holds every running
            // worker for the stop loop above.
            queue.networkWorkers[index] = worker;
            worker.start();
        }

        // The queue lives in paint, and requestWeatherUpdate, fetchWeatherAt and release cast it
        // back.
        this.paint = queue;
    }

    // Request.cancel(), inlined (listeners cleared under the request's locks).
    void cancelLocationRequest(HttpRequest locationRequest) {
        // canceled and the error listener change under lock, and the response listener under
        // responseLock. The two locks are taken one after the other and never nested, so this
        // method never holds one while waiting for the other.
        synchronized (locationRequest.lock) {
            locationRequest.canceled = true;
            locationRequest.errorListener = null;
        }

        synchronized (locationRequest.responseLock) {
            locationRequest.responseListener = null;
        }
    }

    // Request.cancel(), inlined (listeners cleared under the request's locks).
    void cancelWeatherRequest(HttpRequest weatherRequest) {
        // Same two-step clearing as cancelLocationRequest, applied to the weather request:
        // canceled and errorListener under lock, then responseListener under responseLock.
        synchronized (weatherRequest.lock) {
            weatherRequest.canceled = true;
            weatherRequest.errorListener = null;
        }

        synchronized (weatherRequest.responseLock) {
            weatherRequest.responseListener = null;
        }
    }

    // Request.cancel(), inlined (listeners cleared under the request's locks).
    void releaseWeatherRequest(HttpRequest weatherRequest) {
        // Same steps as cancelWeatherRequest; once canceled is set, both listeners are cleared.
        synchronized (weatherRequest.lock) {
            weatherRequest.canceled = true;
            weatherRequest.errorListener = null;
        }

        synchronized (weatherRequest.responseLock) {
            weatherRequest.responseListener = null;
        }
    }

    // Request.cancel(), inlined (listeners cleared under the request's locks).
    void releaseLocationRequest(HttpRequest locationRequest) {
        // Same steps as cancelLocationRequest, with the two locks taken in turn.
        synchronized (locationRequest.lock) {
            locationRequest.canceled = true;
            locationRequest.errorListener = null;
        }

        synchronized (locationRequest.responseLock) {
            locationRequest.responseListener = null;
        }
    }

    // RequestQueue.cancelAll(tag), inlined: no request carries a tag, so none is cancelled.
    void cancelAll(HttpRequestQueue queue) {
        // The loop holds the currentRequests monitor, so code that synchronizes on the set cannot
        // change it during the iteration.
        synchronized (queue.currentRequests) {
            for (HttpRequest request : (HashSet<HttpRequest>) queue.currentRequests) {
                // getClass() only throws on a null element; no request is changed.
                request.getClass();
            }
        }
    }
}
