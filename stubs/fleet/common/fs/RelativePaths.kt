// Stand-in for fleet.common.fs' relative paths: a file's path under the workspace root.
package fleet.common.fs

import fleet.api.FileAddress
import fleet.common.currentWorkspace

/** The path of this file under the workspace root ('/'-separated, or the system's separator when [useSystemSeparator]); the whole path outside it. */
fun FileAddress.relativePath(useSystemSeparator: Boolean = false): String {
  val root = currentWorkspace()?.root?.toString()?.replace('\\', '/')?.trimEnd('/')
  val p = path.path.replace('\\', '/')
  val relative = if (root != null && p.startsWith("$root/")) p.removePrefix("$root/") else p
  return if (useSystemSeparator) relative.replace('/', java.io.File.separatorChar) else relative
}
