// Stand-in for fleet.compose.theme.text's text matching: the ranges of a text that a query matched, and the matcher
// that finds them (a speed-search or goto query).
package fleet.compose.theme.text

object TextMatching {
  /** The chars [start] until [end] of a text. */
  data class Range(val start: Int, val end: Int)

  /** Finds the ranges of a text that it matches; null when it does not match the text. */
  fun interface Matcher {
    fun match(text: String): List<Range>?
  }
}
