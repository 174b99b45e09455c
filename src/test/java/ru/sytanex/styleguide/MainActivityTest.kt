/*
 * Launches MainActivity, checks that the invalid-signature message is on screen, and draws the
 * window's decor view into a PNG at target/start.png so the start screen can be inspected.
 */
package ru.sytanex.styleguide

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The start job: MainActivity as its host launches it; this build is not release-signed. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsSignatureMessageAndLeavesPicture() {
        val message = rule.activity.getString(R.string.invalid_apk_signature)
        rule.onNodeWithText(message).assertExists()
        val view = rule.activity.window.decorView
        // createBitmap throws on a zero width or height, so each side is raised to at least 1 px
        // in case the view has no size yet.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
