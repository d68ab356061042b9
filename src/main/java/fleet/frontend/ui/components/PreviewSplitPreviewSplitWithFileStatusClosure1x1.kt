/*
 * Writes a database change to an editor's rendering settings. The showFileStatus and
 * showFileIsLocked settings are both set to the inverse of showCustomFileStatus: true turns both
 * off, and false turns both on. When no settings map is stored yet, the change starts from an
 * empty map.
 */
package fleet.frontend.ui.components

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.ui.editor.EditorSettingsKey
import fleet.util.openmap.BoundedOpenMap

internal class PreviewSplitPreviewSplitWithFileStatusClosure1x1(
    private val editor: EditorLayoutEntity,
    private val showCustomFileStatus: Boolean,
) : Function1<ChangeScope, Unit> {
    override fun invoke(changeScope: ChangeScope) {
        // The entity may be gone by the time the change runs, and in that case nothing is written.
        if (editor.exists()) {
            changeScope[editor, EditorLayoutEntity.editorSettingsAttr] =
                (editor.editorSettings ?: BoundedOpenMap.empty())
                    .assoc(EditorSettingsKey(EditorRenderingSettingsKeys.showFileStatus), !showCustomFileStatus)
                    .assoc(EditorSettingsKey(EditorRenderingSettingsKeys.showFileIsLocked), !showCustomFileStatus)
        }
    }
}
