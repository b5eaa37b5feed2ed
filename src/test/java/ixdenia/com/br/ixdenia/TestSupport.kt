package ixdenia.com.br.ixdenia

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.WindowManagerGlobal
import androidx.core.content.FileProvider
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Seeds the Firestore stand-in before each test and stops the Koin that each app start begins. */
abstract class AppTest {

    open val data = """{}"""

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun seedStore() {
        installProviders()
        seed(data)
    }

    /** Replaces the stand-in's documents; "file://./" stands for the sample media folder. */
    fun seed(json: String) {
        FirebaseFirestore.getInstance().terminate()
        FirebaseFirestore.store.clear()
        FirebaseFirestore.load(json, File(MEDIA))
    }

    @After
    fun stopApp() {
        stopKoin()
    }

    /**
     * Runs the main thread, moving the clock on and drawing the windows as a screen would (Ion
     * loads an image when its view is first drawn), until the condition holds or 10 s have passed.
     */
    fun idleUntil(condition: () -> Boolean = { false }) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val windows = WindowManagerGlobal.getInstance()
            windows.viewRootNames.mapNotNull { windows.getRootView(it) }.filter { it.width > 0 && it.height > 0 }
                .forEach { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
            if (condition()) return
            Thread.sleep(20)
        }
    }

    companion object {
        const val MEDIA = "stubs/sample/media"

        /** Answers the activity's last permission request as a user who grants it. */
        fun grantPermissions(activity: Activity) {
            val request = shadowOf(activity).lastRequestedPermission ?: return
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            shadowOf(Looper.getMainLooper()).idle()
        }

        /** The colour the activity's action bar was given. */
        fun barColour(activity: Activity): Int {
            val bar = activity.findViewById<View>(androidx.appcompat.R.id.action_bar_container)
            return (bar.javaClass.getDeclaredField("mBackground").apply { isAccessible = true }.get(bar) as ColorDrawable).color
        }

        /** Creates the manifest's content providers, as Android does when the app starts and Robolectric doesn't. */
        fun installProviders() {
            val app = RuntimeEnvironment.getApplication()
            // FileProvider caches its roots for the process; each Robolectric test has other folders.
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            val flags = PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA
            app.packageManager.getPackageInfo(app.packageName, flags).providers.forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
            }
        }
    }
}
