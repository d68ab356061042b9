// Stand-in for fleet.compose.theme.text's text attributes: how a range of editor text is drawn.
package fleet.compose.theme.text

import androidx.compose.ui.graphics.Color

/** A line under or a box around text. */
data class TextDecoration(val color: Color? = null, val borderColor: Color? = null)

data class TextAttributes(
  val foregroundColor: Color? = null,
  val backgroundColor: Color? = null,
  val scrollbarMarkColor: Color? = null,
  val decoration: TextDecoration? = null,
  val bold: Boolean = false,
  val italic: Boolean = false,
  /** The attributes of the higher layer win where two overlap. */
  val layer: Int = 0,
)
