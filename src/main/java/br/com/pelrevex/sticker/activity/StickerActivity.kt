/*
 * Shows the stickers of one pack and lets the user add that pack to WhatsApp. onCreate reads the
 * pack from the "pack" extra and shows it in a three-column staggered grid, or shows a toast when
 * it is missing. It also wires the send button to launch an ENABLE_STICKER_PACK intent through an
 * activity result launcher. handleResult reacts to WhatsApp's answer: it shows a toast and
 * finishes on success, and otherwise shows a toast or logs the reason.
 */
package br.com.pelrevex.sticker.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import br.com.pelrevex.sticker.activity.adapter.StickerAdapter
import databinding.ActivityStickerBinding
import app.sticker.StickerPack
import resources.R

class StickerActivity : AppCompatActivity() {


    private val rc: RecyclerView by lazy {
        this.findViewById(R.id.rc)
    }

    private val send: Button by lazy {
        this.findViewById(R.id.send)
    }

    private var pack: StickerPack? = null

    /* Reads the pack passed in the intent extras */
    private fun readPack() {
        // Stays null when the extra is absent. Both setupAdapter and the send intent depend on
        // this value.
        pack = intent.getParcelableExtra("pack")
    }

    private fun setupAdapter() {
        if (pack != null) {
            // The !! below is reached only after the null check above.
            rc.setupStaggeredList().adapter =
                StickerAdapter(this@StickerActivity, this.pack!!)
        } else showOops()
    }

    private fun setupActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = getString(R.string.sticker_title)
    }

    /* Handles the answer of WhatsApp to the request to add the pack */
    private fun handleResult(activity: StickerActivity, result: ActivityResult) {
        // Success does not return here, so the data checks below still run after finish() is
        // called.
        if (result.resultCode == Activity.RESULT_OK) {
            activity.makeToast(R.string.sticker_add)
            activity.finish()
        }
        // A result with no data Intent is taken to mean WhatsApp is absent. With data, a
        // validation_error extra is logged if present, otherwise the bare result code is logged.
        if (result.data == null) {
            activity.makeToast("Parece que você não tem instalado o Whatapp!")
        } else {
            val error = result.data?.getStringExtra("validation_error")
            if (error != null)
                Log.e(activity.localClassName, "Validation failed:$error")
            else
                Log.e(activity.localClassName, "Result ${result.resultCode}")

        }
    }

    private lateinit var registerSticker: ActivityResultLauncher<Intent>

    private lateinit var binding: ActivityStickerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.infoView.visibility = View.VISIBLE

        setupActionBar()
        readPack()
        setupAdapter()

        // The lambda reads registerSticker only when the button is clicked, so the assignment
        // further down in onCreate has happened by then.
        send.onClick {
            val intent = Intent()
            intent.action = "com.whatsapp.intent.action.ENABLE_STICKER_PACK"
            intent.putExtra("sticker_pack_id", pack?.identifier)
            // Tells WhatsApp which content provider authority serves this pack's files.
            intent.putExtra("sticker_pack_authority", "ixdenia.com.br.eldevia.stickercontentprovider")
            intent.putExtra("sticker_pack_name", pack?.name)
            intent.setPackage("com.whatsapp")
            registerSticker.launch(intent)
        }

        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why it is done here in onCreate.
        registerSticker = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) {
            handleResult(this, it)
        }
    }

    override fun onDestroy() {
        // Unregisters the launcher before the superclass tears the activity down.
        registerSticker.unregister()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    companion object
}
