/*
 * Keeps the items in a private list that only this class touches. Read methods pass straight
 * through to it. Every mutator first calls throwIfFrozen, so a frozen collection stays unchanged.
 * Definition equality and the definition hash code both walk the items in index order, so the two
 * agree and both depend on the order of the items.
 */
package agi.foundation.infrastructure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.function.UnaryOperator;

/**
 * A definitional list of items: the mutators throw once the collection is frozen, and two collections have the same
 * definition when they hold items of the same definition in the same order. Iterators and sub-lists are read-only.
 *
 * @param <T> The type of the items.
 */
public abstract class DefinitionalObjectCollection<T> extends DefinitionalObject implements List<T> {
    /**
     * Creates an empty collection.
     */
    protected DefinitionalObjectCollection() {
        m_items = new ArrayList<T>();
    }

    /**
     * Copy constructor; each item is mapped through {@code context}.
     *
     * @param existingInstance The collection to copy.
     * @param context The context that maps originals to their copies.
     */
    protected DefinitionalObjectCollection(DefinitionalObjectCollection<T> existingInstance, CopyContext context) {
        super(existingInstance, context);
        // The new list is sized to the source's item count, so the copy loop never has to regrow
        // it.
        m_items = new ArrayList<T>(existingInstance.m_items.size());
        for (T item : existingInstance.m_items) {
            // updateReference gives back a copy only when this context has already recorded one
            // for the item. Any other item is shared with the source collection rather than
            // cloned.
            m_items.add(context.updateReference(item));
        }
    }

    @Override
    protected boolean checkForSameDefinition(DefinitionalObject other) {
        // Requiring the exact same class means a subclass never matches its base, even with equal
        // items. It also makes the cast below safe.
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        List<?> otherItems = ((DefinitionalObjectCollection<?>) other).m_items;
        // Comparing sizes first keeps the index loop below within the bounds of otherItems.
        if (otherItems.size() != m_items.size()) {
            return false;
        }
        for (int i = 0; i < m_items.size(); ++i) {
            // Definitional items are compared by definition and other items by equals. Two nulls
            // count as the same.
            if (!areSameDefinition(m_items.get(i), otherItems.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected int computeCurrentDefinitionHashCode() {
        // The extra slot holds the base class hash. For items with hashes h1 and h2, combine gives
        // 31*(31*(31+base)+h1)+h2, so reordering the items changes the result.
        int[] hashCodes = new int[m_items.size() + 1];
        hashCodes[0] = super.computeCurrentDefinitionHashCode();
        for (int i = 0; i < m_items.size(); ++i) {
            hashCodes[i + 1] = getDefinitionHashCode(m_items.get(i));
        }
        return HashCode.combine(hashCodes);
    }

    /**
     * Reports each item: definitional items through {@link DependencyEnumerator#enumerate}, others through
     * {@link DependencyEnumerator#enumerateAnyObject}.
     */
    @Override
    public void enumerateDependencies(DependencyEnumerator enumerator) {
        // The base dependencies are reported before the items, and the items follow in list order.
        super.enumerateDependencies(enumerator);
        for (T item : m_items) {
            if (item instanceof DefinitionalObject) {
                enumerator.enumerate((DefinitionalObject) item);
            } else {
                enumerator.enumerateAnyObject(item);
            }
        }
    }

    @Override
    public int size() {
        return m_items.size();
    }

    @Override
    public boolean isEmpty() {
        return m_items.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        // This uses plain equals, not definition equality, so an item with the same definition but
        // unequal under equals is not found.
        return m_items.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return m_items.containsAll(c);
    }

    @Override
    public T get(int index) {
        return m_items.get(index);
    }

    @Override
    public int indexOf(Object o) {
        return m_items.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return m_items.lastIndexOf(o);
    }

    @Override
    public Object[] toArray() {
        return m_items.toArray();
    }

    @Override
    public <E> E[] toArray(E[] a) {
        return m_items.toArray(a);
    }

    @Override
    public Iterator<T> iterator() {
        // Calling remove on this iterator throws UnsupportedOperationException, which keeps
        // iteration from getting round the frozen check.
        return Collections.unmodifiableList(m_items).iterator();
    }

    @Override
    public ListIterator<T> listIterator() {
        return Collections.unmodifiableList(m_items).listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        return Collections.unmodifiableList(m_items).listIterator(index);
    }

    @Override
    public List<T> subList(int fromIndex, int toIndex) {
        // The view still follows the backing list. After any structural change to the collection,
        // using the view throws ConcurrentModificationException.
        return Collections.unmodifiableList(m_items.subList(fromIndex, toIndex));
    }

    @Override
    public boolean add(T e) {
        // The check comes before the list is touched, so a failed call on a frozen collection
        // leaves the items unchanged.
        throwIfFrozen();
        return m_items.add(e);
    }

    @Override
    public void add(int index, T element) {
        throwIfFrozen();
        m_items.add(index, element);
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        throwIfFrozen();
        return m_items.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        throwIfFrozen();
        return m_items.addAll(index, c);
    }

    @Override
    public T set(int index, T element) {
        throwIfFrozen();
        return m_items.set(index, element);
    }

    @Override
    public boolean remove(Object o) {
        throwIfFrozen();
        return m_items.remove(o);
    }

    @Override
    public T remove(int index) {
        throwIfFrozen();
        return m_items.remove(index);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        throwIfFrozen();
        return m_items.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throwIfFrozen();
        return m_items.retainAll(c);
    }

    @Override
    public boolean removeIf(java.util.function.Predicate<? super T> filter) {
        throwIfFrozen();
        return m_items.removeIf(filter);
    }

    @Override
    public void replaceAll(UnaryOperator<T> operator) {
        throwIfFrozen();
        m_items.replaceAll(operator);
    }

    @Override
    public void sort(Comparator<? super T> c) {
        throwIfFrozen();
        m_items.sort(c);
    }

    @Override
    public void clear() {
        throwIfFrozen();
        m_items.clear();
    }

    /**
     * Only the two constructors assign this list, and it never leaves the class except through
     * read-only views.
     */
    private final ArrayList<T> m_items;
}
