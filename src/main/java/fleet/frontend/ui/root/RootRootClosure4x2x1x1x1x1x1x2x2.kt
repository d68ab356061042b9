package fleet.frontend.ui.root

import noria.NoriaContext
import noria.windowManagement.api.Window

// per-window work that only macOS windows need; this build has none of it
internal class RootRootClosure4x2x1x1x1x1x1x2x2(
  private val window: Window,
  private val uiRoot: UiRoot,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {}
}
