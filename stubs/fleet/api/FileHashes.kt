// Stand-in for fleet.api's file hashes: what a file was when last seen on disk (here its size and modification time), or why it could not be read.
package fleet.api

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

sealed class FileHash {
  data class Seen(val size: Long, val modifiedMillis: Long) : FileHash()
  data class Error(val error: IOError) : FileHash()

  companion object {
    fun of(path: Path): FileHash = try {
      Seen(Files.size(path), Files.getLastModifiedTime(path).toMillis())
    }
    catch (e: IOException) {
      Error(IOError.of(e))
    }
  }
}

fun FileHash.errorOrNull(): IOError? = (this as? FileHash.Error)?.error
