package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.BoxScope

import noria.NoriaContext

internal class BoxRendererContent(private val renderer: Any) : Function1<BoxScope, Unit> {
  override fun invoke(`$this$Box`: BoxScope) {
    (renderer as Function1<NoriaContext, Unit>).invoke(`$this$Box`)
  }
}
