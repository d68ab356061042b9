package fleet.frontend.editor

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.api.FileAddress
import fleet.api.ProtocolPath
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.frontend.navigation.ViewTypeId
import fleet.frontend.navigation.stringSerializer
import fleet.util.UID
import kotlinx.serialization.KSerializer

/** The view type of new-file tabs; its views show a [NewFileViewLocation]. */
val newFileViewTypeId: ViewTypeId = ViewTypeId("newFile")

/** A new file to be named in [directory], where [siblingNames] are taken. */
data class NewFileViewLocation(val directory: FileAddress, val siblingNames: Set<String> = emptySet()) {
  companion object {
    /**
     * Written as lines: host id, path, then each sibling name. Host "h", path "/src" and siblings
     * {a.kt} give "h\n/src\na.kt". No part may hold a newline, since reading splits on every one.
     */
    private val serializer = stringSerializer<NewFileViewLocation>(
      "fleet.frontend.editor.NewFileViewLocation",
      write = { l -> (listOf(l.directory.hostId, l.directory.path.path) + l.siblingNames).joinToString("\n") },
      read = { s ->
        val parts = s.split('\n')
        NewFileViewLocation(FileAddress(parts[0], ProtocolPath(parts[1])), parts.drop(2).toSet())
      },
    )

    fun serializer(): KSerializer<NewFileViewLocation> = serializer
  }
}

/** A tab where the user names a new file of [directory] while already typing its text in [editor]. */
data class NewFileTabEntity(override val eid: Int) : Entity {
  val uid: UID by uidAttr
  val document: DocumentEntity by documentAttr
  /** The name typed so far. */
  val fileName: String by fileNameAttr
  val directory: FileAddress by directoryAttr
  val editor: EditorEntity by editorAttr
  /** The names already taken in [directory]. */
  val siblingNames: Set<String> by siblingNamesAttr

  /** Where the file will be created. */
  val fileAddress: FileAddress get() = directory.child(fileName)

  companion object : EntityType<NewFileTabEntity>(NewFileTabEntity::class, ::NewFileTabEntity) {
    val uidAttr = requiredTransient<UID>("uid")
    val documentAttr = requiredRef<DocumentEntity>("document")
    // Changes as the user types; fileAddress follows it.
    val fileNameAttr = requiredTransient<String>("fileName")
    val directoryAttr = requiredTransient<FileAddress>("directory")
    val editorAttr = requiredRef<EditorEntity>("editor")
    val siblingNamesAttr = requiredTransient<Set<String>>("siblingNames")
  }
}

/** Ties the layout of an editor to the entity that owns it, such as the new-file tab it is shown in. */
data class EditorTabRelationEntity(override val eid: Int) : Entity {
  val ownerEntity: Entity by ownerEntityAttr
  val editorLayout: EditorLayoutEntity by editorLayoutAttr

  companion object : EntityType<EditorTabRelationEntity>(EditorTabRelationEntity::class, ::EditorTabRelationEntity) {
    val ownerEntityAttr = requiredRef<Entity>("ownerEntity")
    val editorLayoutAttr = requiredRef<EditorLayoutEntity>("editorLayout")
  }
}

/**
 * Joins with exactly one slash: "/src/" and "/src" both give "/src/a.kt" for a.kt, and "/" gives
 * "/a.kt".
 */
internal fun FileAddress.child(name: String): FileAddress =
  FileAddress(hostId, ProtocolPath(path.path.trimEnd('/') + "/" + name))
