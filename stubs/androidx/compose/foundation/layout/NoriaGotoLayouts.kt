// Stand-in for the product Compose fork's Column parameters that the goto panel passes on a noria context: a column
// that takes the keys of its focus target's lists (handleKeyEvents) and one whose content may overflow it.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package androidx.compose.foundation.layout

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import noria.NoriaColumnScope
import noria.NoriaContext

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
