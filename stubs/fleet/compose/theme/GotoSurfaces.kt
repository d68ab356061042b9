// Stand-in for fleet.compose.theme's edge lines and the preferred key chords of triggers: a surface that draws a
// line of a thickness along some edges only, and the key strokes the keymap gives each trigger.
package fleet.compose.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.Dp
import java.util.EnumSet
import noria.model.KeyStroke
import noria.model.Keymap
import noria.model.Trigger

/** Draws a line of [thickness] in [color] along [edges]. */
fun Modifier.surface(thickness: Dp, color: Color, edges: EnumSet<Edge>): Modifier =
  surface(Color.Transparent, BorderStroke(thickness, color), RectangleShape, edges)

/** The key stroke shown for each trigger that the keymap binds: its first one. */
val LocalTriggerToPreferredChord: ProvidableCompositionLocal<Map<Trigger, KeyStroke>> = staticCompositionLocalOf {
  TriggerChords(Keymap.Default)
}

private class TriggerChords(private val keymap: Keymap) : AbstractMap<Trigger, KeyStroke>() {
  override val entries: Set<Map.Entry<Trigger, KeyStroke>> get() = emptySet()
  override fun get(key: Trigger): KeyStroke? = keymap.keyStrokes(key).firstOrNull()
  override fun containsKey(key: Trigger): Boolean = get(key) != null
}
