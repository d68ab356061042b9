package fleet.frontend.layout

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.api.FileAddress
import fleet.frontend.navigation.NavigationParameterKey
import fleet.frontend.navigation.NavigationParameters
import fleet.frontend.navigation.ViewTypeId
import kotlinx.serialization.KSerializer

/** The view type of binary files. */
val binaryFileViewTypeId: ViewTypeId = ViewTypeId("binaryFile")

object BinaryFileNavigationParameters {
  /** The navigation opens the file in an editor, binary or not. */
  val ignoreOpeningAsBinary: NavigationParameterKey<Boolean> = NavigationParameterKey("ignoreOpeningAsBinary")
}

/** A binary file, and the navigation that went to it. */
data class BinaryFileViewLocation(val fileAddress: FileAddress, val navigationParameters: NavigationParameters) {
  companion object {
    /**
     * Shares the big-file serializer: only the file address is written, and a location read back
     * has no navigation parameters.
     */
    private val serializer = fileViewLocationSerializer("fleet.frontend.layout.BinaryFileViewLocation", BinaryFileViewLocation::fileAddress, ::BinaryFileViewLocation)

    fun serializer(): KSerializer<BinaryFileViewLocation> = serializer
  }
}

/** What a binary-file view shows: its file, and the navigation to open it with in an editor. */
data class BinaryFileViewEntity(override val eid: Int) : Entity {
  val fileAddress: FileAddress by fileAddressAttr
  val originalNavigationParameters: NavigationParameters by originalNavigationParametersAttr

  companion object : EntityType<BinaryFileViewEntity>(BinaryFileViewEntity::class, ::BinaryFileViewEntity) {
    /**
     * A bare address, with no last seen hash as the big-file entity keeps.
     */
    val fileAddressAttr = requiredTransient<FileAddress>("fileAddress")
    val originalNavigationParametersAttr = requiredTransient<NavigationParameters>("originalNavigationParameters")
  }
}
