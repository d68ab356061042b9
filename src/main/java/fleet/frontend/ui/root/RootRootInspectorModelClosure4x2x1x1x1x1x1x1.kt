/*
 * Always supplies no offset: invoke returns null on every call.
 */
package fleet.frontend.ui.root

import androidx.compose.ui.geometry.Offset

internal object RootRootInspectorModelClosure4x2x1x1x1x1x1x1 : () -> Offset? {
  override fun invoke(): Offset? = null
}
