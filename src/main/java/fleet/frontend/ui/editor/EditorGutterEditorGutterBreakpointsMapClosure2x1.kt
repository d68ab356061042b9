/*
 * Builds a map from line number to the breakpoints that belong in an editor's gutter, as a
 * function of a NoriaContext. Breakpoints are collected only when hover widgets are enabled and
 * the editor has a file address; otherwise the result is an empty map.
 */
package fleet.frontend.ui.editor

import fleet.api.FileAddress
import fleet.common.document.getLine
import fleet.util.Multimap
import fleet.util.arrayListMultiMap
import noria.NoriaContext
import noria.memo

internal class EditorGutterEditorGutterBreakpointsMapClosure2x1(
    private val hoverWidgetsEnabled: Boolean,
    private val editorFileAddress: FileAddress?
) : (NoriaContext) -> Multimap<Long, EditorBreakpoint> {
    override fun invoke(context: NoriaContext): Multimap<Long, EditorBreakpoint> {
        val breakpointsMap = arrayListMultiMap<Long, EditorBreakpoint>()
        if (hoverWidgetsEnabled && editorFileAddress != null) {
            // The collected list is memoized under the file address, so it is gathered from all
            // support entities again only when that key changes.
            val breakpoints: List<EditorBreakpoint> = context.memo(editorFileAddress) {
                EditorBreakpointSupportEntity.all().flatMap { support ->
                    support.editorBreakpointSupport.collectBreakpoints(editorFileAddress)
                }
            }
            for (breakpoint in breakpoints) {
                // Breakpoints anchored on the same line all stay under that line's key.
                breakpointsMap.put(breakpoint.anchor.getLine(), breakpoint)
            }
        }
        return breakpointsMap
    }
}
