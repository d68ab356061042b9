/*
 * Opens the product feedback page with the default time zone id and, for published builds only,
 * the version.
 */
package fleet.frontend.ui.help

import fleet.common.plugins.currentShipVersion
import fleet.preferences.isFleetUnpublishedBuild
import io.ktor.http.encodeURLParameter
import java.util.TimeZone
import noria.model.PerformScope
import noria.model.Requirement
import noria.windowManagement.api.WindowManager
import noria.windowManagement.extensions.openUrl

internal class HelpActionsSendFeedbackActionClosure1x1(private val windowManager: Requirement<WindowManager>) : (PerformScope) -> Unit {
  override fun invoke(performScope: PerformScope) {
    // Encoded because ids such as Europe/Berlin contain a slash.
    val timezone = TimeZone.getDefault().id.encodeURLParameter()
    // Null for unpublished builds becomes an empty string, leaving the version parameter out.
    val version = currentShipVersion().version.let { version ->
      when {
        isFleetUnpublishedBuild() -> null
        else -> "&version=$version"
      }
    }.orEmpty()
    with(performScope) { windowManager.value }.openUrl("https://www.vendor.example/feedback/feedback.jsp?product=FLEET$version&timezone=$timezone&eval=true")
  }
}
