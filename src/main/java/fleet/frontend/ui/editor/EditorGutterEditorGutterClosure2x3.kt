/*
 * Measures an editor gutter inside a culling layout and composes its contents only for the lines
 * currently in view. The class is a function object used as a measure policy. Its invoke sizes the
 * gutter, then its placement lambda receives the visible bounds and works out the visible lines,
 * pixel offsets, breakpoint icon size, shaped digits and theme colors. It passes all of these,
 * with the captured constructor state, to EditorGutterEditorGutterClosure2x3x1x1 as Box content.
 * hoveredLineNumber and painter are shared mutable holders that this class forwards without
 * reading or writing.
 */
package fleet.frontend.ui.editor

import andel.text.TextLines
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import fleet.compose.foundation.culling.layout.CullingLayoutMeasureScope
import fleet.compose.theme.LocalContrast
import fleet.compose.theme.graphics.applyAlpha
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.util.Multimap
import noria.ClosureContext
import noria.noriaContext
import noria.Storage
import androidx.compose.runtime.remember
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.GutterHoverWidget
import noria.ui.components.editor.GutterLayout
import noria.ui.components.editor.GutterSide
import noria.ui.components.editor.MonospacedFontMetrics
import noria.ui.components.editor.visibleLines

internal class EditorGutterEditorGutterClosure2x3(
  private val layout: GutterLayout,
  private val editorData: EditorData,
  private val fontMetrics: MonospacedFontMetrics,
  private val gutterTextStyle: TextStyle,
  private val paintCurrentLine: Boolean,
  private val extender: GutterExtender?,
  private val lineStatusEnabled: Boolean,
  private val textLines: TextLines,
  private val hasFoldings: Boolean,
  private val digitBaseline: Float,
  private val hasExtension: Boolean,
  private val breakpointsMap: Multimap<Long, EditorBreakpoint>,
  private val gutterSide: GutterSide,
  private val editorDataState: State<EditorData>,
  private val hoverRenderer: GutterHoverWidget?,
  private val lineHeight: Float,
  private val hoverWidgetsEnabled: Boolean,
  private val hoveredLineNumber: MutableState<Long?>,
  private val painter: Storage<((DrawScope) -> Unit)?>,
  private val caretLine: Long,
  private val focusState: (ClosureContext) -> FocusState?,
  private val lineNumbersEnabled: Boolean,
) : (CullingLayoutMeasureScope, Constraints) -> MeasureResult {
    override fun invoke(cullingLayout: CullingLayoutMeasureScope, constraints: Constraints): MeasureResult {
        // The gutter's Dp width is rounded to pixels and then clamped. For example, 48.dp at
        // density 2 gives 96px, and a maxWidth of 80 cuts that to 80.
        val width = constraints.constrainWidth(with(cullingLayout) { layout.width.roundToPx() })
        // The full height is taken from gutterHeight using the effective line height, then clamped
        // to the incoming constraints.
        val height = constraints.constrainHeight(cullingLayout.gutterHeight(editorData, fontMetrics.effectiveLineHeight))
        // The trailing lambda gets the currently visible bounds, so the per-line work below
        // depends on how much is in view, not on the document's length.
        return cullingLayout.layout(
            width,
            height,
        ) { visibleBounds ->
            val visibleLines = visibleLines(
                editorData.linesLayout,
                with(cullingLayout) { visibleBounds.top.toDp() },
                with(cullingLayout) { visibleBounds.bottom.toDp() },
                fontMetrics.effectiveLineHeight,
            ).toList()
            // When no line intersects the viewport, nothing is composed, but the gutter still
            // keeps its measured width and height.
            if (visibleLines.isEmpty()) return@layout
            // Both offsets are rounded to whole pixels before being turned into floats, so drawing
            // code receives integral positions.
            val lineNumberColumnLeftPx = with(cullingLayout) { layout.lineNumberColumnLeftOffset.roundToPx() }.toFloat()
            val topHalfLeadingPx = with(cullingLayout) { fontMetrics.topHalfLeading.roundToPx() }.toFloat()
            // The icon fills the line minus the leading above and below it. For example, a 20.dp
            // line with 3.dp topHalfLeading gives a 14.dp square.
            val breakpointSize = fontMetrics.effectiveLineHeight - fontMetrics.topHalfLeading * 2
            val breakpointIconSize = DpSize(breakpointSize, breakpointSize)
            // These composition locals are read inside the lambda because its body composes
            // content, as the remember and Box calls show.
            val fontFamilyResolver = LocalFontFamilyResolver.current
            val density = LocalDensity.current
            // Digit glyphs are reshaped only when the style, font resolver or density changes.
            val digitTextLines = remember(Triple(gutterTextStyle, fontFamilyResolver, density)) {
                shapeDigits(gutterTextStyle, fontFamilyResolver, density)
            }
            // Default and current-line number colors both have the contrast level applied as
            // alpha.
            val linesColor = theme[ThemeKeys.editorLineNumberDefault].applyAlpha(LocalContrast.current)
            val selectedLineColor = theme[ThemeKeys.editorLineNumberCurrent].applyAlpha(LocalContrast.current)
            // Color.Unspecified stands in when current-line painting is off. A focused and an
            // unfocused variant are both prepared, and the choice between them is left to the
            // content, which also receives focusState.
            val currentLineBackground =
                if (paintCurrentLine) theme[ThemeKeys.editorCurrentLineBackgroundDefault]
                else Color.Unspecified
            val currentLineBackgroundForFocused =
                if (paintCurrentLine) theme[ThemeKeys.editorCurrentLineBackgroundFocused]
                else Color.Unspecified
            // The arguments are passed by position, so their order must match the content class's
            // constructor exactly.
            Box(noriaContext(),
                Modifier.width(with(cullingLayout) { width.toDp() }),
                content = EditorGutterEditorGutterClosure2x3x1x1(
                    visibleLines, extender, hasFoldings, layout, height,
                    editorData, fontMetrics, hoveredLineNumber, painter, digitTextLines, textLines, caretLine,
                    paintCurrentLine, focusState, currentLineBackgroundForFocused, currentLineBackground,
                    width.toFloat(), lineHeight, lineNumbersEnabled, lineNumberColumnLeftPx, gutterSide,
                    selectedLineColor, linesColor, lineStatusEnabled, cullingLayout,
                    digitBaseline, hasExtension, breakpointsMap, editorDataState, hoverRenderer, topHalfLeadingPx,
                    breakpointIconSize, hoverWidgetsEnabled,
                )
            )
        }
    }
}
