/*
 * Two forward-only iterators, one that reads an AbstractList by size and index and one that reads
 * an array. Both throw NoSuchElementException once exhausted.
 */
package app.collections

import java.util.NoSuchElementException

internal class ReadOnlyIterator<T> internal constructor(
    private val source: AbstractList<T>
) : Iterator<T> {

    private var index: Int = 0

    override fun hasNext(): Boolean {
        return index < source.size
    }

    override fun next(): T {
        if (!hasNext()) throw NoSuchElementException()
        return source[index++]
    }
}

internal class ReadOnlyArrayIterator<T> internal constructor(
    private val array: Array<T>
) : Iterator<T> {

    private var index: Int = 0

    override fun hasNext(): Boolean {
        return index < array.size
    }

    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoing the increment means a failed next() leaves the iterator unchanged.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
