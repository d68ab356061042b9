package fleet.frontend.ui.editor

import fleet.compose.theme.TestDataKey
import fleet.frontend.editor.TextSearchSessionEntity
import fleet.frontend.editor.textSearchHistory
import fleet.kernel.plugins.PluginScope

import noria.StateCell
import noria.model.ActionId
import noria.model.components.TextInputData
import noria.ui.components.createTextInputData

/** The actions of the in-editor search panel. */
enum class EditorSearchPanelActionIds(val id: ActionId) {
  ReplaceOne(ActionId("editor.search.replaceOne")),
  ReplaceAll(ActionId("editor.search.replaceAll")),
  AddAllToSelection(ActionId("editor.search.addAllToSelection")),
  AddNextToSelection(ActionId("editor.search.addNextToSelection")),
  AddPrevToSelection(ActionId("editor.search.addPrevToSelection")),
  Clear(ActionId("editor.search.clear")),
  SelectNext(ActionId("editor.search.selectNext")),
  SelectPrev(ActionId("editor.search.selectPrev")),
  /**
   * Same move as SelectPrev under a separate action id, for use from the search field.
   */
  SelectPrev2(ActionId("editor.search.selectPrevFromField")),
  InsertNewLine(ActionId("editor.search.insertNewLine")),
  HistoryNext(ActionId("editor.search.historyNext")),
  HistoryPrev(ActionId("editor.search.historyPrev")),
  ExpandReplaceSection(ActionId("editor.search.expandReplaceSection")),
  HideReplaceSection(ActionId("editor.search.hideReplaceSection")),
}

/** What UI tests find on the search panel. */
object SearchWidgetKeys {
  val TextInputModel: TestDataKey<StateCell<TextInputData>> = TestDataKey("search.textInputModel")
  val appeared: TestDataKey<Unit> = TestDataKey("search.appeared")
  const val panelPath: String = "editor.searchPanel"
}

/** Puts a line break into the field at its carets. */
internal suspend fun insertNewline(textInput: StateCell<TextInputData>) {
  textInput.update(ReplaceInputWithNewline)
}

/**
 * Puts the next (or previous) query of the search history into the field: the one after (before) the field's text in
 * the history, the last one when the text is none of them.
 */
@Suppress("UNUSED_PARAMETER")
internal suspend fun selectHistoryItem(session: TextSearchSessionEntity, textInput: StateCell<TextInputData>, pluginScope: PluginScope, next: Boolean) {
  val history = textSearchHistory()
  // With no history the field keeps its text.
  if (history.isEmpty()) return
  textInput.update { input ->
    val index = history.lastIndexOf(input.content)
    val target = when {
      // History [a, b, c]: from "b", next gives "c" and previous gives "a"; from text not in the
      // history, previous gives "c" and next changes nothing.
      index == -1 -> if (next) null else history.last()
      // Past either end getOrNull gives null, and the field keeps its text.
      next -> history.getOrNull(index + 1)
      else -> history.getOrNull(index - 1)
    }
    // The new input keeps the old input's mode.
    if (target == null) input else createTextInputData(target, input.mode)
  }
}
