/*
 * Provides a result check that accepts every result whatever its kind. Also provides an allocator
 * that creates instances through Gson's UnsafeAllocator without running constructors, which leaves
 * fields at their default values.
 */
package support

import com.google.gson.internal.UnsafeAllocator

interface InstanceConstructor {
    fun construct(): Any?
}

/** Decides whether a capture result ends the wait; kind 25 takes any result that arrives. */
class ResultCheck(@JvmField val kind: Int) {
    fun accepts(result: Any?): Boolean = true
}

/** Allocates a class without running any of its constructors. */
object UnsafeAllocation {
    @JvmField
    val allocator = Allocator()

    class Allocator {
        fun allocate(type: Class<*>): Any? = UnsafeAllocator.INSTANCE.newInstance(type)
    }
}
