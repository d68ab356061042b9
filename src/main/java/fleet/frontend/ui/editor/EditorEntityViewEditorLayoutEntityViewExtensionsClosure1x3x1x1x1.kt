/*
 * Fills a focus data context with what actions need to know about an editor layout's file and
 * position. The file list is added only when the document has a file address. Navigation data,
 * built from the editor's current location under the editor view type, is added on every call.
 */
package fleet.frontend.ui.editor

import fleet.common.document.locationFileAddress
import fleet.compose.foundation.FocusDataContext
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.navigation.ContextFile
import fleet.frontend.navigation.ContextFileType
import fleet.frontend.navigation.NavigationDataKeys
import fleet.frontend.navigation.currentLocation
import fleet.frontend.navigation.editorViewTypeId
import fleet.frontend.navigation.navigationData
import fleet.navigation.common.api.ViewLocation

internal class EditorEntityViewEditorLayoutEntityViewExtensionsClosure1x3x1x1x1(
    val editorLayout: EditorLayoutEntity,
) : (FocusDataContext) -> Unit {
    override fun invoke(actionContext: FocusDataContext) {
        // A document with a null file address puts nothing under FleetDataKeys.files here, so the
        // key is left unset rather than set to an empty list.
        editorLayout.editor.document.locationFileAddress?.also { fileAddress ->
            actionContext.put(
                FleetDataKeys.files,
                listOf(ContextFile(fileAddress, ContextFileType.File))
            )
        }
        // This runs whether or not a file address exists, so documents without a file still
        // publish navigation data.
        actionContext.put(
            NavigationDataKeys.NavigationData,
            navigationData(
                ViewLocation(
                    editorViewTypeId,
                    editorLayout.editor.currentLocation()
                )
            )
        )
    }

}
