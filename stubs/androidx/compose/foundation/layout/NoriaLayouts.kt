// Stand-in for the layouts that noria called with a context or on the content scopes of layouts (such a scope is a
// context): thin adapters that run Compose's own Box, Row, BoxWithConstraints and Spacer in that context's
// composition, their content given a context that is also the layout's scope; and the parameters of the product's
// Compose: Row's `alignment`, a Box over a scope that takes the pointer input from what is under it, a Box that tracks
// hovering over all its children, a Row and a Column whose children could take its minimum constraints (here they keep
// their own), and matchParentSize given the modifier.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package androidx.compose.foundation.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import noria.NoriaBoxScope
import noria.NoriaConstraintsBoxScope
import noria.NoriaContext
import noria.NoriaRowScope
import noria.composable
import noria.noriaContext

private fun Any.scopeContext(): NoriaContext =
  this as? NoriaContext ?: error("$this is not a noria context: the scope was not made by a noria layout adapter")

@Composable
private fun RowOf(modifier: Modifier, horizontalArrangement: Arrangement.Horizontal, verticalAlignment: Alignment.Vertical, content: (RowScope) -> Unit) =
  Row(modifier, horizontalArrangement, verticalAlignment) { content(NoriaRowScope(currentComposer, this)) }

@Composable
private fun BoxOf(modifier: Modifier, contentAlignment: Alignment, propagateMinConstraints: Boolean, content: (BoxScope) -> Unit) =
  Box(modifier, contentAlignment, propagateMinConstraints) { content(NoriaBoxScope(currentComposer, this)) }

@Composable
private fun ScopeBox(modifier: Modifier, propagateMinConstraints: Boolean, content: NoriaBoxScope.() -> Unit) =
  Box(modifier, propagateMinConstraints = propagateMinConstraints) { NoriaBoxScope(currentComposer, this).content() }

@Composable
private fun SpacerOf(modifier: Modifier) = Spacer(modifier)

fun Box(
  context: NoriaContext,
  modifier: Modifier = Modifier,
  contentAlignment: Alignment = Alignment.TopStart,
  propagateMinConstraints: Boolean = false,
  content: (BoxScope) -> Unit,
) = context.composable {
  Box(modifier, contentAlignment, propagateMinConstraints) { content(NoriaBoxScope(currentComposer, this)) }
}

/** An empty box. */
fun Box(context: NoriaContext, modifier: Modifier) = context.composable { Box(modifier) }

fun Row(
  context: NoriaContext,
  modifier: Modifier = Modifier,
  horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
  verticalAlignment: Alignment.Vertical = Alignment.Top,
  content: (RowScope) -> Unit,
) = context.composable { RowOf(modifier, horizontalArrangement, verticalAlignment, content) }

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

/** A box in this box, its content's context also its scope. */
@kotlin.internal.LowPriorityInOverloadResolution
fun BoxScope.Box(modifier: Modifier = Modifier, propagateMinConstraints: Boolean = false, content: NoriaBoxScope.() -> Unit) =
  scopeContext().composable { ScopeBox(modifier, propagateMinConstraints, content) }

/** A box in this column, its content's context also its scope. */
@kotlin.internal.LowPriorityInOverloadResolution
fun ColumnScope.Box(modifier: Modifier = Modifier, propagateMinConstraints: Boolean = false, content: NoriaBoxScope.() -> Unit) =
  scopeContext().composable { ScopeBox(modifier, propagateMinConstraints, content) }

/** A box in this row; [alignment] aligns its children. */
fun RowScope.Box(
  modifier: Modifier = Modifier,
  alignment: Alignment,
  propagateMinConstraints: Boolean = false,
  content: (BoxScope) -> Unit,
) = scopeContext().composable { BoxOf(modifier, alignment, propagateMinConstraints, content) }

/** A row in this box; [alignment], when given, aligns its children vertically. */
fun BoxWithConstraintsScope.Row(
  modifier: Modifier = Modifier,
  horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
  verticalAlignment: Alignment.Vertical = Alignment.Top,
  alignment: Alignment.Vertical? = null,
  content: (RowScope) -> Unit,
) = scopeContext().composable { RowOf(modifier, horizontalArrangement, alignment ?: verticalAlignment, content) }

/** A row in this row; [alignment] aligns its children vertically. */
fun RowScope.Row(
  modifier: Modifier = Modifier,
  horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
  alignment: Alignment.Vertical,
  content: (RowScope) -> Unit,
) = scopeContext().composable { RowOf(modifier, horizontalArrangement, alignment, content) }

@kotlin.internal.LowPriorityInOverloadResolution
fun RowScope.Spacer(modifier: Modifier) = scopeContext().composable { SpacerOf(modifier) }

/** A box over [scope]'s content; with [interceptInputs] the pointer events over it do not reach what is under it. */
fun Box(scope: BoxScope, modifier: Modifier, interceptInputs: Boolean, content: @Composable NoriaContext.() -> Unit) =
  (scope as NoriaContext).composable {
    val intercept = if (!interceptInputs) Modifier else Modifier.pointerInput(Unit) {
      awaitPointerEventScope { while (true) awaitPointerEvent(PointerEventPass.Initial).changes.forEach { it.consume() } }
    }
    Box(modifier.then(intercept)) { noriaContext().content() }
  }

fun BoxScope.matchParentSize(modifier: Modifier): Modifier = with(this) { modifier.matchParentSize() }

/** A box; its children report hovering whether or not [shouldHandleMouseOverRecursively] (Compose always does). */
@Suppress("UNUSED_PARAMETER")
@Composable
fun Box(modifier: Modifier, shouldHandleMouseOverRecursively: Boolean, content: @Composable BoxScope.() -> Unit) =
  Box(modifier, content = content)

/**
 * propagateMinConstraints is ignored here, so the children keep their own minimum constraints.
 * That matches Compose's own Row, which takes no such parameter.
 */
@Suppress("UNUSED_PARAMETER")
fun NoriaContext.Row(modifier: Modifier, propagateMinConstraints: Boolean, content: @Composable RowScope.() -> Unit) =
  composable { Row(modifier, content = content) }

/** Column of the product's Compose, whose children could take its minimum constraints: here they keep their own. */
@Composable
fun Column(
  modifier: Modifier = Modifier,
  propagateMinConstraints: Boolean,
  content: @Composable ColumnScope.() -> Unit,
) = Column(modifier, content = content)
