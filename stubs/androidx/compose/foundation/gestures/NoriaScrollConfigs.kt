// Stand-in for the scroll-config extensions of the product's fork of Compose foundation: wheel sensitivity,
// faster scrolling with Alt, and axis latching, wrapped around Compose's own (internal) ScrollConfig.
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package androidx.compose.foundation.gestures

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.isAltPressed
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import kotlin.math.abs

/** Wheel scrolling scaled by [sensitivity]. */
internal fun ScrollConfig.withSensitivity(sensitivity: Float): ScrollConfig = ScaledScrollConfig(this) { sensitivity }

/** Wheel scrolling [altFactor] times faster while Alt is held. */
internal fun ScrollConfig.withAltSensitivityScaling(altFactor: Float = 5f): ScrollConfig =
  ScaledScrollConfig(this) { event -> if (event.keyboardModifiers.isAltPressed) altFactor else 1f }

/** Each wheel gesture keeps to the axis it started on, until the wheel rests for [timeoutMillis]. */
internal fun ScrollConfig.withLatching(timeoutMillis: Long = 150): ScrollConfig = LatchingScrollConfig(this, timeoutMillis)

private abstract class ForwardingScrollConfig(protected val base: ScrollConfig) : ScrollConfig {
  override val isSmoothScrollingEnabled: Boolean get() = base.isSmoothScrollingEnabled
  override fun isPreciseWheelScroll(event: PointerEvent): Boolean = base.isPreciseWheelScroll(event)
  protected fun Density.baseScroll(event: PointerEvent, bounds: IntSize): Offset =
    with(base) { calculateMouseWheelScroll(event, bounds) }
}

private class ScaledScrollConfig(base: ScrollConfig, private val factor: (PointerEvent) -> Float) : ForwardingScrollConfig(base) {
  override fun Density.calculateMouseWheelScroll(event: PointerEvent, bounds: IntSize): Offset =
    baseScroll(event, bounds) * factor(event)
}

private class LatchingScrollConfig(base: ScrollConfig, private val timeoutMillis: Long) : ForwardingScrollConfig(base) {
  private var lastEventTime = 0L
  private var horizontal: Boolean? = null

  override fun Density.calculateMouseWheelScroll(event: PointerEvent, bounds: IntSize): Offset {
    val delta = baseScroll(event, bounds)
    val time = event.changes.firstOrNull()?.uptimeMillis ?: 0L
    if (horizontal == null || time - lastEventTime > timeoutMillis) {
      horizontal = if (delta == Offset.Zero) null else abs(delta.x) > abs(delta.y)
    }
    lastEventTime = time
    return when (horizontal) {
      true -> Offset(delta.x, 0f)
      false -> Offset(0f, delta.y)
      null -> delta
    }
  }
}
