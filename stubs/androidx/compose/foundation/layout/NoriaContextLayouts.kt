// Stand-in for the Row and Column that lowered code calls on a context: Compose's own, run in that context's
// composition, the content's context also the layout's scope. Low priority: in composable code Compose's own win.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.compose.foundation.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
