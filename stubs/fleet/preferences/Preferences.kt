// Stand-in for fleet.preferences' build kind: a build whose version is a snapshot is not a published one.
package fleet.preferences

import fleet.common.plugins.currentShipVersion

/** Whether this program is a development build rather than a published release. */
fun isFleetUnpublishedBuild(): Boolean = currentShipVersion().version.endsWith("-SNAPSHOT")
