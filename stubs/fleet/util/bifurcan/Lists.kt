// Stand-in for fleet.util.bifurcan's persistent list: Kotlin's read-only list.
package fleet.util.bifurcan

typealias List<T> = kotlin.collections.List<T>
