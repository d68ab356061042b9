// Stand-in for noria.ui.components' chords of triggers and its image cache: the key stroke the keymap binds to a
// trigger; this build caches no images, so purging finds nothing to drop.
package noria.ui.components

import noria.NoriaContext
import noria.model.KeyStroke
import noria.model.Keymap
import noria.model.Trigger

@Suppress("UNUSED_PARAMETER")
fun triggerToChord(context: NoriaContext, trigger: Trigger): KeyStroke? = Keymap.Default.keyStrokes(trigger).firstOrNull()

fun purgeImageCache() = Unit
