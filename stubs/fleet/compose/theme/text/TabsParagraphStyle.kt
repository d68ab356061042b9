// Stand-in for fleet.compose.theme.text's paragraph styles: how the lines of a text are aligned.
package fleet.compose.theme.text

import androidx.compose.ui.text.style.TextAlign

class NoriaParagraphStyle(val textAlign: TextAlign) {
  companion object {
    val Left: NoriaParagraphStyle = NoriaParagraphStyle(TextAlign.Left)
    val centered: NoriaParagraphStyle = NoriaParagraphStyle(TextAlign.Center)
  }
}
