/*
 * Read-only window over a source list that validates its bounds once and maps each index by the
 * start offset.
 */
package app.collections

import java.util.RandomAccess

internal class SubList<T>(private val source: AbstractList<T>, private val fromIndex: Int, toIndex: Int) : AbstractList<T>(), RandomAccess {
    private val _size: Int

    init {
        if (fromIndex < 0 || toIndex > source.size) throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: ${source.size}")
        if (fromIndex > toIndex) throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
        this._size = toIndex - fromIndex
    }

    override val size: Int get() = _size
    override fun get(index: Int): T {
        if (index < 0 || index >= _size) throw IndexOutOfBoundsException("index: $index, size: $_size")
        // Example: with fromIndex 2, get(0) reads source[2]. The size stays fixed even if the
        // source shrinks.
        return source[fromIndex + index]
    }
}
