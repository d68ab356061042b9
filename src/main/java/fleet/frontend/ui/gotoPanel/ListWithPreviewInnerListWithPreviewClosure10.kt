/*
 * Wraps the preview view in a full-size focus group whose focus requester is handed to the preview
 * renderer.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import fleet.frontend.navigation.ViewEntity
import noria.NoriaContext
import noria.remember
import noria.scope

/** The preview part of the list with preview: the view made for the selected item. */
internal object ListWithPreviewInnerListWithPreviewClosure10 : (NoriaContext, ViewEntity<*>) -> Unit {
  override fun invoke(context: NoriaContext, preview: ViewEntity<*>) {
    // Keying the scope by the view gives each preview its own remembered focus requester.
    context.scope(preview) {
      val focusRequester = remember { FocusRequester() }
      // Cancelling onEnter stops focus from moving into the preview when focus travels into the
      // group.
      ListWithPreviewInnerListWithPreviewClosure10x1x1x1(Modifier.fillMaxSize().focusRequester(focusRequester).focusProperties { onEnter = { cancelFocusChange() } }.focusGroup(), preview, focusRequester)(this)
    }
  }
}
