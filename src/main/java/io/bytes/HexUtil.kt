package io.bytes

import k0.SegmentedByteString

@JvmField
internal val HEX_DIGIT_CHARS: CharArray = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

internal fun parseHexDigit(c: Char): Int {
    return when {
        c in '0'..'9' -> c - '0'
        c in 'a'..'f' -> c - 'a' + 10
        c in 'A'..'F' -> c - 'A' + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }
}

/** Returns the index of the segment that holds the byte at [pos]. */
internal fun binarySearchSegment(segmentedByteString: SegmentedByteString, pos: Int): Int {
    // A segment's directory entry is one past its last byte, so the byte at pos lies in the first
    // segment whose entry is at least pos + 1. Entries [3, 7], pos 3: target 4, result 1.
    val target = pos + 1
    val segmentCount = segmentedByteString.segments.size

    val directory = segmentedByteString.directory

    var low = 0
    var high = segmentCount - 1

    while (low <= high) {
        val mid = (low + high) ushr 1 // Non-negative value!
        val midVal = directory[mid]

        when {
            midVal < target -> low = mid + 1
            midVal > target -> high = mid - 1
            else -> return mid
        }
    }

    // Not found: the insertion point is the segment index.
    return low
}
