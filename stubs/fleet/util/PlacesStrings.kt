// Stand-in for fleet.util's list and string helpers.
package fleet.util

fun <T> List<T>.isNotEmpty(): Boolean = !isEmpty()

fun String.capitalizeLocaleAgnostic(): String = replaceFirstChar { it.titlecase(java.util.Locale.ROOT) }
