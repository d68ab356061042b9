package fleet.frontend.fsd

import fleet.api.name
import fleet.common.document.DocumentEntity
import fleet.common.document.DocumentFileEntity
import fleet.common.document.ScratchDocumentEntity
import fleet.common.places.Place
import fleet.common.places.getFileAddress
import fleet.frontend.layout.fileName
import noria.model.ThemeKey

/** The icon of a file by its extension. */
fun fileIcon(fileName: String): ThemeKey<String> {
  // A name with no dot gets the generic icon; Main.KT gives icon.file.kt, and archive.tar.gz gives
  // icon.file.gz.
  val extension = fileName.substringAfterLast('.', "").lowercase()
  return ThemeKey(if (extension.isEmpty()) "icon.file" else "icon.file.$extension", "file")
}

/** The icon of [document]: its file's, or a scratch's. */
fun fileIcon(document: DocumentEntity): ThemeKey<String>? = when {
  document is DocumentFileEntity -> fileIcon(document.fileAddress.fileName)
  // Each call scans every scratch to find one holding this document.
  ScratchDocumentEntity.all().any { it.document == document } -> ThemeKey("icon.scratch", "file")
  else -> null
}

/** The icon of the file of [place] (of a file without a name for a lazy location). */
fun fileIcon(place: Place): ThemeKey<String> = fileIcon(place.getFileAddress()?.name ?: "")
