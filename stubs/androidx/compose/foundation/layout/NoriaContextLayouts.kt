// Stand-in for the Row and Column that lowered code calls on a context: Compose's own, run in that context's
// composition, the content's context also the layout's scope. Low priority: in composable code Compose's own win.
// Also the product Compose fork's Column parameters passed on a context: a column that can paint the island background
// behind its content, one that takes the keys of its focus target's lists (handleKeyEvents) and one whose content may
// overflow it.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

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
import noria.NoriaRowScope
import noria.composable

@kotlin.internal.LowPriorityInOverloadResolution
fun NoriaContext.Row(
  modifier: Modifier = Modifier,
  horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
  verticalAlignment: Alignment.Vertical = Alignment.Top,
  content: NoriaRowScope.() -> Unit,
) = composable { ContextRow(modifier, horizontalArrangement, verticalAlignment, content) }

@kotlin.internal.LowPriorityInOverloadResolution
fun NoriaContext.Column(
  modifier: Modifier = Modifier,
  verticalArrangement: Arrangement.Vertical = Arrangement.Top,
  horizontalAlignment: Alignment.Horizontal = Alignment.Start,
  content: NoriaColumnScope.() -> Unit,
) = composable { ContextColumn(modifier, verticalArrangement, horizontalAlignment, content) }

@Composable
private fun ContextRow(modifier: Modifier, horizontalArrangement: Arrangement.Horizontal, verticalAlignment: Alignment.Vertical,
                       content: NoriaRowScope.() -> Unit) =
  Row(modifier, horizontalArrangement, verticalAlignment) { NoriaRowScope(currentComposer, this).content() }

@Composable
private fun ContextColumn(modifier: Modifier, verticalArrangement: Arrangement.Vertical, horizontalAlignment: Alignment.Horizontal,
                          content: NoriaColumnScope.() -> Unit) =
  Column(modifier, verticalArrangement, horizontalAlignment) { NoriaColumnScope(currentComposer, this).content() }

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

/**
 * A Column whose content's context is also its scope. [handleKeyEvents]: its children's keys go to the lists of the
 * focus target around, which its focus target does already (see noria.ui.components.keyHandlers).
 */
@kotlin.internal.LowPriorityInOverloadResolution
fun NoriaContext.Column(
  modifier: Modifier = Modifier,
  verticalArrangement: Arrangement.Vertical = Arrangement.Top,
  horizontalAlignment: Alignment.Horizontal = Alignment.Start,
  handleKeyEvents: Boolean,
  content: NoriaColumnScope.() -> Unit,
) = this.Column(modifier, verticalArrangement, horizontalAlignment, content)

/** A Column whose content's context is also its scope; [overflow]: its content may be taller than it, as Compose lets it be. */
@JvmName("overflowColumn")
@kotlin.internal.LowPriorityInOverloadResolution
fun NoriaContext.Column(
  modifier: Modifier = Modifier,
  overflow: Boolean,
  content: NoriaColumnScope.() -> Unit,
) = this.Column(modifier, Arrangement.Top, Alignment.Start, content)
