/*
 * Writes a new replace-input state into a search session. The last replacement string is updated
 * only when the text itself changed.
 */
package fleet.frontend.ui.editor

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

import fleet.frontend.editor.TextSearchSessionEntity
import fleet.frontend.editor.updateLastReplacement

import noria.model.components.TextInputData

internal class EditorSearchPanelReplaceTextInputReplaceTextInputClosure1x2(private val session: TextSearchSessionEntity) : (ChangeScope, TextInputData) -> Unit {
  override fun invoke(scope: ChangeScope, newValue: TextInputData) {
    // When the session no longer exists, the update is dropped silently.
    if (session.exists()) {
      // Content is captured before and after the write. Updates whose content stays equal, e.g.
      // "foo" to "foo", never call updateLastReplacement.
      val replaceStrBefore = session.replaceInputData.content
      with(scope) {
        session[TextSearchSessionEntity.replaceInputDataAttr] = newValue
      }
      val replaceStrAfter = session.replaceInputData.content
      if (replaceStrBefore != replaceStrAfter) {
        scope.updateLastReplacement(replaceStrAfter)
      }
    }
  }
}
