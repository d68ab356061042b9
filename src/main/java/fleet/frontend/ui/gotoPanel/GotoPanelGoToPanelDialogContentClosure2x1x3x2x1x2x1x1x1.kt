/*
 * Fills the dialog header row with the current provider's header suffix, built from the results
 * cell, followed by a GotoPanelPadding-wide spacer.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier

import noria.Cell
import noria.NoriaContext

/** Header content: the provider's header suffix followed by a padding spacer. */
internal class GotoPanelGoToPanelDialogContentClosure2x1x3x2x1x2x1x1x1(
  private val currentProvider: GotoProvider<Any>,
  private val results: Cell<Any>,
) : (RowScope) -> Unit {
  override fun invoke(scope: RowScope) {
    with(currentProvider) {
      // The row scope must also be a NoriaContext, because the results cell is read through it
      // before the provider extension receives the value.
      scope.headerSuffixContent((scope as NoriaContext).read(results))
    }
    scope.Spacer(Modifier.width(GotoPanelPadding))
  }
}
