/*
 * Callback interface through which the on-screen number keyboard reports deletes, digits and OK.
 */
package unnamed;

/**
 * What KeyBoardView's keys report to the math screens (MultiTypeHolder kinds 22 and 23).
 */
public interface KeyBoardListener {

    void onDeleteKey();

    void onDigitEntered(int digit);

    void onEnterPressed();
}
