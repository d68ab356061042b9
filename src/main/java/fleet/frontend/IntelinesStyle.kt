package fleet.frontend

/** How the interlines of the Places panel show an editor: as a bare preview (Old) or with its navigation and status bars (New). */
enum class IntelinesStyle { Old, New }
