// Stand-in for fleet.common.smartMode: the state of smart mode; without an analysis back end it is off for good.
package fleet.common.smartMode

enum class SmartModeState { DISABLED, STARTING, ENABLED, UNAVAILABLE }

fun smartModeState(): SmartModeState = SmartModeState.UNAVAILABLE

/** Whether the user can turn smart mode on from this state. */
fun SmartModeState.canSmartModeBeTurnedOn(): Boolean = this == SmartModeState.DISABLED
