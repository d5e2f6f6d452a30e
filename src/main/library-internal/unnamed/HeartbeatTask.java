/*
 * Runs one of two heartbeat jobs on a HeartbeatController, chosen by mode. Mode 0 builds and
 * returns an encoded payload from the stored entries. Any other mode records the current user
 * agent under the storage's date key and returns null. Both paths lock the controller first and
 * then the storage, and both hand storage work to storage.worker, so call returns without waiting
 * for that work. The payload is JSON, gzip-compressed and then Base64-encoded as URL-safe text
 * with no padding or line breaks.
 */
package unnamed;

import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HeartbeatTask implements Callable {
    public final int mode;
    public final HeartbeatController store;

    public HeartbeatTask(HeartbeatController heartbeatController, int mode) {
        this.mode = mode;
        this.store = heartbeatController;
    }

    /**
     * Builds {"heartbeats":[{"agent":...,"dates":[...]},...],"version":"2"} from the loaded
     * entries. ModeTask(2, storage) is queued only after loadEntries returns, so the entries used
     * here are already in memory.
     */
    private final Object buildHeartbeatPayload() throws IOException, JSONException {
        HeartbeatController heartbeatController = this.store;
        synchronized (heartbeatController) {
            HeartbeatStorage storage = (HeartbeatStorage) heartbeatController.storageProvider.get();
            ArrayList entries = storage.loadEntries();
            synchronized (storage) {
                storage.worker.execute(new ModeTask(2, storage));
            }
            JSONArray heartbeats = new JSONArray();
            for (int i = 0; i < entries.size(); i++) {
                HeartbeatEntry heartbeatEntry = (HeartbeatEntry) entries.get(i);
                JSONObject entryObject = new JSONObject();
                entryObject.put("agent", heartbeatEntry.userAgent);
                entryObject.put("dates", new JSONArray(heartbeatEntry.dates));
                heartbeats.put(entryObject);
            }
            JSONObject payload = new JSONObject();
            payload.put("heartbeats", heartbeats);
            payload.put("version", "2");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The streams nest as gzip, then Base64, then bytes, so the text is compressed before
            // it is encoded. Closing gzip writes its trailer through to Base64, and closing Base64
            // afterwards flushes the final partial group.
            Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            try {
                GZIPOutputStream gzipOutputStream = new GZIPOutputStream(base64OutputStream);
                try {
                    gzipOutputStream.write(payload.toString().getBytes("UTF-8"));
                } catch (Throwable writeError) {
                    try {
                        gzipOutputStream.close();
                    } catch (Throwable closeError) {
                        writeError.addSuppressed(closeError);
                    }
                    throw writeError;
                }
                gzipOutputStream.close();
            } catch (Throwable error) {
                try {
                    base64OutputStream.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
            base64OutputStream.close();
            // Base64 output is ASCII, so decoding the bytes as UTF-8 gives back the encoded text
            // unchanged.
            return byteArrayOutputStream.toString("UTF-8");
        }
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws IOException, JSONException {
        switch (this.mode) {
            case 0:
                return buildHeartbeatPayload();
            default:
                HeartbeatController heartbeatController = this.store;
                synchronized (heartbeatController) {
                    HeartbeatStorage storage = (HeartbeatStorage) heartbeatController.storageProvider.get();
                    long currentTimeMillis = System.currentTimeMillis();
                    UserAgentInfo userAgentInfo = (UserAgentInfo) heartbeatController.userAgentProvider.get();
                    AlarmItemListener alarmItemListener = userAgentInfo.itemListener;
                    Set agents;
                    // The listener's set is read while locked on the set itself. The unmodifiable
                    // view still reflects later changes to that HashSet.
                    synchronized ((HashSet) alarmItemListener.entries) {
                        agents = Collections.unmodifiableSet((HashSet) alarmItemListener.entries);
                    }
                    String userAgent = userAgentInfo.userAgent;
                    // When the set is non-empty, one space and the result of UserAgentInfo.format
                    // are appended to the base agent, giving for example "A B" for base A and
                    // formatted text B. An empty set leaves the base agent unchanged.
                    if (!agents.isEmpty()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(userAgent);
                        sb.append(' ');
                        Set unmodifiableSet;
                        synchronized (((HashSet) alarmItemListener.entries)) {
                            unmodifiableSet = Collections.unmodifiableSet((HashSet) alarmItemListener.entries);
                        }
                        sb.append(UserAgentInfo.format(unmodifiableSet));
                        userAgent = sb.toString();
                    }
                    synchronized (storage) {
                        // The timestamp was taken before the storage lock, so the write is filed
                        // under the key formatDate gives for the moment of the call.
                        String dateKey = storage.formatDate(currentTimeMillis);
                        // Throws NullPointerException when userAgent is null, before any task is
                        // queued.
                        userAgent.getClass();
                        StringPayload stringPayload = new StringPayload(userAgent);
                        storage.worker.execute(new HeartbeatWriteTask(storage, dateKey, userAgent, stringPayload));
                    }
                }
                return null;
        }
    }
}
