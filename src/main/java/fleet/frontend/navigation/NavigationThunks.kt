package fleet.frontend.navigation

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.api.FileAddress
import fleet.frontend.fsd.fileIcon
import fleet.frontend.layout.fileName
import noria.model.ThemeKey

/** What the tab of a pending navigation shows in its header. */
data class ThunkHeader(val displayName: String, val icon: ThemeKey<String>?, val tooltipText: String?)

/** A navigation under way: its tab shows a placeholder until the view it opens replaces it. */
data class NavigationThunkLayoutEntity(override val eid: Int) : Entity {
  /** The file the navigation opens, when it opens one. */
  val fileAddress: FileAddress? by fileAddressAttr
  val displayName: String? by displayNameAttr

  /**
   * Null without a file.
   */
  fun icon(): ThemeKey<String>? = fileAddress?.let { fileIcon(it.fileName) }

  /**
   * Named by the display name, else the file name, else "Opening…"; the tooltip is the file's
   * path.
   */
  fun thunkHeader(): ThunkHeader = ThunkHeader(displayName ?: fileAddress?.fileName ?: "Opening…", icon(), fileAddress?.path?.path)

  companion object : EntityType<NavigationThunkLayoutEntity>(NavigationThunkLayoutEntity::class, ::NavigationThunkLayoutEntity) {
    val fileAddressAttr = optionalTransient<FileAddress>("fileAddress")
    val displayNameAttr = optionalTransient<String>("displayName")
  }
}
