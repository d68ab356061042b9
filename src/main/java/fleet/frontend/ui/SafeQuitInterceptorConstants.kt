package fleet.frontend.ui

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/** A second quit key stroke within this delay quits. */
internal val SAFE_QUIT_HANDLER_DELAY_MILLIS: Duration = 1000.milliseconds

/** A close request this long after the last quit key stroke comes from elsewhere than the key stroke. */
internal val NO_SHORTCUT_PRESSED_THRESHOLD_MILLIS: Duration = 300.milliseconds
