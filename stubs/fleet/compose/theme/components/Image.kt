// Stand-in for fleet.compose.theme.components' image: a picture read from a resource of the program.
package fleet.compose.theme.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import fleet.util.logging.logger

/** The picture in the resource [resource] of the class path; where there is none, one solid rounded square in its place. */
@Composable
fun Image(resource: String, modifier: Modifier = Modifier) {
  val bitmap = remember(resource) { loadImageResource(resource) }
  if (bitmap != null) androidx.compose.foundation.Image(bitmap, contentDescription = null, modifier = modifier)
  else Box(modifier.background(Color(0xFF548AF7), RoundedCornerShape(20)))
}

private fun loadImageResource(resource: String): ImageBitmap? {
  val bytes = Thread.currentThread().contextClassLoader?.getResourceAsStream(resource.removePrefix("/"))?.use { it.readBytes() }
  if (bytes == null) {
    logger("fleet.compose.theme.components.Image").warn { "no image resource $resource" }
    return null
  }
  return org.jetbrains.skia.Image.makeFromEncoded(bytes).toComposeImageBitmap()
}
