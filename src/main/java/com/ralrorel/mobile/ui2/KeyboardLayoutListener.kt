/*
 * Detects the soft keyboard on every global layout by comparing the root view height with the
 * visible window frame. It notifies the callback only when the estimated visibility flips.
 */
package com.ralrorel.mobile.ui2

import android.graphics.Rect
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import com.ralrorel.acronistrueimage.MainActivity

class KeyboardLayoutListener(
    private val parentView: View,
    private val callback: MainActivity.KeyboardCallback
) : ViewTreeObserver.OnGlobalLayoutListener {

    private val visibleThreshold: Int = 100

    /**
     * Gives 148 dp on Lollipop and later, and 100 dp before it.
     */
    private val keyboardThreshold: Int =
        visibleThreshold + if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 48 else 0

    private val displayFrame = Rect()
    private var keyboardVisible = false

    override fun onGlobalLayout() {
        val dp = keyboardThreshold.toFloat()
        // Converts the dp threshold to pixels on each layout. For example, 148 dp at density 2.0
        // is 296 px.
        val threshold = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            parentView.resources.displayMetrics
        ).toInt()

        parentView.getWindowVisibleDisplayFrame(displayFrame)
        // For example, a root height of 1920 px with a visible frame of 1100 px gives a difference
        // of 820 px, which is at least 296 px, so the keyboard counts as visible.
        val heightDiff: Int = parentView.rootView.height - displayFrame.height()
        val isKeyboardNowVisible = heightDiff >= threshold
        // Starting from false means a first layout without a keyboard triggers no callback.
        if (isKeyboardNowVisible != keyboardVisible) {
            keyboardVisible = isKeyboardNowVisible
            callback.onKeyboardVisibilityChanged(keyboardVisible)
        }
    }
}
