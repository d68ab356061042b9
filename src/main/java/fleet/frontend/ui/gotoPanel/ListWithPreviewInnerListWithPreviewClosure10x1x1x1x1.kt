/*
 * Renders the preview view at the go-to-panel preview location, and skips a view that no longer
 * exists or has no renderer.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.ui.focus.FocusRequester
import com.jetbrains.rhizomedb.exists
import fleet.frontend.navigation.RenderLocation
import fleet.frontend.navigation.RenderOptions
import fleet.frontend.navigation.ViewEntity
import noria.NoriaContext

/** Draws the preview view as a panel draws its views. */
internal class ListWithPreviewInnerListWithPreviewClosure10x1x1x1x1(
  private val preview: ViewEntity<*>,
  @Suppress("unused") private val previewFocusRequester: FocusRequester,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    // The view entity can be deleted while this closure is still drawn; then nothing is rendered.
    if (!preview.exists()) return
    preview.renderer?.invoke(context, RenderOptions(RenderLocation.GotoPanelPreview))
  }
}
