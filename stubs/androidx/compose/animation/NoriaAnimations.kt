// Stand-in for the animations lowered code calls: Crossfade and AnimatedContent on noria contexts (Compose's own, run
// in that context's composition) and AnimatedVisibility in a row with a plain content closure; their content is given
// a context, for animated content and visibility one that is also the AnimatedVisibilityScope.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package androidx.compose.animation

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import noria.NoriaAnimatedVisibilityScope
import noria.NoriaContext
import noria.composable
import noria.noriaContext

@Composable
private fun <T> CrossfadeOf(targetState: T, modifier: Modifier, animationSpec: FiniteAnimationSpec<Float>, label: String, content: (NoriaContext, T) -> Unit) =
  Crossfade(targetState, modifier, animationSpec, label) { content(noriaContext(), it) }

@Composable
private fun <S> AnimatedContentOf(
  targetState: S,
  modifier: Modifier,
  transitionSpec: AnimatedContentTransitionScope<S>.() -> ContentTransform,
  contentAlignment: Alignment,
  content: (AnimatedVisibilityScope, S) -> Unit,
) = AnimatedContent(targetState, modifier, transitionSpec, contentAlignment) { content(NoriaAnimatedVisibilityScope(currentComposer, this), it) }

@kotlin.internal.LowPriorityInOverloadResolution
fun <T> NoriaContext.Crossfade(
  targetState: T,
  modifier: Modifier = Modifier,
  animationSpec: FiniteAnimationSpec<Float> = tween(),
  label: String = "Crossfade",
  content: (NoriaContext, T) -> Unit,
) = composable { CrossfadeOf(targetState, modifier, animationSpec, label, content) }

@kotlin.internal.LowPriorityInOverloadResolution
fun <S> NoriaContext.AnimatedContent(
  targetState: S,
  modifier: Modifier = Modifier,
  transitionSpec: AnimatedContentTransitionScope<S>.() -> ContentTransform,
  contentAlignment: Alignment = Alignment.TopStart,
  content: (AnimatedVisibilityScope, S) -> Unit,
) = composable { AnimatedContentOf(targetState, modifier, transitionSpec, contentAlignment, content) }

@kotlin.internal.LowPriorityInOverloadResolution
@Composable
fun RowScope.AnimatedVisibility(visible: Boolean, modifier: Modifier = Modifier, content: (AnimatedVisibilityScope) -> Unit) =
  AnimatedVisibility(visible, modifier) { content(NoriaAnimatedVisibilityScope(currentComposer, this)) }
