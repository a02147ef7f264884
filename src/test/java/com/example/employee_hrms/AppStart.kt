/*
 * Robolectric test that starts the app the way a launcher would. It starts the local HR server,
 * resolves the launch activity from the package manager and runs it until visible. It then renders
 * the window into a PNG and prints every text shown on screen.
 */
package com.example.employee_hrms

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (see README): the stand-in HR server starts, then Robolectric, the app's host
 * here, runs the launcher activity; the screen is saved as target/start-screen.png and its
 * visible text printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        val server = startServer()
        println("HR stand-in serving ${server.baseUrl}")
        val context = RuntimeEnvironment.getApplication()
        // The launch intent comes from the manifest, so the test follows whichever activity is
        // declared as the launcher instead of naming one.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launch.component!!.className) as Class<Activity>
        // setup drives create, start and resume. visible attaches the window so the decor view is
        // laid out with a size to draw.
        val activity = Robolectric.buildActivity(screen, launch).setup().visible().get()

        val root = activity.window.decorView
        // At xhdpi each dp is 2 pixels, so the 360dp-wide screen from Config gives a bitmap 720
        // pixels wide.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("${screen.simpleName} (${png.path}):")
        visibleText(root).forEach { println("  $it") }
        server.stop()
    }

    /**
     * Walks the view tree depth first and skips any view that isn't shown, whether it or an
     * ancestor is hidden. It collects each TextView's text, or its hint when the text is empty, so
     * empty inputs still print their prompt. Buttons and EditTexts are TextViews, so they count
     * too.
     */
    private fun visibleText(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleText(view.getChildAt(it)) }
        view is TextView -> listOfNotNull((view.text.ifEmpty { view.hint })?.toString())
        else -> emptyList()
    }
}
