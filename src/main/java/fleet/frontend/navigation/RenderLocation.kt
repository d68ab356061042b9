package fleet.frontend.navigation

/** Where an entity is drawn: its renderer may draw it differently in each place. */
enum class RenderLocation { Header, Panel, CustomInView, GotoPanelPreview, PlacesInterlinePreview }
