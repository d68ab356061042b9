package fleet.frontend.ui.editor

import noria.model.ThemeKey

/** The icons of the editor's gutter: the markers of foldable (expanded) and folded regions. */
internal object Icons {
  object Default {
    /**
     * Expand marks a region that is open and can fold; Collapse marks a folded one.
     */
    val Expand: ThemeKey<String> = ThemeKey("icon.gutter.foldExpanded", "chevronDown")
    val Collapse: ThemeKey<String> = ThemeKey("icon.gutter.foldCollapsed", "chevronRight")
  }
}
