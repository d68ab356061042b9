// Stand-in for noria.windowManagement: windows are Compose for desktop windows (or, with no display, drawn
// in the composition that asks for them); their AWT events come to subscribers as noria window events.
package noria.windowManagement.api

class WindowManager
