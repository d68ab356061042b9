/*
 * Wraps an editor mutation so it can run in a database change scope. It applies f to the editor
 * through mutateNoCommand, but only while the editor entity still exists.
 */
package fleet.frontend.ui.editor

import andel.editor.MutableEditor
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.common.document.EditorEntity
import fleet.frontend.editor.mutateNoCommand

internal class EditorEntityViewEditorModelMutateClosure1x1(
    val dbEditor: EditorEntity,
    val f: (MutableEditor) -> Unit
) : (ChangeScope) -> Unit {
    override fun invoke(changeScope: ChangeScope) {
        // If the entity no longer exists when the change runs, nothing happens and f is never
        // called.
        if (dbEditor.exists()) {
            dbEditor.mutateNoCommand(changeScope, f)
        }
    }
}
