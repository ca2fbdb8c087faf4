/*
 * Renders a constructor as text using Gson's internal reflection helper.
 */
package reflection

import com.google.gson.internal.reflect.ReflectionHelper
import java.lang.reflect.Constructor

object ReflectionUtil {
    @JvmStatic
    fun describeConstructor(constructor: Constructor<*>): String = ReflectionHelper.constructorToString(constructor)
}
