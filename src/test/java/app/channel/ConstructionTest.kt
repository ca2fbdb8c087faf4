/*
 * Tests PigeonChannelHandler's construct() and its view-class matching under Robolectric, so
 * Android views can be built. Kind 11 calls a no-argument constructor and wraps its failure. Other
 * kinds allocate an instance without running any constructor.
 */
package app.channel

import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConstructionTest {
    class Built {
        val made = true
    }

    class Failing {
        init {
            throw IllegalStateException("refused")
        }
    }

    class NoDefault(val label: String)

    @Test
    fun kind11CallsTheNoArgumentConstructor() {
        assertTrue((PigeonChannelHandler(Built::class.java.getConstructor(), 11).construct() as Built).made)
        val e = assertThrows(RuntimeException::class.java) {
            PigeonChannelHandler(Failing::class.java.getConstructor(), 11).construct()
        }
        /**
         * The message names the constructor as Gson's helper formats it. The cause is the
         * exception thrown inside init itself, not a reflection wrapper.
         */
        assertEquals("Failed to invoke constructor 'app.channel.ConstructionTest\$Failing()' with no args", e.message)
        assertSame(IllegalStateException::class.java, e.cause!!.javaClass)
    }

    @Test
    fun otherKindsAllocateWithoutAConstructor() {
        val made = PigeonChannelHandler(NoDefault::class.java, 0).construct() as NoDefault
        // No constructor ran, so the field that it sets is still null.
        assertNull(made.label)
    }

    @Test
    fun matchesViewClass() {
        val context = RuntimeEnvironment.getApplication()
        val handler = PigeonChannelHandler(arrayOf<Class<*>>(TextView::class.java), 0)
        // Button extends TextView, so a subclass matches, while a plain View and null do not.
        assertTrue(handler.matchesViewClass(Button(context)))
        assertFalse(handler.matchesViewClass(View(context)))
        assertFalse(handler.matchesViewClass(null))
    }
}
