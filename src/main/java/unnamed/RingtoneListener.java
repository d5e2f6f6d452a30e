/*
 * Callback interface; both methods receive the adapter position of the tapped row.
 */
package unnamed;

/**
 * Taps on a row of RingtoneAdapter: the row itself, or its play button.
 */
public interface RingtoneListener {
    void onRingtoneSelected(int index);

    void onRingtonePreview(int index);
}
