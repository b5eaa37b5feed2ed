/*
 * Shows the list of sticker packs. onCreate inflates the layout, sets up the action bar,
 * subscribes to the view model's packs LiveData and then asks it to load. Each StickerModal it
 * delivers goes to showStickers. That shows a toast when there are no packs, or else puts a
 * PackStickersAdapter on a vertical linear RecyclerView. The back arrow finishes the activity.
 */
package br.com.pelrevex.sticker.activity

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import br.com.pelrevex.sticker.activity.adapter.PackStickersAdapter
import br.com.pelrevex.sticker.activity.viewmodel.ViewModelSticker
import databinding.ActivityStickerBinding
import app.sticker.StickerModal

class ListPackStickersActivity : AppCompatActivity() {

    /**
     * Built on first access and scoped to this activity by ViewModelProvider, so the same instance
     * is returned across configuration changes.
     */
    val viewModel: ViewModelSticker by lazy {
        ViewModelProvider(this)[ViewModelSticker::class.java]
    }

    private fun fetchStickers() = viewModel.loadPacks()

    private fun observePacks() = viewModel.packs.observe(this) { pack ->
        showStickers(this@ListPackStickersActivity, pack)
    }

    private fun setupActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Lista de Stickers"
    }

    private fun showStickers(context: Context, stickers: StickerModal) {
        if (stickers.stickerPacks.size == 0) {
            Toast.makeText(context, "OPS", Toast.LENGTH_LONG).show()
        } else {
            // toMutableList hands the adapter its own new list rather than the model's collection.
            binding.rcSticker.setupLinearList().adapter = PackStickersAdapter(this, stickers.stickerPacks.toMutableList())
        }
    }


    private lateinit var binding: ActivityStickerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupActionBar()
        observePacks()
        fetchStickers()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
