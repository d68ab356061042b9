package fleet.frontend.ui.navigation

import androidx.compose.ui.Modifier
import fleet.compose.foundation.focusData
import fleet.frontend.navigation.RenderLocation
import fleet.frontend.navigation.RenderOptions
import fleet.frontend.navigation.ViewEntity
import noria.NoriaContext
import noria.ui.withModifier

/** Draws a view as its view type set it up: its renderer, with its focus data on it. */
internal object ViewDslViewViewViewClosure : (NoriaContext, ViewEntity<*>, RenderLocation) -> Unit {
  override fun invoke(context: NoriaContext, viewEntity: ViewEntity<*>, location: RenderLocation) {
    // A view with no renderer draws nothing.
    val renderer = viewEntity.renderer ?: return
    val focusData = viewEntity.focusData
    if (focusData != null) {
      // The focus data goes on a modifier around the renderer, so readers see the view's data
      // under it; without focus data the renderer is called directly.
      context.withModifier(Modifier.focusData { focusData(this) }) { renderer(this, RenderOptions(location)) }
    }
    else {
      renderer(context, RenderOptions(location))
    }
  }
}
