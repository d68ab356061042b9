/*
 * Picks the style for each caret in an editor by checking three cases in order. An open file
 * template chooser mutes every caret. The main caret follows the blink, pulse and smooth settings.
 * Any other caret takes its user's colour and may show a name label.
 */
package fleet.frontend.ui.editor

import fleet.common.document.EditorEntity
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.keys.textAttrs
import fleet.frontend.editor.UserCaretMetaKey
import fleet.frontend.editor.isBusy
import fleet.frontend.editor.transformCaretStyle
import fleet.frontend.template.getFileTemplateChooser
import fleet.frontend.ui.icons.userColor

import andel.editor.MultiCaret
import andel.text.Text
import andel.text.textLineAtOffset

import noria.NoriaContext
import noria.memo
import noria.model.Theme
import noria.model.editorScheme
import noria.ui.components.editor.CaretRenderer
import noria.ui.components.editor.CaretStyle

import kotlin.math.abs

internal class EditorEntityViewEditorDataClosure6(
  private val dbEditor: EditorEntity,
  private val theme: Theme,
  private val caretRenderer: CaretRenderer,
  private val mainCaret: MultiCaret,
  private val isCaretBlinkEnabled: Boolean,
  private val caretPulseEnabled: Boolean,
  private val isSmoothCaretEnabled: Boolean,
  private val text: Text,
) : (NoriaContext, MultiCaret, Boolean) -> CaretStyle {
  override fun invoke(scope: NoriaContext, multiCaret: MultiCaret, active: Boolean): CaretStyle {
    with(scope) {

      val templateChooser = memo {
        getFileTemplateChooser(dbEditor)
      }
      return if (templateChooser != null) {
        // Every caret gets this one style while a chooser exists. It has no blink, pulse, smooth
        // motion or name, and uses the comment colour, or textTertiary when that colour is
        // missing.
        CaretStyle(
          color = theme.textAttrs(editorScheme.comment).foregroundColor
            ?: theme[ThemeKeys.textTertiary], blinks = false, pulse = false, smooth = false, name = null, caretRenderer = caretRenderer,
        )
      }
      else {
        // Blinking needs both the setting and an active editor, and pulsing needs both the setting
        // and a busy editor. transformCaretStyle then adjusts the style for dbEditor.
        if (multiCaret == mainCaret) {
          memo {
            CaretStyle(
              color = theme[ThemeKeys.editorCaretBackground], blinks = isCaretBlinkEnabled && active, pulse = caretPulseEnabled && dbEditor.isBusy,
              smooth = isSmoothCaretEnabled, name = null, caretRenderer = caretRenderer,
            ).transformCaretStyle(dbEditor)
          }
        }
        else {
          // Without a UserCaretMetaKey entry, the caret uses the normal caret colour and has no
          // name.
          val user = multiCaret.meta[UserCaretMetaKey]
          val currentCaretLine = text.view().textLineAtOffset(multiCaret.primaryCaret.offset.toInt())
          val mainCaretLine = text.view().textLineAtOffset(mainCaret.primaryCaret.offset.toInt())
          // the name label sits on the line above the caret; hide it when that is next to the main caret
          val name: String? = if (active && abs((currentCaretLine.lineNumber - 1) - mainCaretLine.lineNumber) <= 1) {
            null
          }
          else {
            user?.username
          }
          CaretStyle(
            color = user?.let { scope.userColor(user) } ?: theme[ThemeKeys.editorCaretBackground], blinks = false, pulse = false, smooth = isSmoothCaretEnabled, name = name, caretRenderer = caretRenderer,
          )
        }
      }
    }
  }
}
