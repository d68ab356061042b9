// Stand-in for fleet.compose.theme.text's font feature sets: the OpenType features a text turns on.
package fleet.compose.theme.text

/** The feature [tag], turned on. */
fun fontFeaturesOf(tag: FontFeatureTag): Map<FontFeatureTag, Int> = mapOf(tag to 1)

/** The CSS-style setting of [features], as Compose's text style takes it (`"tnum" 1, "liga" 0`). */
fun Map<FontFeatureTag, Int>.toFontFeatureSettings(): String? =
  if (isEmpty()) null else entries.joinToString(", ") { (tag, value) -> "\"${tag.tag}\" $value" }
