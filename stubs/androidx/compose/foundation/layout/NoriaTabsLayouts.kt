// Stand-in for the layouts that noria called on contexts and scopes, as the tab headers use them: thin adapters
// that run Compose's own Row, Box, BoxWithConstraints and Spacer in that context's composition, their content given
// a context that is also the layout's scope; and Row's `alignment` of the product's Compose.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package androidx.compose.foundation.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import noria.NoriaBoxScope
import noria.NoriaConstraintsBoxScope
import noria.NoriaContext
import noria.NoriaRowScope
import noria.composable

private fun Any.context(): NoriaContext =
  this as? NoriaContext ?: error("$this is not a noria context: the scope was not made by a noria layout adapter")

@Composable
private fun RowOf(modifier: Modifier, horizontalArrangement: Arrangement.Horizontal, verticalAlignment: Alignment.Vertical, content: (RowScope) -> Unit) =
  Row(modifier, horizontalArrangement, verticalAlignment) { content(NoriaRowScope(currentComposer, this)) }

@Composable
private fun BoxOf(modifier: Modifier, contentAlignment: Alignment, propagateMinConstraints: Boolean, content: (BoxScope) -> Unit) =
  Box(modifier, contentAlignment, propagateMinConstraints) { content(NoriaBoxScope(currentComposer, this)) }

@Composable
private fun SpacerOf(modifier: Modifier) = Spacer(modifier)

fun Row(
  context: NoriaContext,
  modifier: Modifier = Modifier,
  horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
  verticalAlignment: Alignment.Vertical = Alignment.Top,
  content: (RowScope) -> Unit,
) = context.composable { RowOf(modifier, horizontalArrangement, verticalAlignment, content) }

/** A row in this box; [alignment], when given, aligns its children vertically. */
fun BoxWithConstraintsScope.Row(
  modifier: Modifier = Modifier,
  horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
  verticalAlignment: Alignment.Vertical = Alignment.Top,
  alignment: Alignment.Vertical? = null,
  content: (RowScope) -> Unit,
) = context().composable { RowOf(modifier, horizontalArrangement, alignment ?: verticalAlignment, content) }

/** A row in this row; [alignment] aligns its children vertically. */
fun RowScope.Row(
  modifier: Modifier = Modifier,
  horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
  alignment: Alignment.Vertical,
  content: (RowScope) -> Unit,
) = context().composable { RowOf(modifier, horizontalArrangement, alignment, content) }

/** A box in this row; [alignment] aligns its children. */
fun RowScope.Box(
  modifier: Modifier = Modifier,
  alignment: Alignment,
  propagateMinConstraints: Boolean = false,
  content: (BoxScope) -> Unit,
) = context().composable { BoxOf(modifier, alignment, propagateMinConstraints, content) }

@Composable
private fun BoxWithConstraintsOf(modifier: Modifier, contentAlignment: Alignment, propagateMinConstraints: Boolean, content: (BoxWithConstraintsScope) -> Unit) =
  BoxWithConstraints(modifier, contentAlignment, propagateMinConstraints) { content(NoriaConstraintsBoxScope(currentComposer, this)) }

@kotlin.internal.LowPriorityInOverloadResolution
fun NoriaContext.BoxWithConstraints(
  modifier: Modifier = Modifier,
  contentAlignment: Alignment = Alignment.TopStart,
  propagateMinConstraints: Boolean = false,
  content: (BoxWithConstraintsScope) -> Unit,
) = composable { BoxWithConstraintsOf(modifier, contentAlignment, propagateMinConstraints, content) }

fun NoriaContext.Spacer(modifier: Modifier) = composable { SpacerOf(modifier) }
