// Stand-in for noria.windowManagement.api's element state: whether a key or button went down or up.
package noria.windowManagement.api

enum class ElementState { Pressed, Released }
