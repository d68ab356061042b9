// Stand-in for fleet.compose.theme.keys' text-attribute access: the attributes a theme gives a key.
package fleet.compose.theme.keys

import fleet.compose.theme.text.TextAttributes
import noria.model.Theme
import noria.model.ThemeKey

fun Theme.textAttrs(key: ThemeKey<TextAttributes>): TextAttributes = this[key]

@JvmName("textAttrsOf")
fun textAttrs(theme: Theme, key: ThemeKey<TextAttributes>): TextAttributes = theme[key]
