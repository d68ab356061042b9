// Stand-in for fleet.api's descriptions of a file as read by the back end: why it could not be read, its charset.
package fleet.api

import java.nio.file.AccessDeniedException
import java.nio.file.NoSuchFileException

/** Why a file could not be read or written. */
sealed class IOError {
  abstract val message: String

  data class FileNotFound(override val message: String) : IOError()
  data class AccessDenied(override val message: String) : IOError()
  data class Other(override val message: String) : IOError()

  companion object {
    fun of(e: Throwable): IOError = when (e) {
      is NoSuchFileException, is java.io.FileNotFoundException -> FileNotFound(e.message ?: "file not found")
      is AccessDeniedException -> AccessDenied(e.message ?: "access denied")
      else -> Other(e.message ?: e.toString())
    }
  }
}

/** The charset a file's bytes were found to be in. */
sealed class DetectedCharset {
  data object Binary : DetectedCharset()
  data class Charset(val name: String) : DetectedCharset()
  /** Not detected: read as [fallbackCharset]. */
  data class Unknown(val fallbackCharset: String) : DetectedCharset()
}
