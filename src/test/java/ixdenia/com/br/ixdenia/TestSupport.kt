package ixdenia.com.br.ixdenia

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.StringReader

/** Seeds the Firestore stand-in before each test and stops the Koin that each app start begins. */
abstract class AppTest {

    open val data = """{}"""

    @Before
    fun seedStore() {
        installProviders()
        FirebaseFirestore.getInstance().terminate()
        FirebaseFirestore.store.clear()
        FirebaseFirestore.load(StringReader(data))
    }

    @After
    fun stopApp() {
        stopKoin()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Answers the activity's last permission request as a user who grants it. */
    fun grantPermissions(activity: Activity) {
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        idle()
    }

    companion object {
        /** Creates the manifest's content providers, as Android does when the app starts and Robolectric doesn't. */
        fun installProviders() {
            val app = RuntimeEnvironment.getApplication()
            val flags = PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA
            app.packageManager.getPackageInfo(app.packageName, flags).providers.forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
            }
        }

        val STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}
