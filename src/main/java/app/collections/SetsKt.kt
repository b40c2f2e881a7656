package app.collections

import androidx.navigation.NavBackStackEntry
import java.util.LinkedHashSet

public fun Set<NavBackStackEntry>.plusElement(element: NavBackStackEntry): LinkedHashSet<NavBackStackEntry> {
    // The capacity covers the receiver plus one element; the receiver's order comes first, and a
    // duplicate element keeps its earlier position.
    val result = LinkedHashSet<NavBackStackEntry>(mapCapacity(size + 1))
    result.addAll(this)
    result.add(element)
    return result
}

public infix fun <T> Set<T>.plus(elements: Set<T>): LinkedHashSet<T> {
    val result = LinkedHashSet<T>(mapCapacity(this.size + elements.size))
    result.addAll(this)
    result.addAll(elements)
    return result
}

public fun <T> setOf(vararg elements: T): Set<T> =
    elements.toSet()
