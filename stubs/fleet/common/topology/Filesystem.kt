// Stand-in for fleet.common.topology's file systems: the file system of a host and the OS it runs on.
package fleet.common.topology

import fleet.api.HostId
import fleet.api.Os

/** The file system of a host; here every host is this machine. */
class Filesystem(val hostId: HostId, val os: Os) {
  companion object {
    fun lookup(hostId: HostId): Filesystem? = Filesystem(hostId, Os.local())
  }
}
