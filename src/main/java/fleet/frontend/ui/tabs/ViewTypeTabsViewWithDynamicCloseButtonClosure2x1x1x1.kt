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
  override public fun invoke(`$this$AnimatedContent`: AnimatedContentTransitionScope<Wrapper<@androidx.compose.runtime.Composable NoriaContext.() -> Unit>>): ContentTransform {
    // animate only when the button appears or disappears
    return if (`$this$AnimatedContent`.targetState.exists != `$this$AnimatedContent`.initialState.exists)
        `$this$AnimatedContent`.run { (fadeIn(`withDynamicCloseButton$animationSpec`()) + expandHorizontally(`withDynamicCloseButton$animationSpec`(), Alignment.Start, false)).with(fadeOut(`withDynamicCloseButton$animationSpec`()) + shrinkHorizontally(`withDynamicCloseButton$animationSpec`(), Alignment.Start, false)).using(null) }
    else {
      NoneContentTransform
    }
  }
}
