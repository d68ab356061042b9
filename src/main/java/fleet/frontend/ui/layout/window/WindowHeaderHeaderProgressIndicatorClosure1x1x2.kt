/*
 * Draws one header progress entry that fits the width it is given: a spinner, then the entry's
 * title, its percentage and a count of the other entries. The layout is chosen from the box's
 * measured maximum width, so the same instance adapts as the header narrows. Everything is rebuilt
 * on each invocation, and the only state is the two constructor values.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.api.BackendProgress
import fleet.compose.theme.getDensity
import fleet.compose.theme.getTheme
import fleet.compose.theme.components.Colors
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.progressIndicators.ProgressSpinner
import fleet.compose.theme.components.progressIndicators.ProgressSpinnerType
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.FontFeatureTag
import fleet.compose.theme.text.fontFeaturesOf

import kotlin.math.roundToInt

import noria.NoriaContext
import noria.ui.core.boundary

/**
 * progress supplies the title and fraction. Only the size of progresses is read, and one is
 * subtracted for the entry already shown.
 */
internal class WindowHeaderHeaderProgressIndicatorClosure1x1x2(private val progress: BackendProgress, private val progresses: List<BackendProgress>) : (NoriaContext, Colors) -> Unit {
  override fun invoke(context: NoriaContext, colors: Colors) {
    context.run {
      boundary {
        BoxWithConstraints {
          Row(
            verticalAlignment = Alignment.CenterVertically
          ) {
            // constraints.maxWidth is in pixels, so it is converted to dp with the current density
            // before it is compared with the dp thresholds.
            val maxWidth = this@BoxWithConstraints.constraints.maxWidth
            val maxWidthDp = with(getDensity()) { maxWidth.toDp() }
            // Narrow headers get a shorter hint; very narrow ones show only the spinner
            val showCompactHint = maxWidthDp < 220.dp
            // Below 150 dp this overrides the compact hint. For example, 180 dp gives the full row
            // with a compact hint, while 120 dp gives only the spinner.
            val showOnlyProgress = maxWidthDp < 150.dp

            if (showOnlyProgress) {
              ProgressSpinner(
                type = ProgressSpinnerType.ACCENTED
              )
            }
            else {
              ProgressSpinner(
                type = ProgressSpinnerType.ACCENTED
              )

              Spacer(Modifier.width(6.dp))

              // weight(1f, false) lets the title shrink to make room for the percentage and hint
              // without forcing it to fill the row.
              UiText(
                progress.title,
                modifier = Modifier.weight(1f, false)
              )

              if (progress.fraction != null) {
                Spacer(Modifier.width(4.dp))
                // Scales fraction by 100 and rounds, so 0.426 shows as 43%. Tabular figures keep
                // the digit widths fixed while it changes.
                UiText(
                  progress.fraction!!.times(100).roundToInt().toString() + "%",
                  fontFeatures = fontFeaturesOf(FontFeatureTag.tnum)
                )
              }

              if (progresses.size > 1) {
                Spacer(Modifier.width(4.dp))
                // With three entries this reads "+2" when compact and "+2 more" otherwise.
                UiText(
                  if (showCompactHint) "+" + (progresses.size - 1)
                  else "+" + (progresses.size - 1) + " more",
                  getTheme()[ThemeKeys.listItemTextSecondary],
                  fontFeatures = fontFeaturesOf(FontFeatureTag.tnum)
                )
              }
            }
          }
        }
      }
    }
  }
}
