// Stand-in for fleet.util's EnumSet: the JDK's.
package fleet.util

typealias EnumSet<E> = java.util.EnumSet<E>
