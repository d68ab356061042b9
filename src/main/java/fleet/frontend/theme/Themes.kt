package fleet.frontend.theme

import fleet.dock.api.ThemeId
import fleet.themes.DefaultTheme
import fleet.themes.LightTheme
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import noria.model.Theme

/** The theme the user selected, with the time of the selection. */
val selectedThemeState: StateFlow<Pair<ThemeId, Long>> = MutableStateFlow(ThemeId(DefaultTheme.id) to 0L)

/** The theme of [themeId]: the default (dark) theme or the light one. */
suspend fun reloadTheme(themeId: ThemeId, defaultTheme: DefaultTheme): Theme? = listOf(defaultTheme, LightTheme).firstOrNull { it.id == themeId.id }
