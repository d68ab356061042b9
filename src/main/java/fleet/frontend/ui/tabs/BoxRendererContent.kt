package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.BoxScope

import noria.NoriaContext
import noria.composable

internal class BoxRendererContent(private val renderer: Any) : Function1<BoxScope, Unit> {
  override fun invoke(`$this$Box`: BoxScope) {
    (`$this$Box` as NoriaContext).let { c -> c.composable { (renderer as @androidx.compose.runtime.Composable NoriaContext.() -> Unit).invoke(c) } }
  }
}
