/*
 * Lays out one preview entity in a Column that uses the given renderer modifier with overflow
 * enabled. The column body is delegated to a nested closure holding the preview and its focus
 * requester.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

import fleet.frontend.navigation.ViewEntity

import noria.NoriaContext

internal class ListWithPreviewInnerListWithPreviewClosure10x1x1x1(
  private val previewRendererModifier: Modifier,
  private val preview: ViewEntity<*>,
  private val previewFocusRequester: FocusRequester,
) : (NoriaContext) -> Unit {

  override fun invoke(ctx: NoriaContext) {
    ctx.Column(
      previewRendererModifier,
      overflow = true,
      content = ListWithPreviewInnerListWithPreviewClosure10x1x1x1x1(preview, previewFocusRequester)
    )
  }
}
