/*
 * Small handlers for the go-to panel: two flip a preview-visibility state cell, and two constants
 * give the preview's default view state (visible, not horizontal). The other two act on results:
 * one exports the result to a tab and closes the panels, and one fires the Open in Tab action from
 * the collected action context.
 */
package fleet.frontend.ui.gotoPanel

import fleet.compose.theme.ActionContextCollector
import fleet.kernel.change
import fleet.kernel.saga
import fleet.util.AtomicRef
import noria.StateCell
import noria.model.PerformScope
import noria.model.performFirstAction
import noria.ui.events.HandlerScope

internal class GotoPanelPreviewButtonClosure1x1(private val isGotoPreviewVisibleState: StateCell<Boolean>) : (HandlerScope) -> Unit {
  override fun invoke(handlerScope: HandlerScope) {
    isGotoPreviewVisibleState.update { !it }
  }
}

internal object GotoPanelIsGotoPreviewVisibleViewStateClosure : () -> Boolean {
  override fun invoke(): Boolean = true
}

internal object GotoPanelIsGotoPreviewHorizontalViewStateClosure : () -> Boolean {
  override fun invoke(): Boolean = false
}

internal class GotoPanelTogglePreviewActionClosure1x1(private val isPreviewVisible: StateCell<Boolean>) : (PerformScope) -> Unit {
  override fun invoke(performScope: PerformScope) {
    isPreviewVisible.update { !it }
  }
}

internal class GotoPanelExportToTabActionClosure1x1(private val provider: GotoProvider<Any>, private val result: Any) : (PerformScope) -> Unit {
  override fun invoke(performScope: PerformScope) {
    performScope.saga {
      // The export runs before the change that closes the panels, in the same saga, so the panel
      // closes only after the export step returns.
      GotoPanelExportToTabActionClosure1x1x1(provider, result)(this)
      change { closeGotoPanels() }
    }
  }
}

internal class GotoPanelExportToTabSuffixClosure1x1(private val actionContextCollectorRef: AtomicRef<ActionContextCollector?>) : (HandlerScope) -> Unit {
  override fun invoke(handlerScope: HandlerScope) {
    // When there is no collector yet, or no context is collected, nothing happens.
    val actionContext = actionContextCollectorRef.value?.collectActionContext() ?: return
    performFirstAction(actionContext, listOf(GotoActionIds.OpenInTab.id))
  }
}
