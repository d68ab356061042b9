/*
 * Adds the goto panel's preview and open-in-tab icons to IconKeys as extension properties. Their
 * values live in a private object, so code reaches them only through IconKeys.
 */
package fleet.frontend.icons

import noria.model.ThemeKey

val IconKeys.previewRightOpen: ThemeKey<String> get() = GotoPanelIconKeys.previewRightOpen
val IconKeys.previewRightClosed: ThemeKey<String> get() = GotoPanelIconKeys.previewRightClosed
val IconKeys.previewBottomOpen: ThemeKey<String> get() = GotoPanelIconKeys.previewBottomOpen
val IconKeys.previewBottomClosed: ThemeKey<String> get() = GotoPanelIconKeys.previewBottomClosed
val IconKeys.openInTab: ThemeKey<String> get() = GotoPanelIconKeys.openInTab

/**
 * Each key pairs a theme id that begins with icon. with an image name, as in IconKeys.
 */
private object GotoPanelIconKeys {
  val previewRightOpen: ThemeKey<String> = ThemeKey("icon.previewRightOpen", "previewRightOpen")
  val previewRightClosed: ThemeKey<String> = ThemeKey("icon.previewRightClosed", "previewRightClosed")
  val previewBottomOpen: ThemeKey<String> = ThemeKey("icon.previewBottomOpen", "previewBottomOpen")
  val previewBottomClosed: ThemeKey<String> = ThemeKey("icon.previewBottomClosed", "previewBottomClosed")
  val openInTab: ThemeKey<String> = ThemeKey("icon.openInTab", "openInTab")
}
