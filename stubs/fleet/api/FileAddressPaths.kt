// Stand-in for fleet.api's path helpers of file addresses: parent, child and the enclosing folders.
package fleet.api

fun FileAddress.parent(): FileAddress? =
  path.path.trimEnd('/').substringBeforeLast('/', "").takeIf { it.isNotEmpty() }?.let { FileAddress(hostId, ProtocolPath(it)) }

fun FileAddress.child(name: String): FileAddress = FileAddress(hostId, ProtocolPath(path.path.trimEnd('/') + "/" + name))

/** The folders that hold this file, the nearest first. */
val FileAddress.parents: Sequence<FileAddress> get() = generateSequence(parent()) { it.parent() }
