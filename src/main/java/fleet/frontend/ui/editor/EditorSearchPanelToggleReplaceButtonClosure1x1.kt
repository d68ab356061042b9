/*
 * Click handler for the replace toggle, which flips the session between find and replace mode in
 * an asynchronous change.
 */
package fleet.frontend.ui.editor

import androidx.compose.ui.focus.FocusRequester
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.takeIfExists
import fleet.frontend.editor.SearchMode
import fleet.frontend.editor.TextSearchSessionEntity
import fleet.kernel.plugins.PluginScope
import noria.ui.events.HandlerScope

internal class EditorSearchPanelToggleReplaceButtonClosure1x1(
  private val session: TextSearchSessionEntity,
  private val findFieldFocusRequester: FocusRequester,
  private val pluginScope: PluginScope,
) : (HandlerScope) -> Unit {
  override fun invoke(scope: HandlerScope) {
    val entity = session.takeIfExists()
    if (entity != null) {
      // Leaving replace mode moves focus to the find field first.
      if (entity.isReplaceActive()) {
        findFieldFocusRequester.requestFocus()
      }
    }
    pluginScope.changeAsync {
      // Checked again inside the change because the session can be removed before the asynchronous
      // change runs.
      if (session.exists()) {
        set(session, TextSearchSessionEntity.modeAttr, when (session.mode) {
          SearchMode.FIND -> SearchMode.REPLACE
          SearchMode.REPLACE -> SearchMode.FIND
        })
      }
    }
  }
}
