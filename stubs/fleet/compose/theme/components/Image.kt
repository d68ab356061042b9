// Stand-in for fleet.compose.theme.components' image: a picture read from a resource of the program.
package fleet.compose.theme.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import fleet.util.logging.logger

/** The picture in the resource [resource] of the class path; where there is none, an empty space of the same [modifier]. */
@Composable
fun Image(resource: String, modifier: Modifier = Modifier) {
  val bitmap = remember(resource) { loadImageResource(resource) }
  if (bitmap != null) androidx.compose.foundation.Image(bitmap, contentDescription = null, modifier = modifier)
  else Spacer(modifier)
}

private fun loadImageResource(resource: String): ImageBitmap? {
  val bytes = Thread.currentThread().contextClassLoader?.getResourceAsStream(resource.removePrefix("/"))?.use { it.readBytes() }
  if (bytes == null) {
    logger("fleet.compose.theme.components.Image").warn { "no image resource $resource" }
    return null
  }
  return org.jetbrains.skia.Image.makeFromEncoded(bytes).toComposeImageBitmap()
}
