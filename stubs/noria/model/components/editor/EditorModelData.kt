// Stand-in for noria.model.components.editor: the settings domain of an editor, its markup and line-number modes.
package noria.model.components.editor

import fleet.compose.theme.text.TextAttributes
import noria.model.ThemeKey

/** The domain of the keys of an editor's settings map. */
interface EditorSettingsDomain

/** What a range of text is marked with: the theme key of the attributes it is drawn with. */
interface MarkupData {
  fun attributesKey(): ThemeKey<TextAttributes>
}

/** Markup that carries meaning rather than a look (it takes no scrollbar mark). */
interface SemanticMarkup : MarkupData

enum class RenderLineNumbers { On, Off, Relative }
