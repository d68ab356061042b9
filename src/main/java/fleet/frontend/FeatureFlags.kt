package fleet.frontend

/** Switches of features still being tried out. */
object FeatureFlags {
  /** Tab headers show their close button on the left, in place of the icon, whatever the tabs style. */
  val tabCloseButtonOnTheLeft: Boolean = System.getProperty("fleet.tabs.closeButtonOnTheLeft").toBoolean()
}
