/*
 * One method called with no arguments, so the press passes on no view or position.
 */
package unnamed;

/**
 * What a ButtonAlarm runs when it is pressed.
 */
public interface TouchDownListener {
    void onTouchDown();
}
