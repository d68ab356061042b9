// Stand-in for fleet.compose.theme's preferred key chords of triggers: the key strokes the keymap gives each trigger.
package fleet.compose.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import noria.model.KeyStroke
import noria.model.Keymap
import noria.model.Trigger

/** The key stroke shown for each trigger that the keymap binds: its first one. */
val LocalTriggerToPreferredChord: ProvidableCompositionLocal<Map<Trigger, KeyStroke>> = staticCompositionLocalOf {
  TriggerChords(Keymap.Default)
}

private class TriggerChords(private val keymap: Keymap) : AbstractMap<Trigger, KeyStroke>() {
  override val entries: Set<Map.Entry<Trigger, KeyStroke>> get() = emptySet()
  override fun get(key: Trigger): KeyStroke? = keymap.keyStrokes(key).firstOrNull()
  override fun containsKey(key: Trigger): Boolean = get(key) != null
}
