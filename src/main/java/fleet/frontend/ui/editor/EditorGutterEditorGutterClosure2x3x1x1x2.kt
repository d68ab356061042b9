/*
 * Draws the gutter background and line numbers by passing every captured layout, color, caret and
 * focus value to drawGutterBackground on the given DrawScope. Each field goes through unchanged,
 * in constructor order. The only exception is the line number renderer, which is not a field. On
 * each draw it is looked up in the editor data's meta, keyed by LineNumberRenderer's companion,
 * and falls back to LineNumberRenderer.Default when there is no entry.
 */
package fleet.frontend.ui.editor

import andel.lines.Line
import andel.text.TextLines

import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextLayoutResult

import noria.ClosureContext
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.FullLineAttribute
import noria.ui.components.editor.GutterLayout
import noria.ui.components.editor.GutterSide
import noria.ui.components.editor.MonospacedFontMetrics

internal class EditorGutterEditorGutterClosure2x3x1x1x2(
    private val visibleLinePairs: List<Pair<Line, FullLineAttribute?>>,
    private val digitTextLines: Map<Char, TextLayoutResult>,
    private val fontMetrics: MonospacedFontMetrics,
    private val textLines: TextLines,
    private val caretLine: Long,
    private val paintCurrentLine: Boolean,
    private val focusState: ClosureContext.() -> FocusState?,
    private val focusedCurrentLineBackgroundColor: Color,
    private val defaultCurrentLineBackgroundColor: Color,
    private val widthAsFloat: Float,
    private val lineHeight: Float,
    private val replacedLineNumbers: List<Long>,
    private val lineNumbersEnabled: Boolean,
    private val lineNumberColumnLeftAsFloat: Float,
    private val layout: GutterLayout,
    private val gutterSide: GutterSide,
    private val selectedLineNumberColor: Color,
    private val defaultLineNumberColor: Color,
    private val editorData: EditorData,
) : (DrawScope) -> Unit {

    override fun invoke(scope: DrawScope) {
        // Because the renderer lookup happens inside invoke, an entry read from meta is fetched
        // again on every draw rather than cached in the instance.
        scope.drawGutterBackground(
            visibleLinePairs,
            digitTextLines,
            fontMetrics,
            textLines,
            caretLine,
            paintCurrentLine,
            focusState,
            focusedCurrentLineBackgroundColor,
            defaultCurrentLineBackgroundColor,
            widthAsFloat,
            lineHeight,
            replacedLineNumbers,
            lineNumbersEnabled,
            lineNumberColumnLeftAsFloat,
            layout,
            gutterSide,
            selectedLineNumberColor,
            defaultLineNumberColor,
            editorData.meta[LineNumberRenderer.Companion] ?: LineNumberRenderer.Default,
        )
    }
}
