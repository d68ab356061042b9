/*
 * Picks the transition used when the tab's close button Wrapper changes. When exists differs
 * between the initial and target states, the new content fades in and expands from the start edge
 * while the old fades out and shrinks. Any other change uses NoneContentTransform.
 */
package fleet.frontend.ui.tabs

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.with
import androidx.compose.ui.Alignment

import noria.NoriaContext

internal object ViewTypeTabsViewWithDynamicCloseButtonClosure2x1x1x1 : Function1<AnimatedContentTransitionScope<Wrapper<@androidx.compose.runtime.Composable NoriaContext.() -> Unit>>, ContentTransform> {
  override public fun invoke(transition: AnimatedContentTransitionScope<Wrapper<@androidx.compose.runtime.Composable NoriaContext.() -> Unit>>): ContentTransform {
    // animate only when the button appears or disappears
    return if (transition.targetState.exists != transition.initialState.exists)
        // Every part uses dynamicCloseButtonAnimationSpec. Clip is false for both enter and exit,
        // so content is not clipped while its width animates. using(null) sets no SizeTransform.
        transition.run { (fadeIn(dynamicCloseButtonAnimationSpec()) + expandHorizontally(dynamicCloseButtonAnimationSpec(), Alignment.Start, false)).with(fadeOut(dynamicCloseButtonAnimationSpec()) + shrinkHorizontally(dynamicCloseButtonAnimationSpec(), Alignment.Start, false)).using(null) }
    else {
      NoneContentTransform
    }
  }
}
