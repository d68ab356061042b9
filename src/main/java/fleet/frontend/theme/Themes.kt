package fleet.frontend.theme

import fleet.dock.api.ThemeId
import fleet.themes.DefaultTheme
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import noria.model.Theme

/** The theme the user selected, with the time of the selection. */
val selectedThemeState: StateFlow<Pair<ThemeId, Long>> = MutableStateFlow(ThemeId(DefaultTheme.id) to 0L)

/** The theme of [themeId]: the default theme is the only one this build has. */
suspend fun reloadTheme(themeId: ThemeId, defaultTheme: DefaultTheme): Theme? = defaultTheme.takeIf { it.id == themeId.id }
