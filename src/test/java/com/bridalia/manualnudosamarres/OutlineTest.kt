/*
 * Checks that members of the two imported helper classes pass their arguments on to the platform.
 * createCryptoInfoPattern builds a pattern with the given block counts, and
 * setLayoutInDisplayCutoutMode sets the mode on the params. getRootWindowInsets returns the view's
 * insets, which are null for a view not attached to a window.
 */
package com.bridalia.manualnudosamarres

import android.view.WindowManager
import android.widget.FrameLayout
import androidx.work.impl.utils.`NetworkApi23$$ExternalSyntheticApiModelOutline0` as NetworkApi23Outline
import com.google.firebase.`Timestamp$$ExternalSyntheticApiModelOutline0` as TimestampOutline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OutlineTest {
    @Test
    fun outlineMembersPassTheirArgumentsOn() {
        val pattern = NetworkApi23Outline.createCryptoInfoPattern(1, 9)
        assertEquals(1 to 9, pattern.encryptBlocks to pattern.skipBlocks)
        val params = WindowManager.LayoutParams()
        NetworkApi23Outline.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER)
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER, params.layoutInDisplayCutoutMode)
        assertNull(TimestampOutline.getRootWindowInsets(FrameLayout(RuntimeEnvironment.getApplication())))
    }
}
