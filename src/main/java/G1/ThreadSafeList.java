/*
 * Wraps an ArrayList so that each get, size, set, add and remove runs under one ReentrantLock,
 * fair when the constructor is given true. The other List operations that AbstractList builds on
 * these five, such as iterating, take the lock once per step, not for the whole walk.
 */
package G1;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

// A list whose reads and writes each hold one lock, fair or not as asked.
public class ThreadSafeList<E> extends AbstractList<E> {

    private final ArrayList<E> items = new ArrayList<>();
    private final ReentrantLock lock;

    public ThreadSafeList(boolean fair) {
        this.lock = new ReentrantLock(fair);
    }

    @Override
    public E get(int index) {
        lock.lock();
        try {
            return items.get(index);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int size() {
        lock.lock();
        try {
            return items.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public E set(int index, E element) {
        lock.lock();
        try {
            return items.set(index, element);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void add(int index, E element) {
        lock.lock();
        try {
            items.add(index, element);
            // modCount grows only on add and remove, so AbstractList iterators fail fast after a
            // structural change but not after a set.
            modCount++;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public E remove(int index) {
        lock.lock();
        try {
            modCount++;
            return items.remove(index);
        } finally {
            lock.unlock();
        }
    }
}
