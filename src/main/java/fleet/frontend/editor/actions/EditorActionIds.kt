package fleet.frontend.editor.actions

import noria.model.ActionId

/** Ids of the editor's actions that its status bar starts. */
enum class EditorActionId(val id: ActionId) {
  /**
   * The id strings, not the entry names, identify the actions.
   */
  ShowLineEndingsSelector(ActionId("editor.showLineEndingsSelector")),
  ShowEncodingSelector(ActionId("editor.showEncodingSelector")),
  ShowLanguageSelector(ActionId("editor.showLanguageSelector")),
}
