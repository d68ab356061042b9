package fleet.frontend.ui.components

/** Where an action button shows the shortcut of its trigger. */
enum class ShortcutHintPosition { Tooltip }
