/*
 * Builds a prefilled new-issue URL and opens it through the window manager, using the PerformScope
 * captured at construction. The description combines a request to attach logs with the collected
 * versions info. It is URL-encoded because it contains spaces, backticks and newlines.
 */
package fleet.frontend.ui.help

import fleet.common.plugins.currentShipVersion
import fleet.frontend.help.VersionsInfo
import fleet.preferences.isFleetUnpublishedBuild
import fleet.util.Os
import io.ktor.http.encodeURLParameter
import kotlinx.coroutines.CoroutineScope
import noria.model.PerformScope
import noria.model.Requirement
import noria.windowManagement.api.WindowManager
import noria.windowManagement.extensions.openUrl

internal class HelpActionsReportToYoutrackActionClosure1x1x1(
  private val performScope: PerformScope,
  private val windowManager: Requirement<WindowManager>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val versionsInfo = VersionsInfo().getVersionsInfo()

    val description = """
      _Please attach the latest IDE log file to the issue. You can get it by using the `Collect Logs…` action from the Help menu._

$versionsInfo
""".trim()

    // Unpublished builds yield null, which orEmpty turns into an empty string, so the
    // affected-versions field is omitted.
    val version = currentShipVersion().version.let { version ->
      when {
        isFleetUnpublishedBuild() -> null
        else -> "&c=Affected%20versions%20$version"
      }
    }.orEmpty()

    val platform = Os.INSTANCE.type

    // project comes first without a leading ampersand, so the version part, which starts with &,
    // joins directly after it.
    val urlParams = "project=FL$version&c=Platform%20$platform&clearDraft=true&description=${description.encodeURLParameter()}"
    with(performScope) { windowManager.value }.openUrl("https://issues.vendor.example/newIssue?$urlParams")
  }
}
