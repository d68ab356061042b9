/*
 * Reruns the search for a session with its query passed through mapQuery, inside a database
 * change; once the session has been deleted the callback does nothing.
 */
package fleet.frontend.ui.editor

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.frontend.editor.TextSearchQuery
import fleet.frontend.editor.TextSearchSessionEntity
import fleet.frontend.editor.researchAll

internal class EditorSearchPanelSearchOptionButtonClosure1x1x1(
  private val session: TextSearchSessionEntity,
  private val mapQuery: (TextSearchQuery) -> TextSearchQuery,
) : (ChangeScope) -> Unit {
  override fun invoke(scope: ChangeScope) {
    if (session.exists()) {
      researchAll(scope, session, mapQuery(session.query), true)
    }
  }
}
