/*
 * Routes a tap on one of KeyBoardView's two action keys to the keyboard's current
 * KeyBoardListener, chosen by kind.
 */
package unnamed;

import android.view.View;

import com.cytatia.app.alarm.view.KeyBoardView;

/**
 * KeyBoardView's remove key (kind 0) and OK key (kind 1).
 */
public final class KeyBoardClickListener implements View.OnClickListener {
    public final KeyBoardView keyBoard;
    public final int kind;

    public KeyBoardClickListener(KeyBoardView keyBoard, int kind) {
        this.keyBoard = keyBoard;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // The listener is read at tap time, so one set after this object was made is still used.
        // With none set, the tap is ignored.
        KeyBoardListener listener = keyBoard.clickListener;
        if (listener == null) {
            return;
        }
        if (kind == 0) {
            listener.onDeleteKey();
        } else {
            listener.onEnterPressed();
        }
    }
}
