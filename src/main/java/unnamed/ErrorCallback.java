/*
 * Volley calls onErrorResponse when a request fails. This one ignores both kind and the error, so
 * nothing is retried or shown.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error listener of WeatherOverlay's requests (7 weather, 8 location). A failed request leaves the
 * stored weather and location as they were.
 */
public final class ErrorCallback implements Response.ErrorListener {
    public final int kind;

    public ErrorCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
