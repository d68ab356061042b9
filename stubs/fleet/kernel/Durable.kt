// Stand-in for fleet.kernel's durable entities: the attribute that names the storage an entity is saved to (this
// build keeps entities in memory only).
package fleet.kernel

import com.jetbrains.rhizomedb.Attribute

/** A storage that durable entities are saved to. */
data class StorageKey(val name: String)

object Durable {
  val storageKeyAttr: Attribute<StorageKey?> = Attribute("durable/storageKey", required = false, ref = false)
  @get:JvmName("getStorageKeyAttrUpper")
  val StorageKeyAttr: Attribute<StorageKey?> get() = storageKeyAttr
}
