/*
 * Builds the version report that the user pastes, one item per line: product name and version,
 * build number and date, a development-build flag, and the Java runtime, VM and OS taken from
 * system properties.
 */
package fleet.frontend.help

import com.jetbrains.rhizomedb.Query
import com.jetbrains.rhizomedb.asOf
import fleet.common.plugins.currentShipBuildDate
import fleet.common.plugins.currentShipPluginVersion
import fleet.frontend.FrontendEntity
import fleet.kernel.KernelContextElement
import fleet.preferences.isFleetUnpublishedBuild
import kotlinx.coroutines.currentCoroutineContext
import java.time.format.DateTimeFormatter

/** The versions of the program and of what it runs on, as the user pastes them into a report. */
class VersionsInfo {
  suspend fun getVersionsInfo(): String {
    val db = currentCoroutineContext()[KernelContextElement]?.transactor?.db
    // The product name is read from the kernel's database only when the coroutine context carries
    // one; otherwise the first line holds just the version.
    val productName = db?.let { (it as Query).asOf { FrontendEntity.singleOrNull()?.productName } }
    val version = currentShipPluginVersion()
    val buildDate = currentShipBuildDate()?.format(DateTimeFormatter.ofPattern("MMM d, yyyy"))
    // listOfNotNull drops null lines, such as the development flag on a published build.
    return listOfNotNull(
      listOfNotNull(productName, version.presentableText).joinToString(" "),
      listOfNotNull("Build #${version.presentableText}", buildDate?.let { "built on $it" }).joinToString(", "),
      "Development Build".takeIf { isFleetUnpublishedBuild() },
      "Runtime version: ${System.getProperty("java.runtime.version")} ${System.getProperty("os.arch")}",
      "VM: ${System.getProperty("java.vm.name")} by ${System.getProperty("java.vm.vendor")}",
      "OS: ${System.getProperty("os.name")} ${System.getProperty("os.version")}",
    ).joinToString("\n")
  }
}
