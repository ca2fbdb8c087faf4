/*
 * Reports whether the reader SDK's main class loads, catching only ClassNotFoundException.
 */
package sdk

object SdkAvailability {
    /** True when the Mantra Android SDK's classes load. */
    @JvmStatic
    fun isAvailable(): Boolean = try {
        Class.forName("com.mantra.mfs100.MFS100")
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}
