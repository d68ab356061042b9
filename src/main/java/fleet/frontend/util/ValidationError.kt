package fleet.frontend.util

/** Why a value typed by the user is refused; [value] is the message shown to them. */
data class ValidationError(val value: String)
