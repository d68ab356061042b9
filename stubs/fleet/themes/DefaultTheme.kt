// Stand-in for fleet.themes' default theme: the dark theme whose values are the keys' own defaults.
package fleet.themes

import noria.model.Theme

object DefaultTheme : Theme("dark")
