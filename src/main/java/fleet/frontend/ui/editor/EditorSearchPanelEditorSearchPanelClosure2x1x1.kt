/*
 * Renders the find field and, when replace is active, the replace field inside a column, each
 * styled by its own focus state. The column passed in must also be a NoriaContext, because the
 * `as` cast throws ClassCastException otherwise. Each field keeps a remembered focus flag that its
 * onFocusChanged callback updates and that picks its border, background and focus-ring colors.
 * Only the find field reads the shared hasError state, which overrides the focus colors. Both
 * fields get the same session, editor and focusTargets.
 */
package fleet.frontend.ui.editor

import noria.composable
import noria.NoriaContext
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp

import fleet.compose.theme.components.focusRing
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.editor.SearchMode
import fleet.frontend.editor.TextSearchEditor
import fleet.frontend.editor.TextSearchSessionEntity
import fleet.util.EnumSet

// Column content of the search panel: the find field and, when replace is active, the replace field.
internal class EditorSearchPanelEditorSearchPanelClosure2x1x1(
  private val availableSearchModes: EnumSet<SearchMode>,
  private val isOnlyReplace: Boolean,
  private val hasError: State<Boolean>,
  private val session: TextSearchSessionEntity,
  private val editor: State<TextSearchEditor>,
  private val focusTargets: List<FocusRequester>,
  private val isReplaceActive: Boolean,
) : (ColumnScope) -> Unit {
  override fun invoke(column: ColumnScope) {
    (column as NoriaContext).composable {
    with(column) {
      // The find field shows when FIND is an available mode, or when isOnlyReplace is true even if
      // FIND is absent from the set.
      if (SearchMode.FIND in availableSearchModes || isOnlyReplace) {
        // The flag starts true, so the field is drawn focused with its ring until the first
        // onFocusChanged callback reports the real state; remember keeps the flag across
        // recompositions.
        val hasFocus = remember { mutableStateOf(true) }
        val borderColor = when {
          // Error wins over focus: with hasError and hasFocus both true, the error border key is
          // used.
          hasError.value -> theme[ThemeKeys.InputFieldBorderError]
          hasFocus.value -> theme[ThemeKeys.InputFieldFocusBorderDefault]
          else -> theme[ThemeKeys.InputFieldBorderDefault]
        }
        val backgroundColor = when {
          hasError.value -> theme[ThemeKeys.InputFieldBackgroundError]
          hasFocus.value -> theme[ThemeKeys.InputFieldBackgroundDefault]
          else -> theme[ThemeKeys.InputFieldBackgroundDefault]
        }
        // This picks only the ring color; focusRing is passed hasFocus to decide whether the ring
        // is drawn at all.
        val ringColor = when {
          hasError.value -> theme[ThemeKeys.InputErrorFocusedFocusRing]
          else -> theme[ThemeKeys.InputFocusedFocusRing]
        }
        // Border and background share one rounded shape. Padding comes after them, so the content
        // inset sits inside the border. The trailing onFocusChanged writes hasFocus, which
        // recomposes the field with new colors.
        SearchView(
          session, editor, focusTargets,
          Modifier
            .border(SearchPanelSeparatorThickness, borderColor, RoundedCornerShape(SearchPanelBackgroundCornerRadius))
            .background(backgroundColor, RoundedCornerShape(SearchPanelBackgroundCornerRadius))
            .focusRing(
              hasFocus.value,
              RoundedCornerShape(SearchPanelBackgroundCornerRadius),
              ringColor
            )
            .padding(horizontal = SearchPanelContentInset)
            .defaultMinSize(minHeight = 28.dp)
            .onFocusChanged { focusState ->
              hasFocus.value = focusState.hasFocus
            }
        )
      }
      if (isReplaceActive) {
        Spacer(modifier = Modifier.height(SearchPanelContentInset))
        // This is a second remembered flag, so focus for the replace field is tracked apart from
        // the find field.
        val hasFocus = remember { mutableStateOf(true) }
        val borderColor = when {
          hasFocus.value -> theme[ThemeKeys.InputFieldFocusBorderDefault]
          else -> theme[ThemeKeys.InputFieldBorderDefault]
        }
        val backgroundColor = when {
          hasFocus.value -> theme[ThemeKeys.InputFieldBackgroundDefault]
          else -> theme[ThemeKeys.InputFieldBackgroundDefault]
        }
        // Unlike the find field, the border and ring here never switch to the error keys, whatever
        // hasError holds.
        ReplaceView(
          session, editor, focusTargets,
          Modifier
            .border(SearchPanelSeparatorThickness, borderColor, RoundedCornerShape(SearchPanelBackgroundCornerRadius))
            .background(backgroundColor, RoundedCornerShape(SearchPanelBackgroundCornerRadius))
            .focusRing(
              hasFocus.value,
              RoundedCornerShape(SearchPanelBackgroundCornerRadius),
              theme[ThemeKeys.InputFocusedFocusRing]
            )
            .padding(horizontal = SearchPanelContentInset)
            .defaultMinSize(minHeight = 28.dp)
            .onFocusChanged { focusState ->
              hasFocus.value = focusState.hasFocus
            }
        )
      }
    }
    }
  }
}
