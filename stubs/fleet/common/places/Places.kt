// Stand-in for fleet.common.places: the places a search found (files, lazy locations), kept as collections in the DB.
package fleet.common.places

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.api.FileAddress

/** Where a found place is: a file, or a location a provider resolves later. */
sealed interface Place {
  data class FileDescriptor(val fileDescriptor: fleet.api.FileDescriptor) : Place
  data class LazyLocation(val lazyLocation: fleet.api.LazyLocation) : Place
}

val Place.fileAddress: FileAddress? get() = (this as? Place.FileDescriptor)?.fileDescriptor?.address

@JvmName("fileAddressOf")
fun Place.getFileAddress(): FileAddress? = fileAddress

/** The places a search about [subject] found. */
data class PlacesCollectionEntity(override val eid: EID) : Entity {
  val subject: Any? by subjectAttr

  companion object : EntityType<PlacesCollectionEntity>(PlacesCollectionEntity::class, ::PlacesCollectionEntity) {
    val subjectAttr = optionalTransient<Any>("subject")
  }
}

/** A place of [collection]: [offset] in [place], the line there ([snippet]), and how its file's path is shown. */
data class PlaceEntity(override val eid: EID) : Entity {
  val collection: PlacesCollectionEntity by collectionAttr
  val place: Place by placeAttr
  val fileAddressPresentation: String by fileAddressPresentationAttr
  val offset: Long? by offsetAttr
  val snippet: String by snippetAttr

  companion object : EntityType<PlaceEntity>(PlaceEntity::class, ::PlaceEntity) {
    val collectionAttr = requiredRef<PlacesCollectionEntity>("collection")
    val placeAttr = requiredTransient<Place>("place")
    val fileAddressPresentationAttr = requiredTransient<String>("fileAddressPresentation")
    val offsetAttr = optionalTransient<Long>("offset")
    val snippetAttr = requiredTransient<String>("snippet")
  }
}

val PlaceEntity.fileDescriptor: fleet.api.FileDescriptor? get() = (place as? Place.FileDescriptor)?.fileDescriptor

/** A filter a user turned on over a places tree. */
interface PlacesFilterEntity : Entity
