package fleet.frontend.ui.gotoPanel

import fleet.common.settings.changeLocal

import kotlinx.coroutines.CoroutineScope

/**
 * Flips the local showShortcuts setting by writing the negation of the value captured in old.
 */
internal class GotoPanelGoToPanelDialogContentClosure2x1x3x2x1x2x1x1x2x1x2x1x1(private val old: Boolean) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    changeLocal(showShortcuts, !old)
  }
}
