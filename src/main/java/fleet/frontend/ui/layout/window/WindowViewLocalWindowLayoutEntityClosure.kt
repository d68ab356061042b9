package fleet.frontend.ui.layout.window

import fleet.frontend.layout.WindowRootLayoutEntity

// Default for LocalWindowLayoutEntity: fails when no layout entity has been provided
internal object WindowViewLocalWindowLayoutEntityClosure : () -> WindowRootLayoutEntity {
  /**
   * Throws IllegalStateException whenever invoked, so a real layout entity must be provided.
   */
  override fun invoke(): WindowRootLayoutEntity = error("LocalWindowLayoutEntity is not provided")
}
