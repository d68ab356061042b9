package fleet.frontend

/** Switches of features still being tried out. */
object FeatureFlags {
  /** Tab headers show their close button on the left, in place of the icon, whatever the tabs style. */
  val tabCloseButtonOnTheLeft: Boolean = System.getProperty("fleet.tabs.closeButtonOnTheLeft").toBoolean()

  /** The editor's context menu offers the AI's unit test generation. */
  val makeUnitTestGenerationVisible: Boolean = System.getProperty("fleet.ai.unitTestGeneration").toBoolean()

  /** Editors draw no gutter. */
  val disableGutter: Boolean = System.getProperty("fleet.editor.disableGutter").toBoolean()

  /** The editor draws each chunk of text of a line as one paragraph. */
  val renderTextChunkWithOneParagraph: Boolean = System.getProperty("fleet.editor.textChunkWithOneParagraph").toBoolean()
}
