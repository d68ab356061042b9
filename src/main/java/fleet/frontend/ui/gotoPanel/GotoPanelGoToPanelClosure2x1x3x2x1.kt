package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import fleet.compose.theme.layout.ProposedSize

import noria.NoriaContext
import noria.StateCell

/** Resizable inner content of the dialog. */
internal class GotoPanelGoToPanelClosure2x1x3x2x1(
  private val sizeCell: StateCell<ProposedSize>,
  private val dialogContent: (NoriaContext) -> Unit,
  private val maxHeightForUnresizedContent: Dp,
) : (BoxScope) -> Unit {
  override fun invoke(scope: BoxScope) {
    // The scope must also be a `NoriaContext`, or the cast throws. Once the proposed size has a
    // height, the content is left uncapped.
    val modifier = if ((scope as NoriaContext).read(sizeCell).height == null) {
      // while the proposed size has no height, the content height is capped
      Modifier.heightIn(max = maxHeightForUnresizedContent)
    } else {
      Modifier
    }
    // The same modifier choice is recomputed on every read of `sizeCell`.
    scope.Box(modifier = modifier) { dialogContent(this) }
  }
}
