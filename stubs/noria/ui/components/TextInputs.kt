// Stand-in for noria.ui.components' text inputs: a one- or few-line text field over TextInputData, its model (the
// state and the Enter and Escape handlers) and its styles.
package noria.ui.components

import andel.editor.Caret
import andel.editor.Editor
import andel.editor.MultiCaret
import andel.text.Text
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.textStyle
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import noria.NoriaContext
import noria.NoriaRowScope
import noria.StateCell
import noria.composable
import noria.model.components.TextInputData
import noria.readNonReactive

/** How many lines a text input takes. */
sealed class TextInputMode {
  object SingleLine : TextInputMode()
  data class MultiLine(val maxLines: Int = Int.MAX_VALUE) : TextInputMode()
}

/** A text input's data holding [text], the caret at its end. */
fun createTextInputData(text: String = "", mode: TextInputMode = TextInputMode.SingleLine): TextInputData =
  TextInputData(Editor(Text.fromString(text), MultiCaret.single(text.length.toLong())), mode)

/** The state of a text input and what Enter and Escape do in it (null: they do nothing there). */
interface TextInputModel {
  val data: TextInputData
  fun update(data: TextInputData)
  val onEnter: (() -> Unit)?
  val onEscape: (() -> Unit)?
}

private class CellTextInputModel(
  private val cell: StateCell<TextInputData>,
  private val onValueChange: ((TextInputData) -> Unit)?,
  override val onEnter: (() -> Unit)?,
  override val onEscape: (() -> Unit)?,
) : TextInputModel {
  override val data: TextInputData get() = cell.readNonReactive()
  override fun update(data: TextInputData) {
    cell.update { data }
    onValueChange?.invoke(data)
  }
}

fun NoriaContext.textInputModel(cell: StateCell<TextInputData>): TextInputModel = CellTextInputModel(cell, null, null, null)

fun NoriaContext.textInputModel(
  text: StateCell<TextInputData>,
  onValueChange: ((TextInputData) -> Unit)? = null,
  onEscape: (() -> Unit)? = null,
  onEnter: (() -> Unit)? = null,
): TextInputModel = CellTextInputModel(text, onValueChange, onEnter, onEscape)

/** The text style of a text input. */
enum class TextInputTextStyle { Default, DefaultMultiline }

/** How a text input looks; an unspecified colour is the theme's input field colour. */
data class TextInputStyle(
  val padding: PaddingValues = PaddingValues(horizontal = 6.dp, vertical = 4.dp),
  val minHeight: Dp = 28.dp,
  val textStyle: TextInputTextStyle = TextInputTextStyle.Default,
  val background: Color = Color.Unspecified,
  val border: Color = Color.Unspecified,
  val focusedBorder: Color = Color.Unspecified,
)

fun borderlessTransparentTextInputStyle(): TextInputStyle =
  TextInputStyle(background = Color.Transparent, border = Color.Transparent, focusedBorder = Color.Transparent)

fun innerTextInputStyle(): TextInputStyle = TextInputStyle(padding = PaddingValues(horizontal = 4.dp, vertical = 2.dp), minHeight = 22.dp)

fun innerErrorTextInputStyle(): TextInputStyle = innerTextInputStyle().copy(border = Color(0xFFDB5C5C), focusedBorder = Color(0xFFDB5C5C))

fun TreeCellInnerTextInputStyle(): TextInputStyle = innerTextInputStyle().copy(background = Color.Transparent)

/** A text field over [model]: typing updates the model; Enter and Escape run its handlers. */
fun NoriaContext.TextInput(
  model: TextInputModel,
  modifier: Modifier = Modifier,
  placeholder: String = "",
  suffix: (NoriaContext.() -> Unit)? = null,
  style: TextInputStyle = TextInputStyle(),
) = composable { TextInputField(model, modifier, placeholder, suffix, style) }

/** The style of the large text input of popups (the goto panel's query). */
fun largeTextInputStyle(): TextInputStyle = TextInputStyle(padding = PaddingValues(horizontal = 8.dp, vertical = 6.dp), minHeight = 34.dp)

/** A suffix of a text input that shows [text] as a hint. */
fun NoriaContext.simplePlaceholderBuilder(text: String) = composable {
  val theme = theme
  BasicText(text, style = theme[TextStyleKeys.default].textStyle(theme[ThemeKeys.textTertiary]))
}

/**
 * A text field over [model], drawn by [focusTargetContent] in a focus target: its argument draws the field itself;
 * what else it draws shares the field's focus target, so that the keys the field leaves (Up, Down, Enter) reach the
 * lists drawn there. [modifier] (its focus requester too) applies to the whole target; the field takes the focus.
 */
fun NoriaContext.TextInput(
  model: TextInputModel,
  modifier: Modifier = Modifier,
  placeholder: String = "",
  suffixBuilder: (NoriaContext.() -> Unit)? = null,
  style: TextInputStyle = TextInputStyle(),
  focusTargetContent: FocusTargetScope.((FocusTargetScope) -> Unit) -> Unit,
) = composable {
  val focusState = remember { mutableStateOf<FocusState?>(null) }
  val requester = remember { FocusRequester() }
  val handlers = remember { KeyHandlers() }
  Box(
    modifier.keyHandlers(handlers).focusRequester(requester).onFocusChanged { focusState.value = it },
    propagateMinConstraints = true,
  ) {
    val scope = TextInputTargetScope(currentComposer, requester, focusState, handlers)
    scope.focusTargetContent { target ->
      target.composable { TextInputField(model, Modifier.fillMaxWidth(), placeholder, suffixBuilder, style) }
    }
  }
}

private class TextInputTargetScope(
  composer: androidx.compose.runtime.Composer,
  override val focusRequester: FocusRequester,
  private val state: androidx.compose.runtime.State<FocusState?>,
  override val keyHandlers: KeyHandlers,
) : FocusTargetScope(composer) {
  override val focusState: FocusState get() = state.value ?: NoFocus
}

private object NoFocus : FocusState {
  override val isFocused: Boolean get() = false
  override val hasFocus: Boolean get() = false
  override val isCaptured: Boolean get() = false
}

@Composable
private fun TextInputField(model: TextInputModel, modifier: Modifier, placeholder: String, suffix: (NoriaContext.() -> Unit)?, style: TextInputStyle) {
  // what the model showed before typing, then what the field handed it since, which it may not show yet (a DB cell
  // takes it later): the field shows at once, and goes on from, the last of them, so that fast typing builds on it
  val sent = remember { ArrayList<TextInputData>() }
  val typed = remember { mutableStateOf<TextInputData?>(null) }
  val shown = sent.indexOf(model.data)
  if (shown < 0) sent.clear() else sent.subList(0, shown).clear()
  val data = typed.value.takeIf { sent.isNotEmpty() } ?: model.data
  val text = data.content
  val caret = data.editor.multiCaret.primaryCaret
  val value = TextFieldValue(text, TextRange(caret.selectionStart.toInt().coerceIn(0, text.length), caret.selectionEnd.toInt().coerceIn(0, text.length))
    .let { if (caret.offset == caret.selectionStart && caret.hasSelection()) TextRange(it.end, it.start) else it })
  var focused by remember { mutableStateOf(false) }
  val theme = theme
  val textStyle = theme[TextStyleKeys.default].textStyle(theme[ThemeKeys.textPrimary])
  val maxLines = when (val mode = data.mode) {
    TextInputMode.SingleLine -> 1
    is TextInputMode.MultiLine -> mode.maxLines
  }
  Row(
    modifier
      .defaultMinSize(minHeight = style.minHeight)
      .background(style.background.takeOrElse { theme[ThemeKeys.InputFieldBackgroundDefault] }, RoundedCornerShape(4.dp))
      .border(1.dp, if (focused) style.focusedBorder.takeOrElse { theme[ThemeKeys.InputFieldFocusBorderDefault] }
                    else style.border.takeOrElse { theme[ThemeKeys.InputFieldBorderDefault] }, RoundedCornerShape(4.dp))
      .padding(style.padding),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Box(Modifier.weight(1f)) {
      if (text.isEmpty() && placeholder.isNotEmpty()) BasicText(placeholder, style = textStyle.copy(color = theme[ThemeKeys.textTertiary]))
      BasicTextField(
        value,
        onValueChange = { v ->
          val start = v.selection.start.toLong()
          val end = v.selection.end.toLong()
          val newCaret = Caret(end, minOf(start, end), maxOf(start, end))
          val last = sent.lastOrNull() ?: data
          if (v.text != last.content || newCaret != last.editor.multiCaret.primaryCaret) {
            if (sent.isEmpty()) sent.add(data)
            sent.add(data.copy(editor = Editor(Text.fromString(v.text), MultiCaret(newCaret), data.editor.oneLine)))
            typed.value = sent.last()
            model.update(sent.last())
          }
        },
        modifier = Modifier.fillMaxWidth()
          .onFocusChanged { focused = it.isFocused }
          .onPreviewKeyEvent { event ->
            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
            when {
              event.key == Key.Enter && !event.isShiftPressed && model.onEnter != null -> { model.onEnter!!.invoke(); true }
              event.key == Key.Escape && model.onEscape != null -> { model.onEscape!!.invoke(); true }
              else -> false
            }
          },
        textStyle = textStyle,
        singleLine = maxLines == 1,
        maxLines = maxLines,
        cursorBrush = SolidColor(theme[ThemeKeys.editorCaretBackground]),
      )
    }
    if (suffix != null) NoriaRowScope(currentComposer, this).suffix()
  }
}
