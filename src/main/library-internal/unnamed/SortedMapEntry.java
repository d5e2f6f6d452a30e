package unnamed;

import java.util.Map;

/**
 * Entry owned by ArraySortedMap. compareTo uses the key alone, while equals and hashCode cover key
 * and value, so compareTo returning 0 does not imply equals.
 */
public final class SortedMapEntry implements Map.Entry, Comparable {
    public final Comparable key;
    public Object value;
    public final ArraySortedMap owner;

    public SortedMapEntry(ArraySortedMap owner, Comparable key, Object value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    @Override
    public final int compareTo(Object obj) {
        SortedMapEntry entry = (SortedMapEntry) obj;
        return key.compareTo(entry.key);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) obj;
            Object otherKey = entry.getKey();
            if (key == null ? otherKey == null : key.equals(otherKey)) {
                Object otherValue = entry.getValue();
                if (value == null ? otherValue == null : value.equals(otherValue)) {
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
        int keyHash;
        int valueHash = 0;
        if (key == null) {
            keyHash = 0;
        } else {
            keyHash = key.hashCode();
        }
        if (value != null) {
            valueHash = value.hashCode();
        }
        // Map.Entry hash: key hash XOR value hash, with null counting as 0.
        return keyHash ^ valueHash;
    }

    @Override
    public final Object setValue(Object newValue) {
        // Checks the owner first, so a map that forbids changes can stop the call before the value
        // is replaced.
        owner.ensureMutable();
        Object oldValue = value;
        value = newValue;
        return oldValue;
    }

    @Override
    public final String toString() {
        return key + "=" + value;
    }
}
