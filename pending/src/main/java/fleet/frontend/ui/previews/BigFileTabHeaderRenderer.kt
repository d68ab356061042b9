package fleet.frontend.ui.previews

import fleet.api.IOError
import fleet.api.errorOrNull
import fleet.frontend.fsd.fileIcon
import fleet.frontend.layout.BigFileViewEntity
import fleet.frontend.layout.ViewHeaderState
import fleet.frontend.navigation.ViewClosingPolicy
import fleet.frontend.ui.layout.fileTabHeader
import noria.NoriaContext

internal class BigFileTabHeaderRenderer(private val view: BigFileViewEntity)
  : Function4<NoriaContext, ViewHeaderState, Boolean, ViewClosingPolicy, Unit> {
  override fun invoke(
    renderer: NoriaContext,
    state: ViewHeaderState,
    isPreview: Boolean,
    closingPolicy: ViewClosingPolicy,
  ) {
    with(renderer) {
      fileTabHeader(
        path = view.fileEntity.fileAddress,
        colorKey = fileIcon(filename = view.fileEntity.fileAddress),
        closingPolicy = closingPolicy,
        visualState = state,
        isPreview = isPreview,
        isDeletedFile = view.fileEntity.lastSeenHash?.errorOrNull() is IOError.FileNotFound)
    }
  }
}
