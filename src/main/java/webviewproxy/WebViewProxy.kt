/*
 * A callback holder and an id-to-instance map; adding under an id already taken replaces the
 * earlier instance.
 */
package webviewproxy

/** Holds the callback of one `pigeon_newInstance` send. */
class CallbackHolder(@JvmField val callback: (Result<Unit>) -> Unit)

/** Keeps the host's instances under their ids. */
open class InstanceRegistry {
    @JvmField
    val instances = HashMap<Long, Any>()

    open fun addHostInstance(id: Long, instance: Any) {
        instances[id] = instance
    }
}
