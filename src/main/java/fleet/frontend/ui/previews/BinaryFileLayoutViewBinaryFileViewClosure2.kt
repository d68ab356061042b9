/*
 * Opens a binary-file view: creates its entity from the location, sets the view's entity, name and
 * icon, and renders the entity with binaryEditorLayoutEntityView.
 */
package fleet.frontend.ui.previews

import fleet.frontend.fsd.fileIcon
import fleet.frontend.layout.BinaryFileViewEntity
import fleet.frontend.layout.BinaryFileViewLocation
import fleet.frontend.layout.fileName
import fleet.frontend.navigation.ViewBuilder
import fleet.frontend.navigation.ViewDefinition
import noria.composable

/** A binary-file view as it opens: its entity, drawn by [binaryEditorLayoutEntityView]. */
internal object BinaryFileLayoutViewBinaryFileViewClosure2 : ViewDefinition<BinaryFileViewLocation> {
  override fun open(view: ViewBuilder<BinaryFileViewLocation>) {
    // The entity keeps the file and the original navigation parameters of the location.
    val entity = view.new(BinaryFileViewEntity) {
      it[BinaryFileViewEntity.fileAddressAttr] = view.location.fileAddress
      it[BinaryFileViewEntity.originalNavigationParametersAttr] = view.location.navigationParameters
    }
    view.userEntity = entity
    view.displayName = view.location.fileAddress.fileName
    // The icon is chosen from displayName, so the name must be set first.
    view.icon = fileIcon(view.displayName)
    view.render { context, _ -> context.composable { context.binaryEditorLayoutEntityView(entity) } }
  }
}
