package fleet.frontend.ui.layout.window

import fleet.dock.connectors.Skeleton

// Default for LocalSkeleton: fails when no skeleton has been provided
internal object WindowSkeletonLocalSkeletonClosure : () -> Skeleton {
  /**
   * error throws IllegalStateException; there is no fallback skeleton.
   */
  override fun invoke(): Skeleton = error("LocalSkeleton is not provided")
}
