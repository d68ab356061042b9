package fleet.frontend.ui.gotoPanel

/** A go-to-line query: `line`, `line:column` or `line,column` (1-based), spaces allowed around the parts. */
val LINE: Regex = Regex("""\s*:?\s*(\d+)\s*(?:[:,]\s*(\d*)\s*)?""")

/** The 0-based line and column of a [LINE] match; the column is 0 when the query gives none. */
fun MatchResult.lineColumn(): Pair<Long, Long> {
  // Converts from 1-based to 0-based: "12:5" gives (11, 4). "0" is kept at 0 rather than -1, and
  // "12:" gives column 0.
  val line = groupValues[1].toLong() - 1
  val column = groupValues.getOrNull(2)?.takeIf { it.isNotEmpty() }?.toLong()?.minus(1) ?: 0L
  return line.coerceAtLeast(0L) to column.coerceAtLeast(0L)
}
