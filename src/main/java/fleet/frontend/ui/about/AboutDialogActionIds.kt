/*
 * Action ids of the About dialog: so far only copying version info.
 */
package fleet.frontend.ui.about

import noria.model.ActionId

enum class AboutDialogActionIds(val id: ActionId) {
  CopyVersionInfo(ActionId("about.copyVersionInfo")),
}
