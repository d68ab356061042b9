/*
 * Builds the tab header for an editor layout's view, choosing one of three header styles from the
 * document's state. The file address and scratch entity are read once per call. The closing
 * policy, header state and preview flag pass unchanged to whichever header is rendered.
 */
package fleet.frontend.ui.editor

import fleet.api.IOError
import fleet.common.document.documentFileEntity
import fleet.common.document.locationFileAddress
import fleet.common.document.scratch
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.layout.ViewHeaderState
import fleet.frontend.navigation.ViewClosingPolicy
import fleet.frontend.navigation.ViewHeaderBuilder
import fleet.frontend.ui.layout.documentWithoutFileHeader
import fleet.frontend.ui.layout.fileTabHeader
import fleet.frontend.ui.layout.scratchFileHeader
import noria.NoriaContext
import noria.composable

internal class EditorEntityViewEditorLayoutEntityViewExtensionsClosure1x3x1x1x6x1(
    val editorLayout: EditorLayoutEntity,
    val header: ViewHeaderBuilder,
) : (NoriaContext, ViewHeaderState, Boolean, ViewClosingPolicy) -> Unit {
    override fun invoke(
        context: NoriaContext,
        state: ViewHeaderState,
        isPreview: Boolean,
        closingPolicy: ViewClosingPolicy
    ) {
        val fileAddress = editorLayout.editor.document.locationFileAddress
        val scratchEntity = editorLayout.editor.document.scratch
        // The branches are checked in order: scratch, then file address, then everything else. A
        // document with neither a scratch entity nor a file address gets the generic header, which
        // receives the document itself and the builder's display name.
        context.composable { when {
            // Scratch wins first, so a scratch document that also has a file address still gets
            // the scratch header with the builder's display name.
            scratchEntity != null -> context.scratchFileHeader(
                header.displayName,
                scratchEntity,
                closingPolicy,
                state,
                isPreview,
            )

            // A file-backed header gets null as its second argument. Its last flag is true only
            // when the document's file entity exists and its load error is FileNotFound; any other
            // error, or a null file entity, gives false.
            fileAddress != null -> context.fileTabHeader(
                fileAddress,
                null,
                closingPolicy,
                state,
                isPreview,
                editorLayout.editor.document.documentFileEntity?.loadError is IOError.FileNotFound
            )

            else -> context.documentWithoutFileHeader(
                header.displayName,
                editorLayout.editor.document,
                closingPolicy,
                state,
                isPreview,
            )
        } }
    }
}
