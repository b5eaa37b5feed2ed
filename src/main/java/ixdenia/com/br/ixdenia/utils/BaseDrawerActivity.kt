/*
 * Base activity that connects a navigation drawer to the app's screens, requests storage read and
 * write permissions, and offers a bulk download dialog. setupNavigation must run after a layout
 * containing nav_view is set. Selecting a drawer item then checks that item and either builds an
 * Intent for the target screen or, for the download and invite items, shows a dialog or launches
 * the invite flow. The bulk download loads active audio documents from Firestore once and hands
 * the list to MediaSaver for images and ringtones, advancing one shared progress bar. The
 * permission flags and the stored callback are state shared by the launcher results.
 */
package ixdenia.com.br.ixdenia.utils

import android.Manifest
import android.content.pm.PackageManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ContentLoadingProgressBar
import br.com.eldevia.core.model.Audio
import br.com.pelrevex.sticker.activity.ListPackStickersActivity
import com.google.android.gms.appinvite.AppInviteInvitation
import com.google.android.material.navigation.NavigationView
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.adicionar.activity.AddNewMedia
import ixdenia.com.br.ixdenia.listapolitico.activity.ListaPoliticos
import ixdenia.com.br.ixdenia.listmedia.activity.ListAudiosActivity
import ixdenia.com.br.ixdenia.main.activity.MainActivity
import ixdenia.com.br.ixdenia.news.activity.NewsActivity

abstract class BaseDrawerActivity : AppCompatActivity() {
    /**
     * Registered in onCreate; startSelectedScreen checks isInitialized before launching the invite
     * intent.
     */
    lateinit var startInvite: ActivityResultLauncher<Intent>
    var readPermissionGranted = false
    var writePermissionGranted = false
    /**
     * Its result updates the two flags, and a permission absent from the result map keeps its
     * flag's previous value. It is a var because requestPermissions replaces it with
     * callbackLauncher. After that, requestMissingPermissions results go to the stored callback
     * and no longer update the flags.
     */
    private var permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        readPermissionGranted =
            permissions[Manifest.permission.READ_EXTERNAL_STORAGE] ?: readPermissionGranted
        writePermissionGranted =
            permissions[Manifest.permission.WRITE_EXTERNAL_STORAGE] ?: writePermissionGranted
    }

    /**
     * Also registered before the activity is started; it hands its result to the callback that
     * requestPermissions was last given.
     */
    private var permissionCallback = ActivityResultCallback<Map<String, Boolean>> { }
    private val callbackLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissionCallback.onActivityResult(it) }

    /**
     * The parameters act as include flags, not grant states: true adds the matching permission, so
     * (true, true) yields both permissions and (false, false) yields an empty list.
     */
    private fun buildPermissionList(
        isReadGranted: Boolean,
        isWriteGranted: Boolean
    ): MutableList<String> =
        mutableListOf<String>().apply {
            if (isReadGranted)
                add(Manifest.permission.READ_EXTERNAL_STORAGE)
            if (isWriteGranted)
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

    fun requestPermissions(
        callback: ActivityResultCallback<Map<String, Boolean>>
    ) {
        // The callback is stored before launching so that the result reaching callbackLauncher is
        // forwarded to this call's callback; a later call replaces it.
        permissionCallback = callback
        permissionLauncher = callbackLauncher
        // Always asks for both read and write, whatever is already granted.
        permissionLauncher.launch(
            buildPermissionList(
                isWriteGranted = true,
                isReadGranted = true
            ).toTypedArray()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Launched only for the invite menu item. On a successful result with data, each sent
        // invitation id is logged; otherwise a single line is logged.
        startInvite =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { inviteResult ->
                if (inviteResult.resultCode == RESULT_OK && inviteResult.data != null) {
                    val ids = AppInviteInvitation.getInvitationIds(
                        inviteResult.resultCode,
                        inviteResult.data!!
                    )
                    for (inviteId in ids) {
                        Log.d("MainActivity", "onActivityResult: sent invitation $inviteId")
                    }
                } else {
                    Log.d("MainActivity", "Não entrou")
                }
            }
    }

    private lateinit var navigationView: NavigationView
    fun setupNavigation() {
        // Requires a content view containing nav_view. navigationView stays uninitialized until
        // this runs, and checkNavigationItem depends on it.
        navigationView = findViewById(R.id.nav_view)
        // A null tint lets menu icons keep their own colors.
        navigationView.itemIconTintList = null
        navigationView.setNavigationItemSelectedListener { item ->
            checkNavigationItem(item.itemId)
            startSelectedScreen(item.itemId)
            // Returning true marks the selection as handled.
            true
        }
        // The first header view holds the text view that opens the URI from a string resource with
        // ACTION_VIEW.
        val header = navigationView.getHeaderView(0)
        val twitter = header.findViewById<TextView>(R.id.mitogomes)
        twitter.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.twitter))
                )
            )
        }
    }

    private fun startSelectedScreen(itemId: Int) {
        // Only branches that produce an Intent reach startActivity below. The download and invite
        // branches handle themselves and return, and unknown ids do nothing.
        val intent: Intent = when (itemId) {
            R.id.ic_principal -> Intent(this, MainActivity::class.java).apply {
                putExtra("escolha", "Principal")
            }
            R.id.ic_recente -> Intent(this, ListAudiosActivity::class.java).apply {
                putExtra("escolha", "midias")
                putExtra("nome", "Ciro Gomes")
                // The color extra is a resource id, not a resolved color value.
                putExtra("color", R.color.colorVermelho)
            }
            R.id.ic_favorite -> Intent(this, ListAudiosActivity::class.java).apply {
                putExtra("escolha", "favoritos")
                putExtra("nome", "Ciro Gomes")
                putExtra("color", R.color.colorPrimaryAmarelo)
            }
            R.id.ic_politicos -> Intent(this, ListaPoliticos::class.java)
            R.id.ic_novidades -> Intent(this, NewsActivity::class.java).apply {
                putExtra("escolha", "novidades")
                putExtra("color", R.color.colorAccentAzul)
            }
            R.id.ic_sugestao -> Intent(this, AddNewMedia::class.java).apply {
                putExtra("escolha", "novidades")
                putExtra("color", R.color.colorVermelho)
            }
            R.id.ic_sticker ->
                Intent(this, ListPackStickersActivity::class.java)
            R.id.ic_download -> {
                AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView(R.layout.download_all)
                    .create().run {
                        // show() comes first because the content given to setView is only inflated
                        // then; before that, findViewById returns null.
                        show()
                        findViewById<Button>(R.id.btn_download_all)?.setOnClickListener {
                            // Inside run, this is the dialog; the outer this is the activity.
                            onDownloadAllClick(this, this@BaseDrawerActivity, it)
                        }
                    }
                return
            }
            R.id.ic_convite -> {
                val intent =
                    AppInviteInvitation.IntentBuilder("Vem Pra Massa!")
                        .setMessage("Você foi convidado para participar da Massa")
                        .setDeepLink(Uri.parse("https://play.google.com/store/apps/details?id=ixdenia.com.br.eldevia"))
                        .setCustomImage(Uri.parse("https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_BUCKET/o/principal%2Fciro.jpeg?alt=media&token=YOUR_DOWNLOAD_TOKEN"))
                        .setCallToActionText("VEM!").build()
                // Skips the invite when onCreate has not yet registered the launcher.
                if (::startInvite.isInitialized)
                    startInvite.launch(intent)
                return
            }
            else -> return
        }
        startActivity(intent)
    }

    private fun onDownloadAllClick(
        dialog: AlertDialog,
        activity: BaseDrawerActivity,
        view: View
    ) {
        (view as Button).run {
            // Disabled so that repeated taps do not start another download.
            isEnabled = false
            val progress = dialog.findViewById<ContentLoadingProgressBar>(R.id.progress_download)
            val status = dialog.findViewById<TextView>(R.id.title_download)
            text =
                activity.getString(R.string.download_in_background)

            activity.loadPoliticianAudios { audioList ->
                val listWithUrl = (audioList.filter { !it.urlAudio.isNullOrEmpty() }.size)
                progress?.max = listWithUrl + audioList.size
                // Each saved item reports its status and advances the progress bar by one
                MediaSaver.saveAllImages(activity.baseContext, audioList) {
                    activity.setStatusText(status, it.first, it.second)
                    progress?.let {
                        it.progress = it.progress + 1
                    }
                }
                // Shares the status view and the progress bar with the image pass.
                MediaSaver.saveAllRingtones(activity.baseContext, audioList) {
                    activity.setStatusText(status, it.first, it.second)
                    progress?.let {
                        it.progress = it.progress + 1
                    }
                }
            }

        }
    }

    /**
     * Converts each snapshot document to Audio, collects the results in the given list and
     * delivers that list to the callback. On a query error, the callback receives an empty list
     * instead.
     */
    private class AudioFetchCallback(
        private val callback: (List<Audio>) -> Unit,
        private val list: MutableList<Audio>,
        private val firestore: FirebaseFirestore
    ) : EventListener<QuerySnapshot> {
        override fun onEvent(values: QuerySnapshot?, error: FirebaseFirestoreException?) {
            if (error == null) {
                values?.documents?.forEach {
                    Log.d("Audio", it.toString())
                    try {
                        // A document that fails conversion, or converts to null, throws here and
                        // is logged and skipped, so the list can be shorter than the snapshot.
                        list.add(it.toObject(Audio::class.java)!!)
                    }catch (e:Exception){
                        Log.d("Audio", e.toString())
                    }
                }
                callback(list)
            } else {
                Log.e(
                    this::class.java.name,
                    error.message ?: ""
                )
                callback(emptyList())
            }
            // Terminating the instance after handling the event ends the listener, so the load
            // runs once; the instance from getInstance cannot be used afterwards.
            firestore.terminate()
        }
    }

    /**
     * errorStatus chooses between two color resources for the text; a null view is ignored.
     */
    private fun setStatusText(
        view: TextView?,
        text: String,
        errorStatus: Boolean
    ) {
        view?.run {
            this.text = text
            when (errorStatus) {
                false -> setTextColor(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.colorVermelho,
                        null
                    )
                )
                true -> setTextColor(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.colorCinza,
                        null
                    )
                )
            }

        }
    }

    private fun loadPoliticianAudios(
        callback: (List<Audio>) -> Unit
    ) {
        // The listener fills list, not this method; results arrive asynchronously through
        // callback.
        val list = mutableListOf<Audio>()
        val firestore = FirebaseFirestore.getInstance()
        // Only documents with ativo equal to true, ordered newest first by data.
        firestore.collection("Politicos")
            .document("Ciro Gomes")
            .collection("audios").whereEqualTo("ativo", true)
            .orderBy("data", Query.Direction.DESCENDING)
            .addSnapshotListener(
                AudioFetchCallback(
                    callback,
                    list,
                    firestore
                )
            )
    }


    private fun checkNavigationItem(itemId: Int) {
        navigationView.setCheckedItem(itemId)
    }

    /**
     * Asks only for the read and write permissions not yet granted, and skips the request when
     * both are held. Results go through whatever permissionLauncher currently holds.
     */
    fun requestMissingPermissions() {
        val permissions = mutableListOf<String>()
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (permissions.isNotEmpty())
            permissionLauncher.launch(permissions.toTypedArray())
    }

}
