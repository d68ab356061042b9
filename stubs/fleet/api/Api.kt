// Stand-in for the in-house fleet.api: addresses of files on a host, the host's OS, and the descriptors of the
// back end's services (here served in process for one local folder).
package fleet.api

import java.io.File
import java.net.URI
import java.nio.file.Path
import kotlinx.coroutines.flow.Flow

typealias HostId = String

enum class Os {
  Windows, Linux, MacOS, Unknown;

  companion object {
    private val local: Os = System.getProperty("os.name").lowercase().let { name ->
      when {
        name.startsWith("mac") -> MacOS
        name.startsWith("windows") -> Windows
        name.contains("linux") -> Linux
        else -> Unknown
      }
    }

    fun local(): Os = local
  }
}

/**
 * An absolute, normalized path with '/' as separator: `/a/b` on Unix-like systems, `C:/a/b` on Windows.
 */
data class ProtocolPath(val path: String) {
  override fun toString(): String = path

  companion object {
    private val windowsDrive = Regex("^[A-Za-z]:$")

    /** [path] of a file on a host running [os] (or a `file:` URI), null when it is not absolute or leaves its root. */
    fun ofOrNull(path: String, os: Os): ProtocolPath? {
      val raw = if (path.startsWith("file:")) runCatching { Path.of(URI(path)).toString() }.getOrNull() ?: return null else path
      val unified = if (os == Os.Windows) raw.replace('\\', '/') else raw
      val segments = unified.split('/')
      val drive = segments.first().takeIf { os == Os.Windows && windowsDrive.matches(it) }
      if (drive == null && !unified.startsWith("/")) return null
      val parts = ArrayList<String>()
      for (segment in segments.drop(if (drive != null) 1 else 0)) {
        when (segment) {
          "", "." -> {}
          ".." -> parts.removeLastOrNull() ?: return null
          else -> parts.add(segment)
        }
      }
      return ProtocolPath((drive ?: "") + "/" + parts.joinToString("/"))
    }

    fun ofOrNull(path: Path, os: Os): ProtocolPath? = ofOrNull(path.toString(), os)

    fun ofOrNull(file: File, os: Os): ProtocolPath? = ofOrNull(file.path, os)
  }
}

data class FileAddress(val hostId: HostId, val path: ProtocolPath)

/** Names a service API of the back end; a provider serves one implementation of [A] for it. */
open class ApiDescriptor<A : Any>(val name: String) {
  override fun toString(): String = name
}

/** Where the front end reports that the user is active. */
interface UserActivityApi {
  /** Each element of [activity] is one user action; suspends while the flow runs. */
  suspend fun userActivity(activity: Flow<Unit>)

  companion object : ApiDescriptor<UserActivityApi>("UserActivityApi")
}
