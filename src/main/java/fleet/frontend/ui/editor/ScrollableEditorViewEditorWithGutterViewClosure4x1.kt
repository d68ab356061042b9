/*
 * Composes an editor gutter beside a horizontally scrolling editor body and positions the two with
 * a custom Compose layout. The invoke method first builds a content closure that emits the gutter
 * and then the scroll container holding the editor, so the gutter is the first child and the
 * editor the second. It then reuses or rebuilds a measure policy kept in the Noria state, keyed by
 * the gutter side. Finally it hands the content and the policy to a Layout. Each enterScope call
 * is paired with an exitScope on the same context.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.State
import androidx.compose.runtime.runtimeLogger
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import noria.ClosureContext
import noria.NoriaContext
import noria.composable
import noria.noriaContext
import noria.StateCell
import noria.impl.Runtime
import noria.impl.loadAny
import noria.impl.storeAny
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorID
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.GutterLayout
import noria.ui.components.editor.GutterSide
import noria.ui.components.editor.InputMethodHandler
import noria.ui.components.editor.InterlineHostKey
import noria.ui.core.ScrollDirection
import noria.ui.core.ScrollState
import noria.ui.core.boundary
import kotlin.math.max

/**
 * Overlay host body: lays out the editor gutter beside the horizontally
 * scrollable editor, on the side given by [gutterSide].
 */
internal class ScrollableEditorViewEditorWithGutterViewClosure4x1(
  private val editorData: State<EditorData>,
  private val gutterLayout: GutterLayout,
  private val extender: GutterExtender?,
  private val horizontalScrollState: StateCell<ScrollState>,
  private val interlineHostKey: InterlineHostKey,
  private val editorModel: EditorModel,
  private val editorFocusRequester: FocusRequester,
  private val editorId: EditorID,
  private val overrideInputMethodHandler: InputMethodHandler?,
  private val gutterSide: GutterSide,
  private val editorFocusState: MutableState<FocusState?>,
) : (NoriaContext) -> Unit {
  /**
   * Builds the child content first, then resolves the measure policy in its own scope, and emits
   * the Layout that uses both only after that scope is closed.
   */
  override fun invoke(scope: NoriaContext) {
    val content = Runtime.closure(
      arrayOf<Any?>(editorData, gutterLayout, extender, horizontalScrollState, interlineHostKey, editorModel, editorFocusRequester, editorId, overrideInputMethodHandler),
      { layoutScope: NoriaContext ->
        Runtime.enterScope(layoutScope, 582)
        // The gutter receives the editor's focus state through a nested closure, while its
        // modifier makes it a focus target that cannot take focus itself.
        layoutScope.composable { layoutScope.EditorGutter(
          editorData,
          gutterLayout,
          Runtime.closure(
            arrayOf<Any?>(),
            ScrollableEditorViewEditorWithGutterViewClosure4x1x1x1(editorFocusState),
          ) as ClosureContext.() -> FocusState?,
          extender,
          Modifier.focusProperties { canFocus = false }.focusTarget(),
        ) }
        Runtime.exitScope(layoutScope)
        Runtime.enterScope(layoutScope, 585)
        // Only the editor body scrolls horizontally, with its offset held in
        // horizontalScrollState; the gutter stays outside the scroll container and does not move
        // with it.
        withScrollCore(
          layoutScope,
          ScrollDirection.HORIZONTAL,
          horizontalScrollState,
          Runtime.closure(
            arrayOf<Any?>(editorData, gutterLayout, interlineHostKey, extender, editorModel, editorFocusRequester, editorId, overrideInputMethodHandler),
            { scrollScope: NoriaContext ->
              Runtime.enterScope(scrollScope, 584)
              // The editor body is composed inside a boundary within the scroll scope, built from
              // the same editor, gutter and input values as the outer closures.
              scrollScope.boundary(
                Runtime.closure(
                  arrayOf<Any?>(editorData, gutterLayout, interlineHostKey, extender, editorModel, editorFocusRequester, editorId, overrideInputMethodHandler),
                  ScrollableEditorViewEditorWithGutterViewClosure4x1x1x2x1(
                    editorData,
                    editorModel,
                    editorFocusRequester,
                    editorId,
                    overrideInputMethodHandler,
                    gutterLayout,
                    interlineHostKey,
                    extender,
                    editorFocusState,
                  ),
                ) as (NoriaContext) -> Unit,
              )
              Runtime.exitScope(scrollScope)
            },
          ) as (NoriaContext) -> Unit,
        )
        Runtime.exitScope(layoutScope)
      },
    ) as (NoriaContext) -> Unit

    Runtime.enterScope(scope, 586)
    val side = gutterSide

    // Runs block with scopesProtected set to true and restores the previous flag in finally, so
    // the flag is reset even when block throws; with no Noria state the block runs as is.
    fun <T> withScopesProtected(block: () -> T): T {
      val state = scope.noriaState ?: return block()
      val oldValue = state.scopesProtected
      state.scopesProtected = true
      try {
        return block()
      } finally {
        state.scopesProtected = oldValue
      }
    }

    // Measure policy is remembered per gutter side; a stale one is forgotten before a new one is built.
    val storedKey = scope.noriaState?.loadAny()
    scope.noriaState?.storeAny(side)
    val storedValue = scope.noriaState?.loadAny()
    // The stored policy is reused only when the stored side equals the current one and a policy
    // was stored; a first run with nothing stored, or a switch from Left to Right, builds a new
    // one.
    val remembered: Any = if (storedKey == side && storedValue != null) {
      storedValue
    } else {
      // The replaced policy is told it was forgotten, with any error logged rather than rethrown,
      // so building the new policy still goes ahead.
      if (storedValue is RememberObserver) {
        withScopesProtected {
          try {
            storedValue.onForgotten()
          } catch (throwable: Throwable) {
            runtimeLogger.error(throwable, "Failed to call onForgotten on $storedValue")
          }
        }
      }
      withScopesProtected {
        // measurables[0] is the gutter and measurables[1] the editor, matching the order content
        // emits them. The gutter is measured at its natural width, and the editor gets exactly the
        // width left over, never below zero: for maxWidth 800 and a gutter 50 wide, the editor is
        // 750 wide. The layout takes the full 800 and the taller child's height.
        val measure: MeasureScope.(List<Measurable>, Constraints) -> MeasureResult = { measurables, constraints ->
          val gutterPlaceable = measurables[0].measure(constraints.copy(minWidth = 0))
          val gutterWidth = gutterPlaceable.width
          val editorWidth = (constraints.maxWidth - gutterWidth).coerceAtLeast(0)
          val editorPlaceable = measurables[1].measure(constraints.copy(minWidth = editorWidth, maxWidth = editorWidth))
          layout(constraints.maxWidth, max(gutterPlaceable.height, editorPlaceable.height)) {
            // With Left, the editor starts at x 50 in the example; with Right, the editor starts
            // at 0 and the gutter at x 750. A gutter wider than maxWidth leaves the editor 0 wide,
            // so on Right the gutter sits at x 0.
            when (side) {
              GutterSide.Left -> {
                gutterPlaceable.place(0, 0)
                editorPlaceable.place(gutterWidth, 0)
              }
              GutterSide.Right -> {
                editorPlaceable.place(0, 0)
                gutterPlaceable.place(editorWidth, 0)
              }
            }
          }
        }
        val measureFunction = Runtime.closure(arrayOf<Any?>(side), measure) as MeasureScope.(List<Measurable>, Constraints) -> MeasureResult
        val created: MeasurePolicy = ScrollableEditorViewSamAndroidxComposeUiLayoutMeasurePolicyClosure0(measureFunction)
        // The new policy is told it was remembered only when there is Noria state to hold it; a
        // failure is logged and the policy is still returned.
        if (created is RememberObserver && scope.noriaState != null) {
          try {
            created.onRemembered()
          } catch (throwable: Throwable) {
            runtimeLogger.error(throwable, "Failed to call onRemembered on $created")
          }
        }
        created
      }
    }
    // Whichever policy was chosen, reused or new, is written back so the next call can compare its
    // side against the current one.
    scope.noriaState?.storeAny(remembered)
    val policy = remembered as MeasurePolicy
    Runtime.exitScope(scope)
    // The content closure runs in the current Noria context, giving the Layout its children in the
    // gutter-then-editor order the measure policy indexes by.
    scope.composable { Layout(content = { content(noriaContext()) }, measurePolicy = policy) }
  }
}
