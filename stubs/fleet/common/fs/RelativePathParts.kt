// Stand-in for fleet.common.fs' structured relative paths: a file as its workspace root and the names under it.
package fleet.common.fs

import fleet.api.FileAddress
import fleet.api.ProtocolPath
import fleet.common.currentWorkspace

class RelativePath(val root: FileAddress, val components: List<String>)

/** This file under the workspace root; null outside it. */
fun FileAddress.relativePath(): RelativePath? {
  val root = currentWorkspace()?.root?.toString()?.replace('\\', '/')?.trimEnd('/') ?: return null
  val p = path.path.replace('\\', '/')
  if (!p.startsWith("$root/")) return null
  return RelativePath(FileAddress(hostId, ProtocolPath(root)), p.removePrefix("$root/").split('/'))
}
