/*
 * Registers the editor's Find and Replace actions and reports their ids. Each action is bound to
 * its common shortcut, needs the editor entity from the data context, and when invoked opens that
 * editor's text search in FIND or REPLACE mode through a callback in the contributor's scope.
 */
package fleet.frontend.editor

import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.actions
import fleet.frontend.actions.intentCallback
import fleet.frontend.actions.reportedActions
import fleet.kernel.plugins.ContributionScope
import noria.model.ActionId
import noria.model.CommonTrigger
import noria.model.buildAction

enum class TextSearchActionIds(val id: ActionId) {
  Find(ActionId("editor.find")),
  Replace(ActionId("editor.replace")),
}

/** Registers Find and Replace in an editor: they open its search panel. */
fun ContributionScope.textSearchActions() {
  val pluginScope = contributorScope
  actions(
    buildAction(TextSearchActionIds.Find.id, "Find") {
      shortcut(CommonTrigger.Find)
      val editor = required(FleetDataKeys.editorEntity)
      intentCallback(pluginScope) { openTextSearch(getValue(editor), SearchMode.FIND) }
    },
    buildAction(TextSearchActionIds.Replace.id, "Replace") {
      shortcut(CommonTrigger.Replace)
      val editor = required(FleetDataKeys.editorEntity)
      intentCallback(pluginScope) { openTextSearch(getValue(editor), SearchMode.REPLACE) }
    },
  )
  // Built from the enum's entries, so an id added to TextSearchActionIds is reported without
  // editing this line.
  reportedActions { TextSearchActionIds.entries.map { it.id } }
}
