// Stand-in for fleet.themes' built-in theme descriptors: the ids of the dark and light themes.
package fleet.themes

import fleet.dock.api.ThemeId

/** A theme the product ships, by its [id]. */
class ThemeDescriptor(val id: ThemeId)

val THEME_DEFAULT_DARK: ThemeDescriptor = ThemeDescriptor(ThemeId(DefaultTheme.id))

val THEME_DEFAULT_LIGHT: ThemeDescriptor = ThemeDescriptor(ThemeId(LightTheme.id))
