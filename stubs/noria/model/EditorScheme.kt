// Stand-in for noria.model's editor colour scheme: the text-attribute keys of the kinds of code.
package noria.model

import androidx.compose.ui.graphics.Color
import fleet.compose.theme.text.TextAttributes

object EditorScheme {
  val text: ThemeKey<TextAttributes> = ThemeKey("editor.text", TextAttributes(foregroundColor = Color(0xFFBCBEC4)))
  val comment: ThemeKey<TextAttributes> = ThemeKey("editor.comment", TextAttributes(foregroundColor = Color(0xFF7A7E85), italic = true))
  val keyword: ThemeKey<TextAttributes> = ThemeKey("editor.keyword", TextAttributes(foregroundColor = Color(0xFFCF8E6D)))
  val string: ThemeKey<TextAttributes> = ThemeKey("editor.string", TextAttributes(foregroundColor = Color(0xFF6AAB73)))
  val number: ThemeKey<TextAttributes> = ThemeKey("editor.number", TextAttributes(foregroundColor = Color(0xFF2AACB8)))
  val searchResult: ThemeKey<TextAttributes> =
    ThemeKey("editor.searchResult", TextAttributes(backgroundColor = Color(0xFF2D543F), scrollbarMarkColor = Color(0xFF6AAB73)))
  val error: ThemeKey<TextAttributes> =
    ThemeKey("editor.error", TextAttributes(decoration = fleet.compose.theme.text.TextDecoration(color = Color(0xFFF75464)),
                                            scrollbarMarkColor = Color(0xFFF75464)))
}

val editorScheme: EditorScheme get() = EditorScheme
