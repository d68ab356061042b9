package fleet.frontend.ui.gotoPanel

import androidx.compose.runtime.Composable
import fleet.frontend.ui.FrontendUiPlugin
import fleet.kernel.plugins.findPluginScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import noria.NoriaContext
import noria.ReadScope
import noria.StateCell
import noria.model.ActionContext
import noria.model.Trigger
import noria.ui.components.FocusTargetScope
import noria.ui.components.list.ListActions
import noria.ui.components.list.ListModel

/**
 * Find with AI: a search of the folder by meaning, through the AI assistant's embeddings index. Its tab shows only with
 * `FeatureFlags.embeddingSearch`; this build has no index, so the tab says so.
 */
class FindInEmbeddingsProvider : GotoProvider<String> {
  /**
   * Emits the query itself as the only result, so the tab renders once per query and shows its
   * hint.
   */
  override suspend fun search(queryText: String, options: Map<GotoProviderSearchOption, Boolean>, limit: Int): Flow<String> =
    flowOf(queryText)

  @Composable
  override fun FocusTargetScope.resultContent(result: String,
                                              options: Map<GotoProviderSearchOption, StateCell<Boolean>>,
                                              onRenderLastItem: (ListModel<*>, ListActions<*>) -> Unit) {
    // Shown for every result, whatever the query text is.
    gotoPanelHintLabel("Search with AI needs the AI assistant's index of the folder, which this build does not have")
  }

  companion object {
    val findFactory: GotoProviderFactory<String> = object : GotoProviderFactory<String> {
      override val name: String get() = "Find with AI"
      override val trigger: Trigger get() = GotoPanelActionIds.FindInEmbeddings
      // Any text selected in the editor becomes the first query.
      override val useSelectionForInitialQuery: Boolean get() = true
      override val reuseQueryFromOtherProviders: Boolean get() = true
      override val ReadScope.placeholderText: String get() = "Describe what to find"

      @Composable
      override fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<String> = FindInEmbeddingsProvider()
    }
  }
}

/** Shows the Find with AI tab in the open go-to panels, keeping their query. */
internal fun switchToFindInEmbeddings() {
  // Returns quietly when no factory is registered under this id.
  val factory = getFactory(InternalFeatureProviderIDs.findInEmbeddings) ?: return
  findPluginScope(FrontendUiPlugin).changeAsync {
    // Each panel's scopes are replaced by just this factory. The query carries over because
    // reuseQueryFromOtherProviders is true.
    for (panel in GotoPanel.all()) panel[GotoPanel.scopesAttr] = listOf(factory)
  }
}
