package fleet.frontend.ui.editor

import fleet.frontend.editor.StatusBarExtension
import fleet.frontend.editor.StatusBarWidget

/** What the file-details part of the status bar shows, besides the caret position. */
data class StatusBarData(
  val languageName: String?,
  val encoding: String?,
  val lineEnding: String?,
  val extensions: List<StatusBarExtension>,
  val widgets: List<StatusBarWidget>,
)

/** A graph of nodes and the edges between them; sorts the nodes so that each comes before those it points to. */
class DirectedGraph<T> {
  /**
   * Insertion-ordered sets make nodes with no order between them come out in the order they were
   * added.
   */
  private val nodes = LinkedHashSet<T>()
  private val edges = LinkedHashMap<T, LinkedHashSet<T>>()

  fun addNode(node: T) {
    nodes.add(node)
  }

  fun addEdge(from: T, to: T) {
    addNode(from)
    addNode(to)
    // A repeated edge adds nothing, so each pair counts once in the in-degrees.
    edges.getOrPut(from) { LinkedHashSet() }.add(to)
  }

  /** The nodes, each before the nodes it points to, else in the order they were added; the nodes of a cycle are left out. */
  fun topologicalSort(): List<T> {
    val inDegree = nodes.associateWithTo(LinkedHashMap()) { 0 }
    edges.values.forEach { targets -> targets.forEach { inDegree[it] = inDegree.getValue(it) + 1 } }
    // Starts from the nodes no edge points to.
    val ready = ArrayDeque(nodes.filter { inDegree.getValue(it) == 0 })
    val result = ArrayList<T>()
    // A node on a cycle, or after one, never reaches in-degree 0 and is left out: with a→b, b→c,
    // c→b the result is [a].
    while (ready.isNotEmpty()) {
      val node = ready.removeFirst()
      result.add(node)
      edges[node]?.forEach { target ->
        val degree = inDegree.getValue(target) - 1
        inDegree[target] = degree
        if (degree == 0) ready.addLast(target)
      }
    }
    // A result shorter than the node set means a cycle.
    return result
  }
}
