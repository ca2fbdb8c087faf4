/*
 * Tells whether a view, possibly null, matches some view class.
 */
package viewmatch

import android.view.View

interface ViewClassMatcher {
    fun matchesViewClass(view: View?): Boolean
}
