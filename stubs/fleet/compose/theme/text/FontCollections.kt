// Stand-in for fleet.compose.theme.text's font collection behind a font family resolver: one Skia collection over the
// default font manager, with its paragraph cache.
package fleet.compose.theme.text

import androidx.compose.ui.text.font.FontFamily
import org.jetbrains.skia.FontMgr
import org.jetbrains.skia.paragraph.FontCollection

private val collection by lazy { FontCollection().setDefaultFontManager(FontMgr.default) }

@Suppress("UNUSED_PARAMETER")
fun fontCollection(resolver: FontFamily.Resolver): FontCollection = collection
