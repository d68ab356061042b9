/*
 * A stateless singleton that renders the actionLatencyWidget header-bar slot into the given
 * context.
 */
package fleet.frontend.ui.layout.window

import noria.NoriaContext

internal object WindowHeaderActionLatencyWidgetClosure : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    context.headerBar(WindowHeaderBarKeys.actionLatencyWidget)
  }
}
