package fleet.frontend.ui.gotoPanel

import fleet.compose.theme.text.TextMatching

/**
 * Matches the items of a go-to list against the query: every word of the query must be found in the text, as a
 * substring or else as its letters in order (case is ignored). An empty query matches everything.
 */
class GotoMatcher(val query: String) {
  /**
   * Words are split on runs of whitespace. A blank query has none and so matches everything.
   */
  private val words: List<String> = query.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }

  val isEmpty: Boolean get() = words.isEmpty()

  fun matches(fileName: String): Boolean = match(fileName) != null

  /** How well [fileName] matches: higher is better, negative when it does not match. */
  fun matchingDegree(fileName: String): Int {
    // Exact name scores 1000, name without extension 900, and prefix 800. Otherwise the score is
    // 500, less 10 per range, plus 5 per range at a word start, less length/10 up to 10. E.g. "gm"
    // on "GotoMatcher.kt" gives 500 - 20 + 10 - 1 = 489.
    val ranges = match(fileName) ?: return -1
    if (words.isEmpty()) return 0
    val whole = query.trim()
    return when {
      fileName.equals(whole, ignoreCase = true) -> 1000
      fileName.substringBeforeLast('.').equals(whole, ignoreCase = true) -> 900
      fileName.startsWith(whole, ignoreCase = true) -> 800
      else -> {
        val wordStarts = ranges.count { it.start == 0 || !fileName[it.start - 1].isLetterOrDigit() || fileName[it.start].isUpperCase() }
        500 - 10 * ranges.size + 5 * wordStarts - fileName.length.coerceAtMost(100) / 10
      }
    }
  }

  /** The highlighted ranges of [text], merged and sorted; null when it does not match. */
  fun match(text: String): List<TextMatching.Range>? {
    if (words.isEmpty()) return emptyList()
    val marked = BooleanArray(text.length)
    for (word in words) {
      // Each word is searched from the start of the text on its own, so marks may overlap. A
      // contiguous hit wins over scattered letters.
      val at = text.indexOf(word, ignoreCase = true)
      if (at >= 0) {
        for (i in at until at + word.length) marked[i] = true
        continue
      }
      var from = 0
      for (c in word) {
        val i = text.indexOf(c, from, ignoreCase = true)
        if (i < 0) return null
        marked[i] = true
        from = i + 1
      }
    }
    val ranges = ArrayList<TextMatching.Range>()
    var start = -1
    // The loop runs to text.length so a range reaching the end is closed too.
    for (i in 0..text.length) {
      val on = i < text.length && marked[i]
      if (on && start < 0) start = i
      if (!on && start >= 0) {
        ranges.add(TextMatching.Range(start, i))
        start = -1
      }
    }
    return ranges
  }

  fun toMatcher(): TextMatching.Matcher = GotoTextMatcher(this)

  override fun equals(other: Any?): Boolean = other is GotoMatcher && other.query == query
  override fun hashCode(): Int = query.hashCode()
  override fun toString(): String = "GotoMatcher($query)"
}

private class GotoTextMatcher(private val matcher: GotoMatcher) : TextMatching.Matcher {
  override fun match(text: String): List<TextMatching.Range>? = matcher.match(text)
}
