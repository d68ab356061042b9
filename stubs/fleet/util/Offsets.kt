// Stand-in for fleet.util's text offsets: a UTF-8 byte offset of a string turned into its UTF-16 char index.
package fleet.util

/** The char index in [s] of the UTF-8 byte offset [offset8] (the length of [s] past its end). */
fun offset8to16(s: String, offset8: Int): Int {
  var bytes = 0
  var i = 0
  while (i < s.length && bytes < offset8) {
    val cp = s.codePointAt(i)
    bytes += when {
      cp < 0x80 -> 1
      cp < 0x800 -> 2
      cp < 0x10000 -> 3
      else -> 4
    }
    i += Character.charCount(cp)
  }
  return i
}
