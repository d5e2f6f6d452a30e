package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.cytatia.app.alarm.activity.MyActivity;
import com.cytatia.app.alarm.clock.pro.R;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * One class with several unrelated roles, chosen by the constructor. The type field records the
 * role, and host, view, paint, point and icon hold different kinds of objects in each role. A
 * method works only on an instance built by the matching constructor.
 */
public final class WeatherOverlay implements ValueProvider, EventScheduler {
    public final int type;
    public final Object host;
    public final Object view;
    public Object paint;
    public Object point;
    public Object icon;
    public static long lastFetch;

    /**
     * Reveal-drawing role (type 0). The host must be both a RevealHost and a ViewGroup, or the
     * casts throw ClassCastException.
     */
    public WeatherOverlay(RevealHost revealHost) {
        this.type = 0;
        this.host = revealHost;
        View hostView = (View) revealHost;
        this.view = (ViewGroup) hostView;
        // A ViewGroup skips its own drawing by default, so without this the overlay would never be
        // painted.
        hostView.setWillNotDraw(false);
        new Path();
        new Paint(7);
        // The fill starts fully transparent (color 0), so draw2 skips the overlay rectangle until
        // setColor2 sets a color with non-zero alpha.
        Paint fillPaint = new Paint(1);
        this.paint = fillPaint;
        ((Paint) this.paint).setColor(0);
    }

    /**
     * Draws host content, then the overlay rectangle if its alpha is non-zero, then the icon. A
     * radius of Float.MAX_VALUE marks a fully revealed state.
     */
    public void draw2(Canvas canvas) {
        Paint paint = (Paint) this.paint;
        ViewGroup viewGroup = (ViewGroup) this.view;
        RevealInfo revealInfo = (RevealInfo) this.point;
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
        if (drawable != null && (RevealInfo) this.point != null) {
            Rect rect = drawable.getBounds();
            // center the icon on the reveal point
            float offsetX = ((RevealInfo) this.point).centerX - (rect.width() / 2.0f);
            float offsetY = ((RevealInfo) this.point).centerY - (rect.height() / 2.0f);
            // Example: a 40x20 icon with the reveal point at (100,50) is drawn at (80,40). The
            // translation is undone after drawing so the canvas offset is unchanged for later
            // drawing.
            canvas.translate(offsetX, offsetY);
            ((Drawable) icon).draw(canvas);
            canvas.translate(-offsetX, -offsetY);
        }
    }

    public void setColor2(int n) {
        ((Paint) this.paint).setColor(n);
        ((ViewGroup) this.view).invalidate();
    }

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
        target.invalidate();
    }

    /**
     * True only when the host content is opaque and no partial reveal is active, meaning no point
     * or a full-radius point.
     */
    public boolean isPointUnset() {
        if (((RevealHost) host).isContentOpaque()) {
            RevealInfo current = (RevealInfo) this.point;
            return current == null || current.radius == Float.MAX_VALUE;
        } else {
            return false;
        }
    }

    /**
     * Network role (type 5). paint holds the request queue, point the pending weather request and
     * icon the pending location request.
     */
    public WeatherOverlay(MyActivity mainActivity, Dismissible controller) {
        this.type = 5;
        this.host = mainActivity;
        this.view = controller;
        HttpNetwork network = new HttpNetwork(new AppHolder(24));
        Context applicationContext = mainActivity.getApplicationContext();
        MultiTypeHolder2 cacheDirSupplier = new MultiTypeHolder2(applicationContext, 26);
        HttpRequestQueue queue = new HttpRequestQueue(new DiskCache(cacheDirSupplier), network);
        // stop any running workers before starting fresh ones
        CacheWorker oldCacheWorker = queue.cacheWorker;
        if (oldCacheWorker != null) {
            oldCacheWorker.quit = true;
            oldCacheWorker.interrupt();
        }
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
        queue.cacheWorker.start();

        int index;
        for (index = 0; index < queue.networkWorkers.length; ++index) {
            NetworkWorker worker = new NetworkWorker(queue.networkQueue, queue.network, queue.cache, queue.delivery);
            queue.networkWorkers[index] = worker;
            worker.start();
        }

        // The queue lives in paint, and requestWeatherUpdate, fetchWeatherAt and release cast it
        // back.
        this.paint = queue;

    }

    /**
     * Does nothing until the stored time_update_weather time has passed. With a saved location it
     * fetches weather directly. Otherwise it first looks up the location, replacing any earlier
     * lookup.
     */
    public void requestWeatherUpdate() {
        Context context = (MyActivity) host;
        MultiTypeHolder2 prefs = MultiTypeHolder2.getInstance(context);
        float latitude = ((SharedPreferences) prefs.secondary).getFloat(
                "latitude", 0.0f);
        float longitude = ((SharedPreferences) prefs.secondary).getFloat("longitude", 0.0f);
        MultiTypeHolder2 timePrefs = MultiTypeHolder2.getInstance(context);
        long nextUpdate = ((SharedPreferences) timePrefs.secondary).getLong(
                "time_update_weather", 0L);
        if (nextUpdate < System.currentTimeMillis()) {
            // A saved location of exactly (0,0) counts as no location, so it always triggers a
            // lookup.
            if (latitude != 0.0f || longitude != 0.0f) {
                fetchWeatherAt(latitude, longitude);
                return;
            }

            HttpRequest locationRequest = (HttpRequest) icon;
            if (locationRequest != null) {
                // Cancelling under the locks and clearing both listeners keeps a late response
                // from the old request from being delivered.
                synchronized (locationRequest.lock) {
                    locationRequest.canceled = true;
                    locationRequest.errorListener = null;
                }

                synchronized (locationRequest.responseLock) {
                    locationRequest.responseListener = null;
                }

                icon = null;
            }

            StringBuilder urlBuilder = new StringBuilder("https://");
            if (ContextChecks.isValid(context)) {
                urlBuilder.append("pro.ip-api.com");
            }
            String url = urlBuilder.append(
                    "/json/?fields=lat," +
                            "lon,city&key=").toString();
            StringBuilder keyBuilder = (new StringBuilder()).append(
                            "ExWTqtkcysEbONUbU");
            if (ContextChecks.isValid(context)) {
                // parseInt throws NumberFormatException if this resource string is not an integer.
                keyBuilder.append(Integer.parseInt(context.getString(R.string.max_time_count_timer)) * 5 - 398);
            }

            url = url.concat(TextCodec.decode(keyBuilder.append("Y")));

            locationRequest = new HttpRequest(
                    url,
                    new ResponseCallback(this, 1), new ErrorCallback(8));
            // Kept in icon so a later call or release can cancel it.
            icon = locationRequest;
            ((HttpRequestQueue) paint).add(locationRequest);
        }
    }

    /**
     * Replaces any pending weather request with one for these coordinates. Responses go to
     * ResponseCallback code 0 and errors to ErrorCallback 7.
     */
    public void fetchWeatherAt(double latitude, double longitude) {
        Context context = (MyActivity) host;
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append("=UGOiVTYhZGMzITO0EWYxEWM4MGZ0cTM");
        if (ContextChecks.isValid(context)) {
            keyBuilder.append(Integer.parseInt(context.getString(R.string.min_time_count_timer)) * 10 / 120);
        }

        String key = TextCodec.decode(keyBuilder.append(
                "kTNiZjZxATM"));
        StringBuilder urlBuilder = new StringBuilder();
        StringBuilder baseBuilder = new StringBuilder("https://");
        if (ContextChecks.isValid(context)) {
            baseBuilder.append("api.openweathermap.org");
        }
        String url = urlBuilder.append(
                baseBuilder.append("/data/2.5/weather?lat=").toString()).append(
                latitude).append("&lon=").append(longitude).append("&cnt=10&units=metric" +
                "&appid=").append(key).toString();

        HttpRequest weatherRequest = (HttpRequest) point;
        if (weatherRequest != null) {
            synchronized (weatherRequest.lock) {
                weatherRequest.canceled = true;
                weatherRequest.errorListener = null;
            }

            synchronized (weatherRequest.responseLock) {
                weatherRequest.responseListener = null;
            }
            point = null;
        }

        weatherRequest = new HttpRequest(
                url, new ResponseCallback(this, 0), new ErrorCallback(7), (byte) 0);
        // Kept in point so a newer fetch or release can cancel it.
        point = weatherRequest;
        ((HttpRequestQueue) paint).add(weatherRequest);
    }

    /**
     * Generic holder for get() and publish(). The meaning of the five objects depends on type.
     */
    public WeatherOverlay(Object first, Object second, Object third, Object fourth, Object fifth, int type) {
        this.type = type;
        host = first;
        this.view = second;
        this.paint = third;
        this.point = fourth;
        this.icon = fifth;
    }

    /**
     * Drops the queue reference and cancels both pending requests with their listeners cleared, so
     * no response callback reaches this object afterwards.
     */
    public void release() {
        HttpRequestQueue queue = (HttpRequestQueue) this.paint;
        if (queue != null) {
            synchronized (queue.currentRequests) {
                for (HttpRequest request : (HashSet<HttpRequest>) queue.currentRequests) {
                    request.getClass();
                }
            }

            this.paint = null;
        }

        HttpRequest weatherRequest = (HttpRequest) this.point;
        if (weatherRequest != null) {
            synchronized (weatherRequest.lock) {
                weatherRequest.canceled = true;
                weatherRequest.errorListener = null;
            }

            synchronized (weatherRequest.responseLock) {
                weatherRequest.responseListener = null;
            }

            this.point = null;
        }

        HttpRequest locationRequest = (HttpRequest) this.icon;
        if (locationRequest != null) {
            synchronized (locationRequest.lock) {
                locationRequest.canceled = true;
                locationRequest.errorListener = null;
            }

            synchronized (locationRequest.responseLock) {
                locationRequest.responseListener = null;
            }

            this.icon = null;
        }
    }

    @Override
    public Object get() {
        int type = this.type;
        Object second = this.view;
        Object first = this.host;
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
            TransportTarget prioritized = target.withPriority(event.priority);
            EventBuilder builder = new EventBuilder();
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
                    ReportTransform.INSTANCE.getClass();
                    bytes = ReportJson.ENCODER.encode((CrashReport) payload).getBytes(Charset.forName(
                            "UTF-8"));
                    break;
                default:
                    String json = SessionEvents.ENCODER.encode((SessionEvent) payload);
                    json.getClass();
                    Log.d("FirebaseSessions", "Session Event Type: SESSION_START");
                    bytes = json.getBytes(CharsetConstants.UTF_8);
                    bytes.getClass();
            }

            byte[] encoded = (byte[]) bytes;
            builder.encodedPayload = new EncodedPayload(encoding, encoded);
            builder.code = null;
            BuiltEvent built = builder.build();
            scheduler.executor.execute(new ScheduleTask(scheduler, prioritized, callback, built, 0));
        } else {
            FunctionAdapter.throwNullPointer("Null transformer");
        }
    }

    /**
     * Never throws. JSON errors and the exception built here for code "429" are both caught and
     * recorded, so the caller continues as normal.
     */
    public static void checkRateLimit(JSONObject response) {
        try {
            if (response.has("cod") && "429"
                    .equals(response.getString("cod"))) {

                final String errorMsg = response.getString("message");

                throw new RuntimeException("429 : " + errorMsg);
            }
        } catch (Exception exception) {
            CrashLogger.getInstance().record(exception);
        }
    }

}
