// Stand-in for the in-house rhizomedb entity store: immutable DB snapshots, one ChangeScope per transaction,
// entities as data classes over their eid with attributes declared in their EntityType companion.
package com.jetbrains.rhizomedb

import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.coroutines.asContextElement
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

typealias EID = Int

/** Read access to one state of the store. */
interface Query {
  fun value(eid: EID, attr: Attribute<*>): Any?
  fun eidsOf(type: EntityType<*>): List<EID>
  fun entityExists(eid: EID): Boolean
  fun snapshot(): DB
}

interface Entity {
  val eid: EID

  companion object {
    /** The attribute every entity carries: its [EntityType]. */
    val type: Attribute<EntityType<*>> = Attribute("entity/type", required = true, ref = false)
  }
}

open class Attribute<T>(val name: String, val required: Boolean, val ref: Boolean) {
  val attr: Attribute<T> get() = this

  @Suppress("UNCHECKED_CAST")
  operator fun getValue(thisRef: Entity, property: KProperty<*>): T {
    val v = currentQuery().value(thisRef.eid, this)
    if (v == null && required) throw EntityDoesNotExistException("${thisRef.eid}.$name")
    return v as T
  }

  override fun toString(): String = name
}

class EntityDoesNotExistException(message: String) : RuntimeException(message)

/** The attributes of the entities of type [E]: the required ones and the optional ones. */
abstract class Attributes<E : Entity> {
  inner class Required<T>(name: String, ref: Boolean = false) : Attribute<T>(name, true, ref)
  inner class Optional<T>(name: String, ref: Boolean = false) : Attribute<T?>(name, false, ref)
}

open class EntityType<E : Entity>(val entityClass: KClass<E>, val factory: (EID) -> E) : Attributes<E>() {
  val name: String get() = entityClass.qualifiedName ?: entityClass.toString()
  protected fun <T> requiredTransient(name: String): Required<T> = Required("${this.name}/$name")
  protected fun <T> optionalTransient(name: String): Optional<T> = Optional("${this.name}/$name")
  protected fun <T : Entity> requiredRef(name: String): Required<T> = Required("${this.name}/$name", true)
  protected fun <T : Entity> optionalRef(name: String): Optional<T> = Optional("${this.name}/$name", true)
  /** An optional attribute of plain values written with [serializer] (kept in memory here). */
  @Suppress("UNUSED_PARAMETER")
  protected fun <T> optionalValue(name: String, serializer: kotlinx.serialization.KSerializer<T>): Optional<T> = Optional("${this.name}/$name")

  fun all(): List<E> = currentQuery().let { q -> q.eidsOf(this).map(factory) }
  fun singleOrNull(): E? = all().singleOrNull()
  fun single(): E = all().single()

  /** Creates an entity of this type in the transaction in force. */
  fun new(init: ChangeScope.(E) -> Unit = {}): E = currentChangeScope().new(this, init)

  override fun toString(): String = name
}

/** One fact of a transaction: an attribute value added to or retracted from an entity. */
data class Datom(val eid: EID, val attr: Attribute<*>, val value: Any?, val added: Boolean)

class Novelty(val datoms: List<Datom>) : Iterable<Datom> {
  override fun iterator(): Iterator<Datom> = datoms.iterator()
  operator fun plus(other: Novelty): Novelty = Novelty(datoms + other.datoms)
  companion object { val Empty = Novelty(emptyList()) }
}

/** An immutable state of the store. */
class DB internal constructor(
  internal val entities: PersistentMap<EID, PersistentMap<Attribute<*>, Any?>>,
  val timestamp: Long,
  internal val nextEid: EID,
) : Query {
  override fun value(eid: EID, attr: Attribute<*>): Any? = entities[eid]?.get(attr)
  override fun eidsOf(type: EntityType<*>): List<EID> =
    entities.entries.filter { it.value[Entity.type] === type }.map { it.key }.sorted()
  override fun entityExists(eid: EID): Boolean = entities.containsKey(eid)
  override fun snapshot(): DB = this

  /** Applies [f] as one transaction and returns the new snapshot with what it changed. */
  fun change(f: ChangeScope.() -> Unit): Pair<DB, Novelty> {
    val scope = ChangeScope(this)
    scope.asOf { scope.f() }
    return scope.result() to Novelty(scope.novelty)
  }

  companion object {
    fun empty(): DB = DB(persistentMapOf(), 0, 1)
  }
}

class DbContext<out Q : Query>(val impl: Q)

private val contextStack = ThreadLocal<ArrayList<Query>>()

/** The state read when no [asOf] is in force on this thread: set by the program to the last rendered one. */
@Volatile
var defaultQuery: Query? = null

/** The state that coroutines read outside any [asOf], before [defaultQuery]; set by their context (see [queryContextElement]). */
private val coroutineQuery = ThreadLocal<Query?>()

/** Makes the coroutines that run with it read [query] outside any [asOf]. */
fun queryContextElement(query: Query): kotlin.coroutines.CoroutineContext.Element = coroutineQuery.asContextElement(query)

fun currentQuery(): Query =
  contextStack.get()?.lastOrNull() ?: coroutineQuery.get() ?: defaultQuery ?: error("no DB in context")

fun currentChangeScope(): ChangeScope =
  contextStack.get()?.lastOrNull() as? ChangeScope ?: error("not in a transaction")

fun <Q : Query, T> Q.asOf(f: DbContext<Q>.() -> T): T {
  val stack = contextStack.get() ?: ArrayList<Query>().also(contextStack::set)
  stack.add(this)
  try {
    return DbContext(this).f()
  }
  finally {
    stack.removeAt(stack.size - 1)
  }
}

/** Tells [tracker] of each read, so that a reader can be told when what it read changes. */
interface ReadTracker {
  fun onRead(eid: EID, attr: Attribute<*>?)
}

class ReadTrackingQueryAPI(val db: DB, private val tracker: ReadTracker) : Query {
  override fun value(eid: EID, attr: Attribute<*>): Any? = db.value(eid, attr).also { tracker.onRead(eid, attr) }
  override fun eidsOf(type: EntityType<*>): List<EID> = db.eidsOf(type).also { tracker.onRead(-1, Entity.type) }
  override fun entityExists(eid: EID): Boolean = db.entityExists(eid).also { tracker.onRead(eid, Entity.type) }
  override fun snapshot(): DB = db
}

/** One transaction's state: the entities as changed so far and what changed. */
internal class Transaction(base: DB) {
  var entities = base.entities
  var nextEid = base.nextEid
  val timestamp = base.timestamp + 1
  val novelty = ArrayList<Datom>()
}

/**
 * One transaction over a snapshot; reads inside it see its own writes. A subclass made with the protected constructor
 * works in the same transaction as the scope it is made from.
 */
open class ChangeScope private constructor(private val tx: Transaction) : Query {
  internal constructor(base: DB) : this(Transaction(base))
  protected constructor(scope: ChangeScope) : this(scope.tx)

  internal val novelty: List<Datom> get() = tx.novelty

  override fun value(eid: EID, attr: Attribute<*>): Any? = tx.entities[eid]?.get(attr)
  override fun eidsOf(type: EntityType<*>): List<EID> =
    tx.entities.entries.filter { it.value[Entity.type] === type }.map { it.key }.sorted()
  override fun entityExists(eid: EID): Boolean = tx.entities.containsKey(eid)
  override fun snapshot(): DB = result()

  internal fun result(): DB = DB(tx.entities, tx.timestamp, tx.nextEid)

  fun <E : Entity> new(type: EntityType<E>, init: ChangeScope.(E) -> Unit = {}): E {
    val eid = tx.nextEid++
    tx.entities = tx.entities.put(eid, persistentMapOf<Attribute<*>, Any?>(Entity.type to type))
    tx.novelty.add(Datom(eid, Entity.type, type, true))
    val entity = type.factory(eid)
    init(entity)
    return entity
  }

  operator fun <T> set(entity: Entity, attr: Attribute<T>, value: T) {
    val attrs = tx.entities[entity.eid] ?: throw EntityDoesNotExistException("${entity.eid}")
    val old = attrs[attr]
    if (old != null) tx.novelty.add(Datom(entity.eid, attr, old, false))
    if (value == null) {
      tx.entities = tx.entities.put(entity.eid, attrs.remove(attr))
    }
    else {
      tx.entities = tx.entities.put(entity.eid, attrs.put(attr, value))
      tx.novelty.add(Datom(entity.eid, attr, value, true))
    }
  }

  @JvmName("setOn")
  operator fun <T> Entity.set(attr: Attribute<T>, value: T) = this@ChangeScope.set(this, attr, value)

  /** Deletes [entity] and every reference to it. */
  fun delete(entity: Entity) {
    val attrs = tx.entities[entity.eid] ?: return
    for ((attr, value) in attrs) tx.novelty.add(Datom(entity.eid, attr, value, false))
    tx.entities = tx.entities.remove(entity.eid)
    for ((eid, other) in tx.entities) {
      for ((attr, value) in other) {
        if (attr.ref && value == entity) set(Ref(eid), attr as Attribute<Any?>, null)
      }
    }
  }

  @JvmName("deleteThis")
  fun Entity.delete() = delete(this)
  fun exists(entity: Entity): Boolean = entityExists(entity.eid)

  private class Ref(override val eid: EID) : Entity
}

fun DB.entityExists(eid: EID): Boolean = entities.containsKey(eid)
fun Entity.exists(): Boolean = currentQuery().entityExists(eid)

/** [exists] as lowered code calls it: the entity given as the argument. */
@JvmName("existsOf")
fun exists(entity: Entity): Boolean = entity.exists()

fun <E : Entity> E.takeIfExists(): E? = takeIf { it.exists() }

/** The entity of [eid] in the snapshot in force, if it exists. */
fun entity(eid: EID): Entity? =
  (currentQuery().value(eid, Entity.type) as EntityType<*>?)?.factory?.invoke(eid)
