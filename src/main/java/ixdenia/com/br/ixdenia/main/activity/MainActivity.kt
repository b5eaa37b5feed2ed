package ixdenia.com.br.ixdenia.main.activity

import android.os.Bundle
import android.util.Log
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.main.fragment.MainFragment
import ixdenia.com.br.ixdenia.utils.BaseDrawerActivity

class MainActivity : BaseDrawerActivity() {

    companion object {
        private inline fun MainActivity.handlePermissionResult(
            permissions: Map<String, Boolean>
        ) {
            val readPermission = "android.permission.READ_EXTERNAL_STORAGE"
            val writePermission = "android.permission.WRITE_EXTERNAL_STORAGE"

            // A permission absent from the result map keeps its previous flag, so a partial
            // response never clears an earlier grant.
            setReadPermissionGranted(permissions[readPermission] ?: getReadPermissionGranted())
            setWritePermissionGranted(permissions[writePermission] ?: getWritePermissionGranted())

            if (getReadPermissionGranted() && getWritePermissionGranted()) {
                // Both storage permissions granted
                Log.d("MAIN", "MAIN")
            }
            // Runs whether or not both permissions were granted, so the main screen still appears
            // after a denial.
            showMainFragment()
        }
    }

    private fun showMainFragment() {
        v().l().n(R.id.activity_main_frame, MainFragment(), null)
            .o(android.R.anim.fade_in, android.R.anim.fade_out)
            .g()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupNavigation()
        requestMissingPermissions()
        requestPermissions { handlePermissionResult(it) }
    }
}
