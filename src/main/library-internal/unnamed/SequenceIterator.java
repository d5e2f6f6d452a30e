package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A read-only iterator over the values of a generated sequence.
 */
public final class SequenceIterator implements Iterator, MappedMarker {
    public final GeneratedSequence source;
    /**
     * Iteration state. A number < 0 when the next item is not yet computed,
     * 0 when there is no next item,
     * 1 when the next item is ready in {@link #nextValue}.
     */
    public int state;
    /**
     * The most recently computed element.
     */
    public Object nextValue;

    public SequenceIterator(GeneratedSequence source) {
        this.source = source;
        // -2 marks that the first item comes from the initial supplier rather than the next
        // function.
        this.state = -2;
    }

    public final void computeNext() {
        // Only the first call uses the initial supplier; every later call uses the next function.
        this.nextValue =
                this.state == -2
                        ? this.source.initialSupplier.get()
                        : ((ValueSupplier) this.source.nextHolder.function).get();
        // A null value ends the sequence.
        this.state = this.nextValue == null ? 0 : 1;
    }

    @Override
    public boolean hasNext() {
        if (state < 0) {
            computeNext();
        }
        return state == 1;
    }

    @Override
    public Object next() {
        if (state < 0) {
            computeNext();
        }
        if (state == 0) {
            throw new NoSuchElementException();
        }
        Object value = nextValue;
        // -1 makes the following hasNext or next compute a fresh element.
        state = -1;
        return value;
    }

    @Override
    public void remove() {
        // Read-only: removal always throws.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
