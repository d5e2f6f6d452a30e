/*
 * Maps a tap on one of KeyBoardFastView's preset keys to the matching static KeyBoardFastView
 * action. There is one listener object per key, told apart by the tag given at construction.
 */
package unnamed;

import android.view.View;

import com.cytatia.app.alarm.view.KeyBoardFastView;

/**
 * KeyBoardFastView's keys: tags 0..7 are the offsets 5, 10, 15, 30, 60, 90, 120 and 150 minutes,
 * tag 8 the remove key.
 */
public final class KeyBoardFastClickListener implements View.OnClickListener {
    public final KeyBoardFastView view;
    public final int tag;

    public KeyBoardFastClickListener(KeyBoardFastView view, int tag) {
        this.view = view;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        // Each case returns at once, so exactly one action runs per tap.
        switch (tag) {
            case 0:
                KeyBoardFastView.selectFiveMinutes(view);
                return;
            case 1:
                KeyBoardFastView.selectTenMinutes(view);
                return;
            case 2:
                KeyBoardFastView.selectFifteenMinutes(view);
                return;
            case 3:
                KeyBoardFastView.selectThirtyMinutes(view);
                return;
            case 4:
                KeyBoardFastView.selectSixtyMinutes(view);
                return;
            case 5:
                KeyBoardFastView.selectNinetyMinutes(view);
                return;
            case 6:
                KeyBoardFastView.selectTwoHours(view);
                return;
            case 7:
                KeyBoardFastView.selectTwoAndHalfHours(view);
                return;
            // Every tag outside 0..7, not only 8, falls through to clearing the offset.
            default:
                KeyBoardFastView.clearOffset(view);
        }
    }
}
