/*
 * Builds the Goto panel's body inside a column by wrapping one GotoDialogContent in a Resizable
 * container. The current provider's resizableVertically flag picks the layout. If it is set, the
 * Start, End and Bottom edges can be dragged, writing straight into sizeCell. If not, only Start
 * and End can be dragged, through a lens over sizeCell.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.Edge
import fleet.compose.theme.layout.GrowAxis
import fleet.compose.theme.layout.ProposedSize
import fleet.compose.theme.layout.Resizable
import fleet.kernel.plugins.PluginScope
import fleet.util.AtomicRef
import fleet.util.EnumSet
import noria.Cell
import noria.NoriaContext
import noria.StateCell
import noria.lens
import noria.model.components.TextInputData

/**
 * Acts as a column content lambda. It holds every value the dialog and its sizing need, so each
 * call to invoke rebuilds the UI from the same inputs.
 */
internal class GotoPanelContent(
  private val gotoPanel: GotoPanel,
  private val activeScope: GotoProviderFactory<*>?,
  private val currentProvider: GotoProvider<Any>,
  private val results: Cell<Any?>,
  private val baseProviders: List<GotoProviderFactory<*>>,
  private val pluginScope: PluginScope,
  private val exportType: GotoProvider.ExportType,
  private val actionContextCollectorRef: AtomicRef<ActionContextCollector?>,
  private val optionsState: Map<GotoProviderSearchOption, StateCell<Boolean>>,
  private val searching: StateCell<Boolean>,
  private val pagesState: StateCell<Int>,
  private val query: String,
  private val textInputState: StateCell<TextInputData>,
  private val defaultFocusRequester: FocusRequester,
  private val minWidth: Dp,
  private val minHeight: Dp,
  private val sizeCell: StateCell<ProposedSize>,
  private val maxHeightForUnresizedContent: Dp,
) : (ColumnScope) -> Unit {
  override fun invoke(columnScope: ColumnScope) {
    // Resizable and lens need a NoriaContext receiver, so the cast throws ClassCastException if
    // the column scope passed in is not one.
    with(columnScope as NoriaContext) {
      // Built once before the branch so both layouts wrap the same content. It receives fourteen
      // of the constructor values; minWidth, minHeight, sizeCell and maxHeightForUnresizedContent
      // stay here for sizing.
      val dialogContent = GotoDialogContent(gotoPanel,
                                            activeScope,
                                            currentProvider,
                                            results,
                                            baseProviders,
                                            pluginScope,
                                            exportType,
                                            actionContextCollectorRef,
                                            optionsState,
                                            searching,
                                            pagesState,
                                            query,
                                            textInputState,
                                            defaultFocusRequester)

      // Both branches apply the same sizeIn minimum and grow only along the horizontal axis.
      if (currentProvider.resizableVertically) {
        // The content closure also gets sizeCell and maxHeightForUnresizedContent, so it can read
        // the current size while laying out.
        Resizable(modifier = Modifier.sizeIn(minWidth, minHeight),
                  size = sizeCell,
                  resizable = EnumSet.of(Edge.Start, Edge.End, Edge.Bottom),
                  growAxis = EnumSet.of(GrowAxis.HORIZONTAL),
                  content = GotoPanelGoToPanelClosure2x1x3x2x1(sizeCell, dialogContent, maxHeightForUnresizedContent))
      }
      else {
        // Providers that can't be resized vertically only let the width change.
        val horizontalSizeCell = lens(sizeCell,
                                      getter = HorizontalSizeGetter,
                                      setter = HorizontalSizeSetter)
        // Drags here write through the lens into sizeCell, since no Bottom edge is offered.
        Resizable(modifier = Modifier.sizeIn(minWidth, minHeight),
                  size = horizontalSizeCell,
                  resizable = EnumSet.of(Edge.Start, Edge.End),
                  growAxis = EnumSet.of(GrowAxis.HORIZONTAL),
                  content = HorizontalResizeContent(dialogContent))
      }
    }
  }
}
