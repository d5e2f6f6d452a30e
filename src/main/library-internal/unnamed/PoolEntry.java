/*
 * Provides PoolEntry instances from a shared ObjectPool of size 20, creating a new entry whenever
 * the pool returns null.
 */
package unnamed;

public final class PoolEntry {
    public static final ObjectPool pool;
    public int flags;
    public ItemInfo head;
    public ItemInfo tail;

    static {
        pool = new ObjectPool(20);
    }

    public static PoolEntry obtain() {
        final PoolEntry obj = (PoolEntry) pool.acquire();
        if (obj == null) {
            return new PoolEntry();
        }
        return obj;
    }

}
