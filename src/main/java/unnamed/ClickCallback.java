/*
 * A plain no-argument callback, so one implementation can serve several buttons by kind.
 */
package unnamed;

/**
 * What a ButtonAlarm runs when the finger is lifted.
 */
public interface ClickCallback {
    void onClick();
}
