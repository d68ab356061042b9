package fleet.frontend.ui.layout.window

import fleet.frontend.layout.WindowEntity

// Default for LocalWindowEntity: fails when no window entity has been provided
internal object WindowViewLocalWindowEntityClosure : () -> WindowEntity {
  /**
   * Reached only when read outside a provider; error() throws IllegalStateException with this
   * message.
   */
  override fun invoke(): WindowEntity = error("LocalWindowEntity is not provided")
}
