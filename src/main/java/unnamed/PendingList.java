/*
 * Holds one public, mutable raw list that callers fill and read directly.
 */
package unnamed;

import java.util.ArrayList;

public final class PendingList {

    public final ArrayList items = new ArrayList<>();
}
