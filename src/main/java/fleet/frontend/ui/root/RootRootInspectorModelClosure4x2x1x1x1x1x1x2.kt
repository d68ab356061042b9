/*
 * Always supplies no size: invoke returns null on every call.
 */
package fleet.frontend.ui.root

import androidx.compose.ui.unit.IntSize

internal object RootRootInspectorModelClosure4x2x1x1x1x1x1x2 : () -> IntSize? {
  override fun invoke(): IntSize? = null
}
