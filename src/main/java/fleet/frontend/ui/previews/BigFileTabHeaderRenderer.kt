/*
 * Draws a big-file view's tab header with the shared file tab header. The state, preview flag and
 * closing policy pass through unchanged, and the icon is chosen from the file name.
 */
package fleet.frontend.ui.previews

import fleet.api.IOError
import fleet.api.errorOrNull
import fleet.frontend.fsd.fileIcon
import fleet.frontend.layout.BigFileViewEntity
import fleet.frontend.layout.ViewHeaderState
import fleet.frontend.navigation.ViewClosingPolicy
import fleet.frontend.ui.layout.fileTabHeader
import fleet.frontend.layout.fileName
import noria.NoriaContext
import noria.composable

internal class BigFileTabHeaderRenderer(private val view: BigFileViewEntity)
  : Function4<NoriaContext, ViewHeaderState, Boolean, ViewClosingPolicy, Unit> {
  override fun invoke(
    context: NoriaContext,
    state: ViewHeaderState,
    isPreview: Boolean,
    closingPolicy: ViewClosingPolicy,
  ) {
    with(context) {
      // The tab shows as deleted only when the recorded hash holds IOError.FileNotFound; a null
      // hash or any other error leaves it unmarked.
      composable { fileTabHeader(
        fileAddress = view.fileEntity.fileAddress,
        customIcon = fileIcon(view.fileEntity.fileAddress.fileName),
        closingPolicy = closingPolicy,
        state = state,
        isPreview = isPreview,
        isDeleted = view.fileEntity.lastSeenHash?.errorOrNull() is IOError.FileNotFound) }
    }
  }
}
