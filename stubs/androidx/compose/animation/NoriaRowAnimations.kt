// Stand-in for the animated visibility that lowered code calls in a row with a plain content closure: Compose's own,
// its content given a context that is also the AnimatedVisibilityScope.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.compose.animation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import noria.NoriaAnimatedVisibilityScope

@kotlin.internal.LowPriorityInOverloadResolution
@Composable
fun RowScope.AnimatedVisibility(visible: Boolean, modifier: Modifier = Modifier, content: (AnimatedVisibilityScope) -> Unit) =
  AnimatedVisibility(visible, modifier) { content(NoriaAnimatedVisibilityScope(currentComposer, this)) }
