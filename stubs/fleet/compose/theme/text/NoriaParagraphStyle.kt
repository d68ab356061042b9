// Stand-in for fleet.compose.theme.text's paragraph styles: how the lines of a text are aligned.
package fleet.compose.theme.text

import androidx.compose.ui.text.style.TextAlign

class NoriaParagraphStyle(val textAlign: TextAlign, val maxLines: Int = 1) {
  companion object {
    val oneLine: NoriaParagraphStyle = NoriaParagraphStyle(TextAlign.Left)
    val multiline: NoriaParagraphStyle = NoriaParagraphStyle(TextAlign.Left, Int.MAX_VALUE)
    val Left: NoriaParagraphStyle = NoriaParagraphStyle(TextAlign.Left)
    val centered: NoriaParagraphStyle = NoriaParagraphStyle(TextAlign.Center)
  }
}
