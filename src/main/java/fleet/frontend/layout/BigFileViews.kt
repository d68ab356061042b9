package fleet.frontend.layout

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.api.FileAddress
import fleet.api.FileHash
import fleet.api.ProtocolPath
import fleet.frontend.navigation.NavigationParameterKey
import fleet.frontend.navigation.NavigationParameters
import fleet.frontend.navigation.NavigationParametersData
import fleet.frontend.navigation.ViewTypeId
import fleet.frontend.navigation.stringSerializer
import kotlinx.serialization.KSerializer

/** The view type of files too big for the editor. */
val bigFileViewTypeId: ViewTypeId = ViewTypeId("bigFile")

/** Files of more bytes than this open in the big-file view rather than in an editor. */
private const val MAX_EDITOR_FILE_SIZE = 20L * 1024 * 1024

/**
 * Strictly greater: a file of exactly 20 MiB, 20,971,520 bytes, still opens in the editor; one of
 * 20,971,521 bytes does not.
 */
fun isFileTooBigToOpenInEditor(size: Long): Boolean = size > MAX_EDITOR_FILE_SIZE

object BigFileNavigationParameters {
  /** The navigation opens the file in an editor, however big it is. */
  val ignoreOpeningAsBig: NavigationParameterKey<Boolean> = NavigationParameterKey("ignoreOpeningAsBig")
}

/** A file too big for the editor, and the navigation that went to it. */
data class BigFileViewLocation(val fileAddress: FileAddress, val navigationParameters: NavigationParameters) {
  companion object {
    /**
     * Only the file address survives a round trip; a location read back has empty navigation
     * parameters, whatever it was written with.
     */
    private val serializer = fileViewLocationSerializer("fleet.frontend.layout.BigFileViewLocation", BigFileViewLocation::fileAddress, ::BigFileViewLocation)

    fun serializer(): KSerializer<BigFileViewLocation> = serializer
  }
}

/** A file as last seen on disk. */
data class SeenFile(val fileAddress: FileAddress, val lastSeenHash: FileHash?)

/** What a big-file view shows: its file, and the navigation to open it with in an editor. */
data class BigFileViewEntity(override val eid: Int) : Entity {
  /**
   * Unlike the binary-file entity, this one keeps the file's last seen hash next to its address;
   * the hash is null when none is known.
   */
  val fileEntity: SeenFile by fileEntityAttr
  val originalNavigationParameters: NavigationParameters by originalNavigationParametersAttr

  companion object : EntityType<BigFileViewEntity>(BigFileViewEntity::class, ::BigFileViewEntity) {
    /**
     * Both attributes are required, so the entity must be made with a file and navigation
     * parameters.
     */
    val fileEntityAttr = requiredTransient<SeenFile>("fileEntity")
    val originalNavigationParametersAttr = requiredTransient<NavigationParameters>("originalNavigationParameters")
  }
}

/** Writes the file address of a location of a file view; read back, its navigation has no other parameter. */
internal fun <L> fileViewLocationSerializer(name: String, address: (L) -> FileAddress, make: (FileAddress, NavigationParameters) -> L) =
  stringSerializer(name, write = { l -> address(l).let { "${it.hostId}:${it.path.path}" } }, read = { s ->
    make(FileAddress(s.substringBefore(':'), ProtocolPath(s.substringAfter(':'))), NavigationParameters(NavigationParametersData(emptyMap())))
  })
