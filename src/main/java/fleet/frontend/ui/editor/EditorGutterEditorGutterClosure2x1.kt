/*
 * Tracks which text line the pointer hovers over in the gutter and writes that line's number into
 * a shared MutableState. The invoke loop waits for hover changes for as long as its coroutine
 * stays active. On enter and move events, it maps the pointer's y position to a layout line
 * through the line height. It then turns that line's start offset into a line number. Consumed
 * moves and exits set the state to null.
 */
package fleet.frontend.ui.editor

import andel.lines.LineBasedHeight
import andel.text.TextLines

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputScope

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive

import noria.ui.components.editor.EditorData

internal class EditorGutterEditorGutterClosure2x1(
    private val lineHeight: Float,
    private val editorData: EditorData,
    private val hoveredLineNumber: MutableState<Long?>,
    private val textLines: TextLines,
) : suspend (PointerInputScope) -> Unit {
    override suspend operator fun invoke(inputScope: PointerInputScope): Unit = inputScope.run {
        // The context is captured outside awaitPointerEventScope, so the loop stops once the
        // pointer-input coroutine is cancelled.
        val scope = currentCoroutineContext()
        awaitPointerEventScope {
            while (scope.isActive) {
                val (eventType, pointerInputChange) = awaitHoverChange(false)
                when (eventType) {
                    PointerEventType.Enter, PointerEventType.Move -> {
                        if (!pointerInputChange.isConsumed) {
                            // Measures y in line heights, so y 45 with a line height of 20 gives
                            // 2.25.
                            val ratio = pointerInputChange.position.y / lineHeight
                            val calculatedLine = with(editorData) {
                                linesLayout.line(LineBasedHeight.fromRatio(ratio))
                            }


                            // The line's start offset is what is converted, so any point within a
                            // layout line maps to the same number.
                            hoveredLineNumber.value = textLines.offsetToLineNumber(calculatedLine.from)

                            //we don't want to consume the event, just intercept it and continue the bubbling
                        } else {
                            hoveredLineNumber.value = null
                        }
                    }
                    PointerEventType.Exit -> {
                        hoveredLineNumber.value = null
                    }
                    else -> {}
                }
            }
        }
    }
}
