// Stand-in for fleet.compose.theme.components' text called on a context with a text spec: the composable UiText run in
// that context's composition, in [textSpec] with extra font features.
package fleet.compose.theme.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import fleet.compose.theme.text.FontFeatureTag
import fleet.compose.theme.text.TextSpec
import noria.NoriaContext
import noria.composable

/** [text] in [color] and [textSpec], with [fontFeatures] turned on besides its own. */
fun NoriaContext.UiText(
  text: String,
  color: Color? = null,
  modifier: Modifier = Modifier,
  textSpec: TextSpec,
  fontFeatures: Map<FontFeatureTag, Int> = emptyMap(),
) = composable { ContextUiText(text, color, modifier, textSpec, fontFeatures) }

@Composable
private fun ContextUiText(text: String, color: Color?, modifier: Modifier, textSpec: TextSpec, fontFeatures: Map<FontFeatureTag, Int>) {
  UiText(text, color, modifier, spec = textSpec, fontFeatures = fontFeatures)
}
