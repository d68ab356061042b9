package fleet.frontend.ui.gotoPanel

import com.jetbrains.rhizomedb.entityOnNonUniqueAttribute
import fleet.dock.api.ThemeId
import fleet.frontend.actions.registeredActions
import fleet.frontend.theme.ThemeEntity
import fleet.frontend.ui.FrontendUiPlugin
import fleet.kernel.plugins.findPluginScope
import noria.model.FleetActionIds

/** A row of the color theme picker: a theme, or the action that edits the current one. */
sealed class GotoThemeItem {
  data class Theme(val id: ThemeId, val isDefaultTheme: Boolean) : GotoThemeItem()

  object EditThemeAction : GotoThemeItem()
}

/** The name the picker shows for [id]: its theme's name, else the id itself. */
internal fun themeName(id: ThemeId): String = (entityOnNonUniqueAttribute(ThemeEntity.themeIdAttr, id) as ThemeEntity?)?.name ?: id.id

/**
 * A lookup that throws counts as not registered, which leaves the edit action out.
 */
private fun editColorThemeRegistered(): Boolean =
  runCatching { findPluginScope(FrontendUiPlugin).contributionScope.registeredActions() }.getOrDefault(emptyList())
    .any { it.id == FleetActionIds.EditColorTheme.id }

/**
 * The themes (default ones first, then the others) and actions whose names match [query]; an action that no plugin
 * registered is left out.
 */
fun searchThemes(defaults: List<GotoThemeItem.Theme>,
                 others: List<GotoThemeItem.Theme>,
                 actions: List<GotoThemeItem>,
                 query: String): GotoProviderWithSeparatedGroupsResult<GotoThemeItem> {
  val matcher = GotoMatcher(query)
  // Defaults stay before the others, and each list keeps its own order.
  val themes = (defaults + others).filter { matcher.matches(themeName(it.id)) }
  // Any other action passes; the edit action passes only when registered, checked once for each
  // time it appears.
  val available = actions.filter { it != GotoThemeItem.EditThemeAction || editColorThemeRegistered() }
    .filter { matcher.matches("Edit Color Theme…") }
  // Themes come before actions.
  return GotoProviderWithSeparatedGroupsResult(query, themes + available)
}
