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
}
