/*
 * A mutable entry for ArraySortedMap. Entries sort by key alone, but equality and hashing follow
 * the Map.Entry rules for key and value. setValue first calls owner.ensureMutable, so the owning
 * map controls whether values may change.
 */
package unnamed;

import java.util.Map;

public final class SortedMapEntry implements Map.Entry, Comparable {
    public final Comparable key;
    public Object value;
    public final ArraySortedMap owner;

    public SortedMapEntry(ArraySortedMap owner, Comparable key, Object obj) {
        this.owner = owner;
        this.key = key;
        this.value = obj;
    }

    @Override
    public final int compareTo(Object obj) {
        SortedMapEntry entry = (SortedMapEntry) obj;
        // Only keys are compared, and the key must be non-null here because compareTo is called on
        // it.
        return key.compareTo(entry.key);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any Map.Entry with equal key and value matches, not only this class, and two nulls count
        // as equal.
        if (obj instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) obj;
            Object key = entry.getKey();
            Comparable comparable = this.key;
            if (comparable == null ? key == null : comparable.equals(key)) {
                Object value = entry.getValue();
                Object value2 = this.value;
                if (value2 == null ? value == null : value2.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final Object getKey() {
        return key;
    }

    @Override
    public final Object getValue() {
        return value;
    }

    @Override
    public final int hashCode() {
        int hashCode;
        Comparable comparable = key;
        int i = 0;
        if (comparable == null) {
            hashCode = 0;
        } else {
            hashCode = comparable.hashCode();
        }
        Object obj = value;
        if (obj != null) {
            i = obj.hashCode();
        }
        // The key hash XOR the value hash, with 0 for null, as Map.Entry specifies. This keeps it
        // consistent with equals.
        return hashCode ^ i;
    }

    @Override
    public final Object setValue(Object obj) {
        // The owner is checked before the value is replaced. The old value is returned.
        owner.ensureMutable();
        Object obj2 = value;
        value = obj;
        return obj2;
    }

    @Override
    public final String toString() {
        return ((Object) key) + "=" + value;
    }
}
