/*
 * Maps a timestamp to a value, which may be null.
 */
package functions

interface ValueTransform {
    fun transform(timestamp: Any?): Any?
}
