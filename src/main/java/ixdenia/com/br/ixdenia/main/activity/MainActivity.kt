/*
 * Hosts the drawer-based main screen: it inflates the layout, sets up navigation, asks for storage
 * permissions and routes the result to a handler. The handler records the read and write grants
 * and then shows MainFragment in the main frame, so the fragment appears only after a permission
 * result arrives.
 */
package ixdenia.com.br.ixdenia.main.activity

import android.Manifest
import android.os.Bundle
import android.util.Log
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.main.fragment.MainFragment
import ixdenia.com.br.ixdenia.utils.BaseDrawerActivity

class MainActivity : BaseDrawerActivity() {

    companion object {
        /**
         * Declared as a MainActivity extension inside the companion, so it can reach the
         * instance's permission flags and private showMainFragment().
         */
        private fun MainActivity.handlePermissionResult(
            permissions: Map<String, Boolean>
        ) {
            // The elvis fallback keeps the previous flag when a permission is missing from the
            // result map; if only READ is returned, the write flag stays unchanged.
            readPermissionGranted = permissions[Manifest.permission.READ_EXTERNAL_STORAGE] ?: readPermissionGranted
            writePermissionGranted = permissions[Manifest.permission.WRITE_EXTERNAL_STORAGE] ?: writePermissionGranted

            if (readPermissionGranted && writePermissionGranted) {
                // Both storage permissions granted
                Log.d("MAIN", "MAIN")
            }
            // Runs whether or not the permissions were granted.
            showMainFragment()
        }
    }

    private fun showMainFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.activity_main_frame, MainFragment(), null)
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupNavigation()
        requestMissingPermissions()
        requestPermissions { handlePermissionResult(it) }
    }
}
