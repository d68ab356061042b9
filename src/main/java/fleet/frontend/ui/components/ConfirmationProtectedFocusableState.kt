package fleet.frontend.ui.components

/** The hint a confirmation-protected focusable shows: none, how to focus it (hovered), how to leave it (confirmed). */
enum class ConfirmationProtectedFocusableState { Idle, Hovered, Confirmed }
