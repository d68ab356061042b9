package fleet.frontend.layout

import fleet.api.FileAddress

/**
 * The folders of a path without the file name: "/a/b/c.kt" gives [a, b].
 */
private fun FileAddress.folders(): List<String> = path.path.trimEnd('/').split('/').filter { it.isNotEmpty() }.dropLast(1)

/**
 * The name a file tab shows: the file's name, followed by as many of its last folders as tell it apart from the
 * other open files of the same name.
 */
fun lookupDisambiguatedFileTabName(fileAddress: FileAddress): String {
  val name = fileAddress.fileName
  val others = TabEntity.all().mapNotNull { it.fileAddress }.filter { it != fileAddress && it.fileName == name }.distinct()
  if (others.isEmpty()) return name
  val folders = fileAddress.folders()
  for (n in 1..folders.size) {
    val suffix = folders.takeLast(n)
    // "/x/src/Main.kt" against "/y/src/Main.kt": one folder gives "src" for both, two give
    // "Main.kt — x/src".
    if (others.none { it.folders().takeLast(n) == suffix }) return "$name — ${suffix.joinToString("/")}"
  }
  // No suffix sets this file apart, so the whole folder chain is shown.
  return "$name — ${folders.joinToString("/")}"
}
