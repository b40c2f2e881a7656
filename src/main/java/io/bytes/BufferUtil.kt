package io.bytes

import k0.Buffer
import k0.Options
import k0.Segment

@JvmField
internal val HEX_DIGIT_BYTES: ByteArray = "0123456789abcdef".toByteArray()

/** Reads the first [limit] bytes as UTF-8, then consumes the `\n` or `\r\n` that ends the line. */
internal fun Buffer.readUtf8LineStrict(limit: Long): String {
    // `limit` is the index of the line's `\n`; `limit > 0` keeps `get` from reading index -1. For
    // "ab\r\n", limit is 3 and get(2) is '\r', so "ab" is read and 2 bytes skipped.
    return if (limit > 0 && get(limit - 1) == '\r'.code.toByte()) {
        // Read everything until '\r\n', then skip the '\r\n'.
        val result = readString(limit - 1, Charsets.UTF_8)
        skip(2)
        result
    } else {
        // Read everything until '\n', then skip the '\n'.
        val result = readString(limit, Charsets.UTF_8)
        skip(1)
        result
    }
}

/** Returns true if the bytes starting at `segmentPos` in `segment` are equal to
 * `bytes[1 until bytesLimit]`.  */
internal fun rangeEquals(
    segment: Segment,
    segmentPos: Int, bytes: ByteArray,
    bytesLimit: Int,
): Boolean {
    var segmentPos2 = segmentPos
    var segment2 = segment
    var segmentLimit = segment2.limit
    var segmentData = segment2.data

    // Starts at 1 because the caller has already matched `bytes[0]`.
    var i = 1
    while (i < bytesLimit) {
        if (segmentPos2 == segmentLimit) {
            // Assumes the segment chain holds at least `bytesLimit - 1` more bytes; running off
            // the last segment throws.
            segment2 = segment2.next!!
            segmentData = segment2.data
            segmentPos2 = segment2.pos
            segmentLimit = segment2.limit
        }

        if (segmentData[segmentPos2] != bytes[i]) return false
        segmentPos2++
        i++
    }

    return true
}

/**
 * Walks the trie of [options] over this buffer's bytes. Returns the index of the matching option,
 * -1 if none matches, or -2 if [selectTruncated] and the buffer ends before the trie does.
 */
internal fun Buffer.selectPrefix(options: Options, selectTruncated: Boolean): Int {
    // An empty buffer matches no option but may still be a truncated prefix.
    val head = head ?: return if (selectTruncated) -2 else -1

    var headSegment: Segment? = head
    var headPos = head.pos
    var headLimit = head.limit
    var headData = head.data

    var result = -1
    var trieIndex = 0

    trieLoop@ while (true) {
        val trie = options.trie
        // Each node starts with a count, then the option index that ends here, or -1.
        val possiblePrefixCount = trie[trieIndex++]
        val nextStep = trie[trieIndex++]

        if (nextStep != -1) {
            result = nextStep
        }

        if (headSegment == null) {
            break
        }

        if (possiblePrefixCount < 0) {
            // A negative count marks a scan node: that many bytes must all match in order.
            val trieLimit = trieIndex + (possiblePrefixCount * -1)
            while (true) {
                val byte = headData[headPos++].toInt() and 0xff
                if (byte != trie[trieIndex++]) {
                    return result // No match. We already found the longest complete match.
                }
                val last = trieIndex == trieLimit
                if (headPos == headLimit) {
                    val nextSource: Segment? = headSegment?.next
                    headSegment = nextSource
                    headPos = nextSource!!.pos
                    headLimit = nextSource.limit
                    headData = nextSource.data

                    // Segments form a ring, so coming back to head means the buffer is used up.
                    if (headSegment === head) {
                        // Input ended in the middle of a scan, so it is only a truncated prefix.
                        if (!last) break@trieLoop
                        headSegment = null
                    }
                }
                if (last) {
                    // After a scan, a non-negative value is an option index; a negative one is the
                    // negated trie index of the next node.
                    val nextByteOffset = trie[trieIndex]
                    if (nextByteOffset >= 0) {
                        return nextByteOffset
                    }
                    trieIndex = -nextByteOffset
                    continue@trieLoop
                }
            }
        } else {
            val byte = headData[headPos++].toInt() and 0xff
            val firstCodePoint = byte
            // A select node lists `possiblePrefixCount` candidate bytes, then one next-step value
            // per byte.
            val trieLimit = trieIndex + possiblePrefixCount
            while (true) {
                if (trieIndex == trieLimit) {
                    return result // We were unable to continue the match.
                }
                if (firstCodePoint == trie[trieIndex]) {
                    val nextByteOffset = trie[trieIndex + possiblePrefixCount]
                    if (headPos == headLimit) {
                        val nextSource = headSegment!!.next
                        headPos = nextSource!!.pos
                        headLimit = nextSource.limit
                        headData = nextSource.data
                        headSegment = if (nextSource === head) null else nextSource
                    }
                    if (nextByteOffset >= 0) {
                        return nextByteOffset
                    }
                    trieIndex = -nextByteOffset
                    continue@trieLoop
                } else {
                    trieIndex++
                }
            }
        }
    }

    // Reached only when the buffer ended before the trie did.
    return if (selectTruncated) -2 else result
}
