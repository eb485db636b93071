/*
 * Implements a set by passing add, remove, contains, iterator and size to a set view over a
 * ConcurrentHashMap; AbstractSet builds the remaining Set operations on these five.
 */
package alvolio.share.util;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A set that threads may change while others iterate it, backed by a {@link ConcurrentHashMap}.
 */
public class ConcurrentHashSet<E> extends AbstractSet<E> {

    /**
     * Each element is stored as a map key, so null elements are rejected, as ConcurrentHashMap
     * does not accept null keys.
     */
    private final Set<E> elements = Collections.newSetFromMap(new ConcurrentHashMap<E, Boolean>());

    @Override
    public boolean add(E e) {
        return elements.add(e);
    }

    @Override
    public boolean remove(Object o) {
        return elements.remove(o);
    }

    @Override
    public boolean contains(Object o) {
        return elements.contains(o);
    }

    @Override
    public Iterator<E> iterator() {
        return elements.iterator();
    }

    @Override
    public int size() {
        return elements.size();
    }

}
