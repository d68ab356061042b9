// Stand-in for the product Compose fork's column called on a noria context with a background flag: a Column that can
// paint the island background behind its content, the content's context also its ColumnScope.
package androidx.compose.foundation.layout

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.keys.ThemeKeys
import noria.NoriaColumnScope
import noria.NoriaContext
import noria.composable

/** A Column; with [background] it paints the island background behind its content. */
fun NoriaContext.Column(
  modifier: Modifier,
  background: Boolean,
  content: (ColumnScope) -> Unit,
) = composable { BackgroundColumn(modifier, background, content) }

@Composable
private fun BackgroundColumn(modifier: Modifier, background: Boolean, content: (ColumnScope) -> Unit) {
  val theme = LocalTheme.current
  Column(if (background) modifier.background(theme[ThemeKeys.islandBackground]) else modifier) {
    content(NoriaColumnScope(currentComposer, this))
  }
}
