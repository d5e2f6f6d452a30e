/*
 * Callback interface; RatingIndicator implements it for the song list's select-all box.
 */
package unnamed;

/**
 * Told when a CheckBoxView is toggled by a tap, with its new state.
 */
public interface OnCheckedListener {
    void onCheckedChanged(boolean checked);
}
