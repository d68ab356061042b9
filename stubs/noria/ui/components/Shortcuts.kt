// Stand-in for noria.ui.components' shortcut labels: the text of the key stroke that starts a trigger.
package noria.ui.components

import androidx.compose.foundation.text.BasicText
import androidx.compose.ui.graphics.Color
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.components.textStyle
import fleet.compose.theme.keys.TextStyleKeys
import noria.NoriaContext
import noria.composable
import noria.model.Keymap
import noria.model.Trigger

/** The text of the first key stroke of [trigger] in the keymap; null when none starts it. */
fun triggerToShortcut(trigger: Trigger): String? = Keymap.Default.keyStrokes(trigger).firstOrNull()?.presentableText()

/** The shortcut of [trigger] in [color]; nothing when no key stroke starts it. */
fun NoriaContext.shortcutLabel(trigger: Trigger, color: Color) {
  val text = triggerToShortcut(trigger) ?: return
  val style = getCurrent(LocalTheme)[TextStyleKeys.default].textStyle(color)
  composable { BasicText(text, style = style, maxLines = 1) }
}
