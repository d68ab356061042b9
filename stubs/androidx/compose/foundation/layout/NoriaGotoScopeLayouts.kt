// Stand-in for the Box and Spacer that noria called on the content scopes of layouts (the goto panel's frame, header
// and query field): such a scope is a context, so they run Compose's own in that context's composition.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package androidx.compose.foundation.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import noria.NoriaBoxScope
import noria.NoriaContext
import noria.composable

private fun Any.scopeContext(): NoriaContext =
  this as? NoriaContext ?: error("$this is not a noria context: the scope was not made by a noria layout adapter")

@Composable
private fun ScopeBox(modifier: Modifier, propagateMinConstraints: Boolean, content: NoriaBoxScope.() -> Unit) =
  Box(modifier, propagateMinConstraints = propagateMinConstraints) { NoriaBoxScope(currentComposer, this).content() }

@Composable
private fun ScopeSpacer(modifier: Modifier) = Spacer(modifier)

/** A box in this box, its content's context also its scope. */
@kotlin.internal.LowPriorityInOverloadResolution
fun BoxScope.Box(modifier: Modifier = Modifier, propagateMinConstraints: Boolean = false, content: NoriaBoxScope.() -> Unit) =
  scopeContext().composable { ScopeBox(modifier, propagateMinConstraints, content) }

/** A box in this column, its content's context also its scope. */
@kotlin.internal.LowPriorityInOverloadResolution
fun ColumnScope.Box(modifier: Modifier = Modifier, propagateMinConstraints: Boolean = false, content: NoriaBoxScope.() -> Unit) =
  scopeContext().composable { ScopeBox(modifier, propagateMinConstraints, content) }

@kotlin.internal.LowPriorityInOverloadResolution
fun RowScope.Spacer(modifier: Modifier) = scopeContext().composable { ScopeSpacer(modifier) }
