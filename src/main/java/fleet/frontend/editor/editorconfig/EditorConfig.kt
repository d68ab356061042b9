/*
 * Reads the tab width from `.editorconfig` files. tabWidth reads each folder's config from the
 * workspace root down to the file's own folder, and a later matching section overrides an earlier
 * one. globMatches decides which section headers apply to the file name. editorConfig builds a new
 * reader from the current workspace root on each access.
 */
package fleet.frontend.editor.editorconfig

import fleet.api.FileAddress
import fleet.common.currentWorkspace
import fleet.common.document.DocumentEntity
import java.nio.file.Files
import java.nio.file.Path

/** The `.editorconfig` files that apply to a document: those of the workspace root and the folders down to its file. */
class EditorConfig internal constructor(private val root: Path?) {
  /** The tab width for [fileAddress]: `tab_width`, else a numeric `indent_size`, of the last matching section; 4 by default. */
  fun tabWidth(fileAddress: FileAddress?): Int {
    val file = fileAddress?.path?.path?.let { Path.of(it) } ?: return DEFAULT_TAB_WIDTH
    // Lists the ancestors nearest first, stops at the first one outside the root (with no root it
    // keeps them all), then reverses the list so the deepest folder is read last and wins; root /w
    // and file /w/a/b.kt give [/w, /w/a].
    val folders = generateSequence(file.parent) { it.parent }.takeWhile { root == null || it.startsWith(root) }.toList().asReversed()
    var tabWidth: Int? = null
    var indentSize: Int? = null
    for (folder in folders) {
      val config = folder.resolve(".editorconfig").takeIf { Files.isRegularFile(it) } ?: continue
      var matches = false
      for (raw in runCatching { Files.readAllLines(config) }.getOrDefault(emptyList())) {
        val line = raw.substringBefore('#').substringBefore(';').trim()
        when {
          line.startsWith("[") && line.endsWith("]") -> matches = globMatches(line.drop(1).dropLast(1), file.fileName.toString())
          matches && "=" in line -> {
            val key = line.substringBefore('=').trim().lowercase()
            val value = line.substringAfter('=').trim().toIntOrNull()
            // A value that is not an integer, such as indent_size = tab, keeps the earlier value.
            if (key == "tab_width") tabWidth = value ?: tabWidth
            if (key == "indent_size") indentSize = value ?: indentSize
          }
        }
      }
    }
    return tabWidth ?: indentSize ?: DEFAULT_TAB_WIDTH
  }

  private fun globMatches(glob: String, name: String): Boolean {
    // Only the first {…} group is expanded, so [*.{kt,kts}] gives *.kt and *.kts; only * is a
    // wildcard, and only the part after the last '/' is matched against the bare file name.
    val alternatives = if (glob.contains('{')) glob.substringAfter('{').substringBefore('}').split(',')
      .map { glob.substringBefore('{') + it + glob.substringAfter('}') } else listOf(glob)
    return alternatives.any { g ->
      Regex(g.substringAfterLast('/').split('*').joinToString(".*") { Regex.escape(it) }).matches(name)
    }
  }

  companion object {
    const val DEFAULT_TAB_WIDTH: Int = 4
  }
}

val DocumentEntity.editorConfig: EditorConfig get() = EditorConfig(currentWorkspace()?.root)
