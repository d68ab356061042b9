// Stand-in for fleet.api's file descriptors and file names: a file of the workspace as the back end names it.
package fleet.api

/** A file of the workspace, at [address]. */
data class FileDescriptor(val address: FileAddress) {
  val name: String get() = address.name
}

/** The last segment of the file's path. */
val FileAddress.name: String get() = path.path.trimEnd('/').substringAfterLast('/')
