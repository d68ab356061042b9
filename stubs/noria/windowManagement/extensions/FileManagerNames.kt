// Stand-in for noria.windowManagement.extensions' names of file managers, as menus and links show them.
package noria.windowManagement.extensions

import noria.windowManagement.api.FileManager

@Suppress("UNUSED_PARAMETER")
fun getDisplayName(fileManager: FileManager): String = System.getProperty("os.name").let { os ->
  when {
    os.startsWith("Mac") -> "Finder"
    os.startsWith("Windows") -> "Explorer"
    else -> "File Manager"
  }
}
