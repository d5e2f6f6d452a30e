/*
 * Interface an adapter implements so that FastScroller can label positions; RingtoneAdapter
 * implements it.
 */
package unnamed;

/**
 * A list adapter that FastScroller can label: the name of the item at a position, whose first
 * letter the scroller's handle shows.
 */
public interface RecyclerAdapter {
    String getSectionName(int position);
}
