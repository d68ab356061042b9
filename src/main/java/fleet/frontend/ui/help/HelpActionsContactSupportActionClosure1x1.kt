/*
 * Opens the support request form through the window manager. It appends a build parameter for
 * published builds and an os parameter when the platform is known; either part otherwise becomes
 * an empty string and is left out.
 */
package fleet.frontend.ui.help

import fleet.common.plugins.currentShipVersion
import fleet.preferences.isFleetUnpublishedBuild
import fleet.util.Os
import noria.model.PerformScope
import noria.model.Requirement
import noria.windowManagement.api.WindowManager
import noria.windowManagement.extensions.openUrl

internal class HelpActionsContactSupportActionClosure1x1(private val windowManager: Requirement<WindowManager>) : (PerformScope) -> Unit {
  override fun invoke(performScope: PerformScope) {
    val version = currentShipVersion().version.let { version ->
      when {
        isFleetUnpublishedBuild() -> null
        else -> "&build=$version"
      }
    }.orEmpty()

    val os = getOs()?.let { os -> "&os=$os" }.orEmpty()

    with(performScope) { windowManager.value }.openUrl("https://support.vendor.example/hc/en-us/requests/new?ticket_form_id=6968654445330$version$os")
  }

  /**
   * Maps the platform to a short code. Unknown yields null, which drops the os parameter from the
   * URL.
   */
  private fun getOs(): String? =
    when (Os.INSTANCE.type) {
      Os.Type.Windows -> "win"
      Os.Type.Linux -> "linux"
      Os.Type.MacOS -> "mac"
      Os.Type.Unknown -> null
    }
}
