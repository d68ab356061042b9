/*
 * Holds the front end's icon theme keys as properties of one object, grouped by area in nested
 * objects for AI, file types, breakpoints, plugin preview and processes. Each key pairs a theme id
 * that begins with icon. with an image name, and several keys can share one image, as the two AI
 * keys and the two file-type keys do.
 */
package fleet.frontend.icons

import noria.model.ThemeKey

/** The icons of the front end, by the name of their image. */
object IconKeys {
  val panelLeftOpen: ThemeKey<String> = ThemeKey("icon.panelLeftOpen", "panelLeftOpen")
  val panelLeftClosed: ThemeKey<String> = ThemeKey("icon.panelLeftClosed", "panelLeftClosed")
  val panelRightOpen: ThemeKey<String> = ThemeKey("icon.panelRightOpen", "panelRightOpen")
  val panelRightClosed: ThemeKey<String> = ThemeKey("icon.panelRightClosed", "panelRightClosed")
  val panelBottomOpen: ThemeKey<String> = ThemeKey("icon.panelBottomOpen", "panelBottomOpen")
  val panelBottomClosed: ThemeKey<String> = ThemeKey("icon.panelBottomClosed", "panelBottomClosed")
  val notifications: ThemeKey<String> = ThemeKey("icon.notifications", "notifications")
  val notificationsMute: ThemeKey<String> = ThemeKey("icon.notificationsMute", "notificationsMute")
  val settings: ThemeKey<String> = ThemeKey("icon.settings", "settings")
  val plugin: ThemeKey<String> = ThemeKey("icon.plugin", "plugin")
  val keymap: ThemeKey<String> = ThemeKey("icon.keymap", "keymap")
  val search: ThemeKey<String> = ThemeKey("icon.search", "search")
  val folder: ThemeKey<String> = ThemeKey("icon.folder", "folder")
  val error: ThemeKey<String> = ThemeKey("icon.error", "error")
  val ChevronDown: ThemeKey<String> = ThemeKey("icon.chevronDown", "chevronDown")
  val ChevronRight: ThemeKey<String> = ThemeKey("icon.chevronRight", "chevronRight")
  val Close: ThemeKey<String> = ThemeKey("icon.close", "close")
  val arrowUp: ThemeKey<String> = ThemeKey("icon.arrowUp", "arrowUp")
  val arrowDown: ThemeKey<String> = ThemeKey("icon.arrowDown", "arrowDown")
  /**
   * MatchCase, Words and Regex also have lowercase aliases below, so callers can use either
   * spelling and get the same key.
   */
  val MatchCase: ThemeKey<String> = ThemeKey("icon.matchCase", "matchCase")
  val Words: ThemeKey<String> = ThemeKey("icon.words", "words")
  val Regex: ThemeKey<String> = ThemeKey("icon.regex", "regex")
  /**
   * The explicit JVM getter name is needed because the default getter of matchCase, getMatchCase,
   * would clash with the getter of MatchCase; the same holds for words and regex.
   */
  @get:JvmName("matchCaseAlias") val matchCase: ThemeKey<String> get() = MatchCase
  @get:JvmName("wordsAlias") val words: ThemeKey<String> get() = Words
  /**
   * Inside this object, Regex names the key declared above, not the kotlin.text class.
   */
  @get:JvmName("regexAlias") val regex: ThemeKey<String> get() = Regex

  object Ai {
    val assistant: ThemeKey<String> = ThemeKey("icon.ai.assistant", "aiAssistant")
    /**
     * Shares the aiAssistant image with assistant; only the theme id differs.
     */
    val assistantTool: ThemeKey<String> = ThemeKey("icon.ai.assistantTool", "aiAssistant")
  }

  object FileTypes {
    val text: ThemeKey<String> = ThemeKey("icon.fileTypes.text", "fileText")
    /**
     * Uses the plain-text image, so it looks the same as text.
     */
    val cSharp: ThemeKey<String> = ThemeKey("icon.fileTypes.cSharp", "fileText")
  }

  object Breakpoints {
    val breakpointInactive: ThemeKey<String> = ThemeKey("icon.breakpoints.breakpointInactive", "breakpointInactive")
  }

  object Plugins {
    /**
     * These keys are reached as IconKeys.Plugins.Preview.splitDown and the like.
     */
    object Preview {
      val splitDown: ThemeKey<String> = ThemeKey("icon.plugins.preview.splitDown", "splitDown")
      val imageLarge: ThemeKey<String> = ThemeKey("icon.plugins.preview.imageLarge", "imageLarge")
      val splitRight: ThemeKey<String> = ThemeKey("icon.plugins.preview.splitRight", "splitRight")
    }
  }

  object Process {
    val processError: ThemeKey<String> = ThemeKey("icon.process.processError", "processError")
    val processRunning: ThemeKey<String> = ThemeKey("icon.process.processRunning", "processRunning")
    val onBreakpoint: ThemeKey<String> = ThemeKey("icon.process.onBreakpoint", "onBreakpoint")
  }
}
