package fleet.frontend.ui.gotoPanel

/** The placeholder of a text search field: what it finds, with the options that are on. */
fun textSearchQueryPlaceholder(caseSensitive: Boolean, words: Boolean, regex: Boolean): String {
  val options = listOfNotNull("match case".takeIf { caseSensitive }, "whole words".takeIf { words }, "regex".takeIf { regex })
  // The options keep a fixed order, so all three give Find (match case, whole words, regex).
  return if (options.isEmpty()) "Find" else "Find (${options.joinToString(", ")})"
}
