package timeline

/** What stands at each timestamp. */
class TimestampSource(private val entries: Map<Long, Any?>) {
    /** What stands at [timestamp]: null for a null timestamp or one with nothing there. */
    fun lookup(timestamp: Long?): Any? = timestamp?.let(entries::get)
}
