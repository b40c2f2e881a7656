/*
 * Small stateless helpers for string concatenation, StringBuilder assembly, float and int
 * arithmetic, CameraX SurfaceCombination building and Kotlin non-null parameter checks. Each works
 * only on its arguments. The helpers that take a StringBuilder append to the caller's builder and
 * return a snapshot string, so later appends do not change a value already returned.
 */
package app.common

import androidx.camera.core.impl.SurfaceCombination
import androidx.camera.core.impl.SurfaceConfig

import kotlin.jvm.internal.Intrinsics

/**
 * Example: "ab" and "cd" give "abcd".
 */
fun concatStrings(first: String, second: String): String = first + second

fun concatThreeStrings(a: String, b: String, c: String): String = a + b + c

/**
 * Example: a=2, b=3, c=10, d=2 gives (10-6)/2 = 2. Because this is float division, d=0 yields
 * Infinity or NaN and does not throw.
 */
fun calcQuotientOffset(a: Float, b: Float, c: Float, d: Float): Float = (c - a * b) / d

/**
 * Example: (5-1)*2+3 = 11.
 */
fun scaleAndOffset(a: Float, b: Float, c: Float, d: Float): Float = (a - b) * c + d

/**
 * Example: 10+2-3-4 = 5. Int arithmetic wraps on overflow.
 */
fun combineIntOffsets(count: Int, a: Int, b: Int, c: Int): Int = count + a - b - c

/**
 * The new config goes into current, but added is what gets appended to results. A fresh empty
 * combination is returned for the next round.
 */
fun addConfigToCombination(
    type: SurfaceConfig.ConfigType,
    size: SurfaceConfig.ConfigSize,
    current: SurfaceCombination,
    results: ArrayList<SurfaceCombination>,
    added: SurfaceCombination
): SurfaceCombination {
    current.addSurfaceConfig(
        SurfaceConfig.create(type, size)
    )
    results.add(added)
    return SurfaceCombination()
}

/**
 * The combination is appended as given, and a fresh empty one is returned so the caller can start
 * the next round.
 */
fun appendCombination(
    results: ArrayList<SurfaceCombination>,
    combination: SurfaceCombination
): SurfaceCombination {
    results.add(combination)
    return SurfaceCombination()
}

/**
 * An offset of 1 gives the last element. An offset of 0 or one greater than the size throws
 * IndexOutOfBoundsException.
 */
fun getFromEnd(list: List<Any?>, offset: Int): Any? = list[list.size - offset]

/**
 * The prefix is the second argument. For example, value 5, prefix "a" and suffix "b" give "a5b".
 */
fun concatIntAndStrings(value: Int, prefix: String, suffix: String): String {
    // The prefix goes in first, then the number, then the suffix.
    val builder = StringBuilder(prefix)
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

/**
 * Example: value 7 and prefix "n" give "n7".
 */
fun appendIntTo(value: Int, prefix: String): String {
    val builder = StringBuilder(prefix)
    builder.append(value)
    return builder.toString()
}

fun joinStrings(first: String, second: String): String {
    val builder = StringBuilder(first)
    builder.append(second)
    return builder.toString()
}

fun joinThreeStrings(first: String, second: String, third: String): String {
    val builder = StringBuilder(first)
    builder.append(second)
    builder.append(third)
    return builder.toString()
}

/**
 * Returns the builder itself, so the caller can keep appending.
 */
fun newBuilderSingle(a: String): StringBuilder {
    val builder = StringBuilder()
    builder.append(a)
    return builder
}

fun buildPrefixedSuffixed(a: String, b: String, c: String): StringBuilder {
    val builder = StringBuilder(a)
    builder.append(b)
    builder.append(c)
    return builder
}

fun newBuilderPair(first: String, second: String): StringBuilder {
    val builder = StringBuilder()
    builder.append(first)
    builder.append(second)
    return builder
}

/**
 * The parts are appended in parameter order: info, name, details, returnType, suffix.
 */
fun buildJoined(info: String, name: String, details: String, returnType: String, suffix: String): StringBuilder {
    val builder = StringBuilder(info)
    builder.append(name)
    builder.append(details)
    builder.append(returnType)
    builder.append(suffix)
    return builder
}

/**
 * Strings and numbers alternate; for example, value 1, other 2, a "x", b "-" and c "y" give
 * "x1-2y".
 */
fun buildInterleaved(value: Int, other: Int, a: String, b: String, c: String): StringBuilder {
    val builder = StringBuilder(a)
    builder.append(value)
    builder.append(b)
    builder.append(other)
    builder.append(c)
    return builder
}

/**
 * Example: value 3 with a "[" and b "]" gives "[3]".
 */
fun buildWithInt(value: Int, a: String, b: String): StringBuilder {
    val builder = StringBuilder(a)
    builder.append(value)
    builder.append(b)
    return builder
}

/**
 * The sum wraps on Int overflow before action receives it.
 */
fun invokeWithSum(left: Int, right: Int, action: Function1<Int, *>) {
    action(left + right)
}

/**
 * A null value appends the text "null", because StringBuilder.append(Object) writes
 * String.valueOf.
 */
fun appendObjectTo(value: Any?, prefix: String): String {
    val builder = StringBuilder(prefix)
    builder.append(value)
    return builder.toString()
}

/**
 * type and size are added first, then type2 and size2, to the same combination.
 */
fun addTwoConfigs(
    type: SurfaceConfig.ConfigType,
    size: SurfaceConfig.ConfigSize,
    combo: SurfaceCombination,
    type2: SurfaceConfig.ConfigType,
    size2: SurfaceConfig.ConfigSize
) {
    combo.addSurfaceConfig(
        SurfaceConfig.create(type, size)
    )
    combo.addSurfaceConfig(
        SurfaceConfig.create(type2, size2)
    )
}

/**
 * Appends b minus value, so b=10 and value=3 append 7.
 */
fun appendDifference(builder: StringBuilder, b: Int, value: Int): String {
    val delta = b - value
    builder.append(delta)
    return builder.toString()
}

/**
 * The number is written before the string, regardless of parameter order.
 */
fun appendIntAndString(builder: StringBuilder, suffix: String, value: Int): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

/**
 * Like appendIntAndString, the number is written before the string, here as a Long.
 */
fun appendLongAndString(builder: StringBuilder, b: String, value: Long): String {
    builder.append(value)
    builder.append(b)
    return builder.toString()
}

/**
 * b then c are appended to the caller's builder, and the returned string holds its whole content.
 */
fun appendTwoStrings(builder: StringBuilder, b: String, c: String): String {
    builder.append(b)
    builder.append(c)
    return builder.toString()
}

/**
 * The third parameter is ignored; only the char is appended.
 */
fun appendChar(builder: StringBuilder, char: Char, unused: String): String {
    builder.append(char)
    return builder.toString()
}

// Each of the following checks two parameters for null under the given names, then starts a builder
fun startBuilderAfterCheckingCallback(
    sequence: CharSequence?,
    sequenceName: String,
    callback: Function1<*, *>?,
    callbackName: String,
    text: CharSequence?
): StringBuilder {
    // A null argument throws NullPointerException naming the given parameter. The text is not
    // checked, and a null text appends "null".
    Intrinsics.checkNotNullParameter(sequence, sequenceName)
    Intrinsics.checkNotNullParameter(callback, callbackName)
    return StringBuilder().append(text)
}

fun startBuilderAfterCheckingBinaryCallback(
    sequence: CharSequence?,
    sequenceName: String,
    callback: Function2<*, *, *>?,
    callbackName: String,
    text: CharSequence?
): StringBuilder {
    Intrinsics.checkNotNullParameter(sequence, sequenceName)
    // These are the same checks as in the callback variant above, but for a two-argument function.
    Intrinsics.checkNotNullParameter(callback, callbackName)
    return StringBuilder().append(text)
}

fun startBuilderAfterCheckingSequences(
    sequence: CharSequence?,
    sequenceName: String,
    other: CharSequence?,
    otherName: String,
    text: CharSequence?
): StringBuilder {
    Intrinsics.checkNotNullParameter(sequence, sequenceName)
    // Here the second checked value is a CharSequence rather than a function.
    Intrinsics.checkNotNullParameter(other, otherName)
    return StringBuilder().append(text)
}

/**
 * Any non-null value throws ClassCastException. A null value returns normally.
 */
fun assertNull(value: Any?) {
    if (value != null) {
        throw ClassCastException()
    }
}
