// Stand-in for fleet.util's list and string helpers: a list's isNotEmpty and locale-agnostic case changes.
package fleet.util

fun <T> List<T>.isNotEmpty(): Boolean = !isEmpty()

fun String.uppercaseLocaleAgnostic(): String = uppercase(java.util.Locale.ROOT)
fun String.capitalizeLocaleAgnostic(): String = replaceFirstChar { it.titlecase(java.util.Locale.ROOT) }
