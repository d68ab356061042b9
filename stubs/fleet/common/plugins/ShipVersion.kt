// Stand-in for fleet.common.plugins' ship version: the version and build date of this program, written into the
// resource fleet-build.properties by the build (Maven resource filtering).
package fleet.common.plugins

import java.time.LocalDate
import java.util.Properties

/** A version of the program: [major].[minor] and the whole version as the user sees it. */
data class PluginVersion(val major: Int, val minor: Int, val presentableText: String)

data class ShipVersion(val version: String)

private val buildProperties: Properties by lazy {
  Properties().apply {
    PluginVersion::class.java.classLoader.getResourceAsStream("fleet-build.properties")?.use { load(it) }
  }
}

private fun buildVersion(): String = buildProperties.getProperty("version")?.takeUnless { it.startsWith("\${") } ?: "0.0.0-SNAPSHOT"

fun currentShipVersion(): ShipVersion = ShipVersion(buildVersion())

fun currentShipPluginVersion(): PluginVersion {
  val version = buildVersion()
  val numbers = version.substringBefore('-').split('.').map { it.toIntOrNull() ?: 0 }
  return PluginVersion(numbers.getOrElse(0) { 0 }, numbers.getOrElse(1) { 0 }, version)
}

/** The day the program was built; null when the build did not say. */
fun currentShipBuildDate(): LocalDate? =
  buildProperties.getProperty("buildDate")?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() }
