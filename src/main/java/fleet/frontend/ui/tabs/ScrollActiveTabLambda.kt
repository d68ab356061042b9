package fleet.frontend.ui.tabs

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize

import fleet.compose.theme.components.ScrollTarget

import noria.NoriaContext
import noria.model.components.ScrollKind
import noria.ui.core.scrollTo

internal class ScrollActiveTabLambda(
  val activeTabScrollTarget: MutableState<ScrollTarget?>,
  val thisTabsDndDroppableWrapper: NoriaContext,
  val scrollPad: Dp
) : Function1<IntSize, Unit> {
  override fun invoke(it: IntSize) {
    run {
      run {
        val target = activeTabScrollTarget.value
        thisTabsDndDroppableWrapper.apply {
          if (target != null) {
            thisTabsDndDroppableWrapper.scrollTo(target, thisTabsDndDroppableWrapper.getCurrent(LocalDensity), scrollKind = ScrollKind.Padded(scrollPad, scrollPad))
          }
        }
      }
    }
  }
}
