// Stand-in for fleet.util's locale-agnostic case changes.
package fleet.util

fun String.uppercaseLocaleAgnostic(): String = uppercase(java.util.Locale.ROOT)
fun String.lowercaseLocaleAgnostic(): String = lowercase(java.util.Locale.ROOT)
