/*
 * Supplies a constant count: invoke returns 0 on every call.
 */
package fleet.frontend.ui.root

internal object RootRootInspectorModelClosure4x2x1x1x1x1x1x4 : () -> Int {
  override fun invoke(): Int = 0
}
