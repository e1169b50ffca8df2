/*
 * Holds a fixed key and value together with mutable next and prev links, so it can serve both as a
 * Map.Entry and as a node in a doubly linked list. Its hash is the key's hash XOR the value's
 * hash, and only another LinkedEntry can compare equal.
 */
package collection;

import java.util.Map;

public final class LinkedEntry<K, V> implements Map.Entry<K, V> {
    public final K key;
    /**
     * The links can be changed freely by list code; only key and value are fixed.
     */
    public LinkedEntry<K, V> next;
    public LinkedEntry<K, V> prev;
    public final V value;

    public LinkedEntry(K theKey, V theValue) {
        this.key = theKey;
        this.value = theValue;
    }

    @Override
    public K getKey() {
        return this.key;
    }

    @Override
    public V getValue() {
        return this.value;
    }

    @Override
    public V setValue(V object) {
        // Always throws because the value field is final.
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public boolean equals(Object object) {
        boolean equal = false;
        if (object == this) {
            return true;
        }
        if (!(object instanceof LinkedEntry)) {
            return false;
        }
        LinkedEntry<?, ?> entry = (LinkedEntry) object;
        // Key and value must be non-null, or equals and hashCode throw NullPointerException.
        if (this.key.equals(entry.key) && this.value.equals(entry.value)) {
            equal = true;
        }
        return equal;
    }

    @Override
    public int hashCode() {
        return this.key.hashCode() ^ this.value.hashCode();
    }

    @Override
    public String toString() {
        return this.key + "=" + this.value;
    }
}
