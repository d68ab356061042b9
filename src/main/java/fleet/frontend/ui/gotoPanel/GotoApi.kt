package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.LayoutCoordinates
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.common.places.PlacesCollectionEntity
import fleet.compose.theme.TestDataKey
import fleet.kernel.plugins.ContributionScope
import kotlinx.coroutines.flow.Flow
import noria.NoriaContext
import noria.ReadScope
import noria.StateCell
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.ThemeKey
import noria.model.Trigger
import noria.ui.components.FocusTargetScope
import noria.ui.components.list.ListActions
import noria.ui.components.list.ListModel
import java.util.concurrent.ConcurrentHashMap

/** Makes the provider of one tab (scope) of the goto panel. */
interface GotoProviderFactory<R> {
  val name: String
  val plaqueText: String? get() = null
  val trigger: Trigger? get() = null
  val useSelectionForInitialQuery: Boolean get() = true
  val reuseQueryFromOtherProviders: Boolean get() = false
  val ReadScope.placeholderText: String get() = ""
  fun ReadScope.queryHint(): String? = null
  val childScopes: List<ID> get() = emptyList()

  @Composable
  fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<R>

  /**
   * toString gives the bare id, so an ID reads as the string it was made from.
   */
  data class ID(val id: String) {
    override fun toString(): String = id
  }
}

/** Searches for a query and draws the result of its search. */
interface GotoProvider<R> {
  /**
   * [limit] caps the rows. Go to File counts its recent files within it and fills the rest with
   * workspace files.
   */
  suspend fun search(queryText: String, options: Map<GotoProviderSearchOption, Boolean>, limit: Int): Flow<R>

  val reactive: Boolean get() = false
  val options: List<GotoProviderSearchOption> get() = emptyList()
  val showQuery: Boolean get() = true
  val showTogglePreview: Boolean get() = false
  val multilineInput: Boolean get() = false
  val resizableVertically: Boolean get() = false
  val initialQuery: String? get() = null

  /** Whether the result can open in a tab (Open in Tab). */
  val exportType: ExportType get() = ExportType.NO

  /** Values besides the query and options that restart the search when they change. */
  fun ReadScope.dependencies(): Array<Any?> = emptyArray()

  @Composable
  fun FocusTargetScope.resultContent(result: R,
                                     options: Map<GotoProviderSearchOption, StateCell<Boolean>>,
                                     onRenderLastItem: (ListModel<*>, ListActions<*>) -> Unit)

  /** Drawn at the end of the tab strip; the scope is also a NoriaContext. */
  fun RowScope.headerSuffixContent(result: R?) {}

  /** Drawn under the query field; the scope is also a NoriaContext. */
  fun ColumnScope.querySectionExtensionContent(options: Map<GotoProviderSearchOption, Boolean>) {}

  /** The places collection that Open in Tab shows for [result]. */
  fun asPlacesCollection(result: R): GotoPlacesCollection = error("${this::class.simpleName} does not export its results")

  enum class ExportType { NO, DISABLED, YES }
}

/** What Open in Tab shows: a places collection entity, grouped by file or not. */
class GotoPlacesCollection(val placesCollection: PlacesCollectionEntity, val allowGrouping: Boolean)

/** A toggle next to the query field (case sensitivity, regex...). */
data class GotoProviderSearchOption(val id: String,
                                    val icon: ThemeKey<String>,
                                    val tooltipText: String,
                                    val defaultValue: Boolean = false)

/**
 * Factories are keyed by id, and registering again under the same id replaces the earlier factory.
 * The map is concurrent, so registration and lookup may run on different threads.
 */
private val gotoProviderFactories = ConcurrentHashMap<GotoProviderFactory.ID, GotoProviderFactory<*>>()

/** Registers [factory] under [id]; its providers are made with this plugin's scope. */
fun ContributionScope.gotoProviderFactory(id: GotoProviderFactory.ID, factory: GotoProviderFactory<*>) {
  /**
   * The factory is stored wrapped together with the contributing plugin's scope, not as given.
   */
  gotoProviderFactories[id] = GotoApiGotoProviderFactoryClosure1x1(factory, contributorScope)
}

/**
 * Returns null while nothing is registered under [id]. The goto actions hide themselves then.
 */
fun getFactory(id: GotoProviderFactory.ID): GotoProviderFactory<*>? = gotoProviderFactories[id]

object BaseProviderIDs {
  val gotoEverywhere: GotoProviderFactory.ID = GotoProviderFactory.ID("go-to-everywhere")
  val gotoAction: GotoProviderFactory.ID = GotoProviderFactory.ID("go-to-action")
  val gotoTool: GotoProviderFactory.ID = GotoProviderFactory.ID("go-to-tool")
  val findInPath: GotoProviderFactory.ID = GotoProviderFactory.ID("find-in-path")
  val gotoFile: GotoProviderFactory.ID = GotoProviderFactory.ID("go-to-file")
  val switcher: GotoProviderFactory.ID = GotoProviderFactory.ID("switcher")
}

object InternalFeatureProviderIDs {
  val findInEmbeddings: GotoProviderFactory.ID = GotoProviderFactory.ID("find-in-embeddings")
}

enum class GotoActionIds {
  NextTab,
  PrevTab,
  TogglePreview,
  OpenInTab,
  OpenInSplit,
  NoopWrapLine,
  InsertNewline;

  /**
   * The id is the constant's name after "goto-panel.", e.g. NextTab gives "goto-panel.NextTab".
   */
  val id: ActionId = ActionId("goto-panel.$name")
}

object GotoPanelTestKeys {
  val resultsFocusRef: TestDataKey<Any?> = TestDataKey("goto-panel/results-focus-ref")
  val result: TestDataKey<Any?> = TestDataKey("goto-panel/result")
  val layoutCoordinates: TestDataKey<LayoutCoordinates> = TestDataKey("goto-panel/layout-coordinates")
}

/** How the goto panel shows its preview; one per front end, kept across panels. */
data class GotoPanelViewState(override val eid: EID) : Entity {
  val isPreviewHidden: Boolean by isPreviewHiddenAttr
  val isPreviewHorizontal: Boolean by isPreviewHorizontalAttr
  val splitRatioVertical: Float by splitRatioVerticalAttr
  val splitRatioHorizontal: Float by splitRatioHorizontalAttr

  companion object : EntityType<GotoPanelViewState>(GotoPanelViewState::class, ::GotoPanelViewState) {
    /**
     * All four attributes are required, so an entity must be created with every one of them set.
     */
    val isPreviewHiddenAttr = requiredTransient<Boolean>("isPreviewHidden")
    val isPreviewHorizontalAttr = requiredTransient<Boolean>("isPreviewHorizontal")
    val splitRatioVerticalAttr = requiredTransient<Float>("splitRatioVertical")
    val splitRatioHorizontalAttr = requiredTransient<Float>("splitRatioHorizontal")
  }
}
