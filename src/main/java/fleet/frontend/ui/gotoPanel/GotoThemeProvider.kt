/*
 * Backs a go-to panel that lists color themes, previews each theme as the selection moves, and
 * puts back the starting theme on cancel. The companion factory reads the current theme setting
 * once and hands it to the provider as the fallback. Search splits every theme entity into the
 * default group and the rest, sorts each group by id, adds an edit action, and emits one result.
 * Selection changes, confirm and cancel all switch themes through process, which launches a saga.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jetbrains.rhizomedb.entityOnNonUniqueAttribute
import fleet.dock.api.ThemeId
import fleet.frontend.FleetFrontendSettingsKeys
import fleet.frontend.localPluginScope
import fleet.frontend.settings.queryFrontendSettings
import fleet.frontend.theme.SYNC_WITH_OS
import fleet.frontend.theme.ThemeEntity
import fleet.frontend.theme.switchToTheme
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.themes.THEME_DEFAULT_DARK
import fleet.themes.THEME_DEFAULT_LIGHT
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import noria.NoriaContext
import noria.ReadScope
import noria.model.ActionContext
import noria.model.FleetActionIds
import noria.model.Trigger
import noria.model.performAction
import noria.ui.components.list.ListViewOptions

/**
 * initialValue is the theme applied again when the edit action is highlighted or chosen, or when
 * the panel is cancelled.
 */
class GotoThemeProvider(val pluginScope: PluginScope, private val initialValue: ThemeId) : GotoProviderWithSeparatedGroups<GotoThemeItem>() {

  companion object : GotoProviderFactory<GotoProviderWithSeparatedGroupsResult<GotoThemeItem>> {
    val ID = GotoProviderFactory.ID("go-to-theme")

    override val plaqueText: String = "Theme"
    override val name: String = "Color Theme…"

    override val trigger: Trigger get() = FleetActionIds.ShowGotoThemePanel.id
    override val useSelectionForInitialQuery: Boolean = false

    override val ReadScope.placeholderText: String
      get() = "Select color theme"

    @Composable
    override fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<GotoProviderWithSeparatedGroupsResult<GotoThemeItem>> {
      val pluginScope = localPluginScope.current
      // Theme that was active when the panel opened; restored on cancel
      val initial = remember(Unit) {
        // With remember(Unit) the setting is read only once for this composition. Previews rewrite
        // the theme setting, so reading it again later would lose the theme that needs to be
        // restored.
        ThemeId(
          queryFrontendSettings(FleetFrontendSettingsKeys.theme),
        )
      }
      return GotoThemeProvider(pluginScope, initial)
    }
  }

  override fun groupTitle(item: GotoThemeItem): String? {
    return when (item) {
      is GotoThemeItem.Theme -> if (item.isDefaultTheme) null else "Custom themes"
      GotoThemeItem.EditThemeAction -> null
    }
  }

  override fun NoriaContext.listViewOptions(): ListViewOptions =
    gotoPanelListViewOptions.copy(
      enableLoadingBar = true
    )

  override suspend fun onListSelectionChange(selectedItem: GotoThemeItem) {
    when (selectedItem) {
      is GotoThemeItem.Theme -> process(selectedItem.id)
      // Highlighting the edit action reverts the preview, so the list stops showing the last theme
      // that was highlighted.
      GotoThemeItem.EditThemeAction -> process(initialValue)
    }
  }

  override fun onConfirm(actionContext: ActionContext, confirmedItem: GotoThemeItem): Boolean {
    when (confirmedItem) {
      is GotoThemeItem.Theme -> process(confirmedItem.id)
      // Inside one saga, the switch back to the starting theme runs before the edit-theme action
      // is performed.
      GotoThemeItem.EditThemeAction -> pluginScope.saga {
        switchToTheme(initialValue)
        performAction(actionContext, FleetActionIds.EditColorTheme.id)
      }
    }
    return true
  }

  override fun onCancel(actionContext: ActionContext) = process(initialValue)

  override fun emptyText(): String = "No themes found"

  override fun itemName(item: GotoThemeItem): String =
    when (item) {
      is GotoThemeItem.Theme -> {
        (entityOnNonUniqueAttribute(ThemeEntity.themeIdAttr, item.id) as ThemeEntity?)?.name ?: item.id.id
      }
      GotoThemeItem.EditThemeAction -> "Edit Color Theme…"
    }

  override suspend fun search(queryText: String, options: Map<GotoProviderSearchOption, Boolean>, limit: Int): Flow<GotoProviderWithSeparatedGroupsResult<GotoThemeItem>> {
    val allThemes = ThemeEntity.all()
    // The OS-synced theme and the built-in light and dark themes count as default themes
    val (defaultThemes, otherThemes) = allThemes.partition {
      it.themeId == SYNC_WITH_OS || it.themeId == THEME_DEFAULT_DARK.id || it.themeId == THEME_DEFAULT_LIGHT.id
    }
    val defaultThemesIds = defaultThemes
      .sortedBy { it.themeId.id }.map { GotoThemeItem.Theme(it.themeId, isDefaultTheme = true) }
    val otherThemesIds = otherThemes
      .sortedBy { it.themeId.id }.map { GotoThemeItem.Theme(it.themeId, isDefaultTheme = false) }
    val actions = listOf(GotoThemeItem.EditThemeAction)
    // The lists are built before the flow starts, and the flow emits exactly one result.
    return flow {
      emit(searchThemes(defaultThemesIds, otherThemesIds, actions, queryText))
    }
  }

  /**
   * process returns as soon as the saga is launched. Each call starts its own switch, so rapid
   * selection changes launch one saga per change.
   */
  fun process(selectedItem: ThemeId) {
    pluginScope.saga {
      switchToTheme(selectedItem)
    }
  }
}
