/*
 * A stateless singleton that renders the collaborationWidget header-bar slot into the given
 * context.
 */
package fleet.frontend.ui.layout.window

import noria.NoriaContext

internal object WindowHeaderCollaborationClosure : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    context.headerBar(WindowHeaderBarKeys.collaborationWidget)
  }
}
