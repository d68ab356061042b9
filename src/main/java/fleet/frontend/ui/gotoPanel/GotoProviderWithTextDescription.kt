/*
 * Provider for a plain-text query with no result list: the search emits the query unchanged, and
 * the result content shows a hint and handles Enter. Confirming calls confirm through
 * confirmAndClose, which closes the go-to panels only on success. A failure stores its message,
 * which then replaces the description.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.LocalPluginScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import noria.StateCell
import noria.model.ActionContext
import noria.ui.components.FocusTargetScope
import noria.ui.components.list.ListActions
import noria.ui.components.list.ListModel
import noria.ui.components.list.onConfirm

/**
 * A provider without a list: under the query it shows [descriptionText], and Enter runs [confirm] on the query; a
 * failure shows its message, a success closes the panel.
 */
abstract class GotoProviderWithTextDescription : GotoProvider<String> {
  abstract fun descriptionText(): String

  abstract fun confirm(actionContext: ActionContext, query: String): Result<String>

  override suspend fun search(queryText: String, options: Map<GotoProviderSearchOption, Boolean>, limit: Int): Flow<String> =
    flowOf(queryText)

  @Composable
  override fun FocusTargetScope.resultContent(
    result: String,
    options: Map<GotoProviderSearchOption, StateCell<Boolean>>,
    onRenderLastItem: (ListModel<*>, ListActions<*>) -> Unit,
  ) {
    val pluginScope = LocalPluginScope.current
    // Keyed on the query, so a new query clears any previous error.
    val error = remember(result) { mutableStateOf<String?>(null) }
    onConfirm { actionContext ->
      pluginScope.confirmAndClose(actionContext) {
        confirm(it, result).fold(
          onSuccess = { true },
          onFailure = { failure ->
            error.value = failure.message
            false
          },
        )
      }
      // The handler returns true whether confirm succeeded or failed.
      true
    }
    // A failure with no message leaves the value null, so the description is shown again.
    when (val message = error.value) {
      null -> gotoPanelHintLabel(descriptionText())
      else -> gotoPanelHintLabel(message, colorKey = ThemeKeys.textSecondary)
    }
  }
}
