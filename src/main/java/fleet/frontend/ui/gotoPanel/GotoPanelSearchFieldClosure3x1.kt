/*
 * Lays out the search field column. First comes the padded input box, then the provider's query
 * section extension with the current option values, then the nested content. The box content and
 * the nested content both receive the same textInput focus target. For providers with multiline
 * input, the box's context actions are overridden.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.foundation.overrideContextActions
import fleet.frontend.GotoPanelStyle
import fleet.frontend.IslandsLayoutKeys
import fleet.frontend.gotoPanelStyleKey

import noria.NoriaContext
import noria.StateCell
import noria.model.buildAction
import noria.model.components.TextInputData
import noria.ui.components.FocusTargetScope

/** Column content of the search field: the padded input box, the provider's query section extension and the nested content. */
internal class GotoPanelSearchFieldClosure3x1(
  private val provider: GotoProvider<*>,
  private val boxContent: (FocusTargetScope) -> Unit,
  private val nestedContent: (FocusTargetScope) -> Unit,
  private val textInput: FocusTargetScope,
  private val textInputState: StateCell<TextInputData>,
  private val optionsState: Map<GotoProviderSearchOption, StateCell<Boolean>>,
) : (ColumnScope) -> Unit {
  override fun invoke(scope: ColumnScope) {
    var modifier = Modifier.padding(
      top = if (IslandsLayoutKeys.gotoPanelStyleKey.current == GotoPanelStyle.Old) {
        // Only the Old panel style gets top padding, set 2dp smaller than GotoPanelPadding. Every
        // other style starts at 0dp.
        GotoPanelPadding - 2.dp
      } else {
        0.dp
      },
      start = GotoPanelPadding,
      end = GotoPanelPadding,
    )
    if (provider.multilineInput) {
      // Wrap-line is replaced by a no-op action, and Insert Newline is bound to the text input
      // state.
      modifier = modifier.overrideContextActions(
        // line wrapping is overridden with a no-op action
        buildAction(GotoActionIds.NoopWrapLine.id, "", GotoPanelSearchFieldClosure3x1x1x1),
        buildAction(GotoActionIds.InsertNewline.id, "Insert Newline", GotoPanelSearchFieldClosure3x1x1x2(textInputState)),
      )
    }
    // With propagateMinConstraints set, the box's minimum size constraints pass on to the input
    // content.
    scope.Box(modifier = modifier, propagateMinConstraints = true) { boxContent(textInput) }
    with(provider) {
      // Each search option is paired with its current Boolean, read through the scope cast to
      // NoriaContext. The extension therefore receives plain values rather than state cells.
      scope.querySectionExtensionContent(optionsState.map { it.key to (scope as NoriaContext).read(it.value) }.toMap())
    }
    nestedContent(textInput)
  }
}
