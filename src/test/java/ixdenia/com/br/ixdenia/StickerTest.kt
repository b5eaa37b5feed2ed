/*
 * Robolectric tests of the sticker pack list, the pack screen's hand-off to WhatsApp, and the
 * sticker content provider. All of them read packs from the app's assets: Vermelho with id 1 and
 * three stickers, and Azul with id 2. AppTest creates the manifest's providers before each test,
 * which lets the content resolver reach the sticker provider here. WhatsApp's replies are faked
 * with receiveResult on the shadow of the activity.
 */
package ixdenia.com.br.ixdenia

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.res.AssetManager
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.sticker.StickerModal
import app.sticker.StickerPack
import br.com.pelrevex.sticker.activity.ListPackStickersActivity
import br.com.pelrevex.sticker.activity.StickerActivity
import br.com.pelrevex.sticker.activity.StickerRepository
import ixdenia.com.br.eldevia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StickerTest : AppTest() {

    /**
     * Returns once both pack rows are attached, so callers can read rows 0 and 1 straight away.
     */
    private fun packsScreen(): Pair<ListPackStickersActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(ListPackStickersActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rc_sticker)
        idleUntil { list.childCount == 2 }
        return activity to list
    }

    @Test
    fun listShowsEachPackAndOpensIt() {
        val (_, list) = packsScreen()
        assertEquals(listOf("Vermelho", "Azul"), (0..1).map { list.getChildAt(it).findViewById<TextView>(R.id.title_packer).text.toString() })
        assertNotNull(list.getChildAt(0).findViewById<ImageView>(R.id.img_packer).drawable)
        list.getChildAt(1).performClick()
        // The intent is only recorded; StickerActivity itself is not created here.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(StickerActivity::class.java.name, opened.component!!.className)
        @Suppress("DEPRECATION")
        assertEquals("2", opened.getParcelableExtra<StickerPack>("pack")!!.identifier)
    }

    @Test
    fun missingContentsShowOps() {
        val noAssets = object : Application() {
            // AssetManager's no-argument constructor is hidden from the SDK, so reflection builds
            // one with no asset paths. The repository is expected to return an empty modal rather
            // than throw.
            override fun getAssets(): AssetManager = AssetManager::class.java.getConstructor().newInstance()
        }
        val empty = StickerRepository(noAssets).loadStickerModal()
        assertTrue(empty.stickerPacks.isEmpty())
        val (activity, _) = packsScreen()
        (activity.viewModel.packs as MutableLiveData<StickerModal>).value = empty
        // setValue on the main thread reaches the resumed activity's observer at once, so the
        // toast is checked without idling.
        assertEquals("OPS", ShadowToast.getTextOfLatestToast())
    }

    /**
     * First pack from the real assets: Vermelho, id 1.
     */
    private fun pack(): StickerPack = StickerRepository(app).loadStickerModal().stickerPacks.first()

    /**
     * A null pack adds no extra at all, which is the case noPackShowsOps needs.
     */
    private fun stickerScreen(pack: StickerPack?) = Robolectric.buildActivity(StickerActivity::class.java,
        Intent(app, StickerActivity::class.java).apply { if (pack != null) putExtra("pack", pack) }).setup().get()

    @Test
    fun packScreenShowsItsStickersAndSendsThePackToWhatsapp() {
        val activity = stickerScreen(pack())
        assertEquals(app.getString(R.string.sticker_title), activity.supportActionBar!!.title)
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.rc).adapter!!.itemCount)
        activity.findViewById<View>(R.id.send).performClick()
        // Send starts the WhatsApp request for a result. The intent is read back from the shadow
        // and later answered with receiveResult.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", request.action)
        assertEquals("com.whatsapp", request.`package`)
        assertEquals("1", request.getStringExtra("sticker_pack_id"))
        assertEquals("Vermelho", request.getStringExtra("sticker_pack_name"))
        // Must match the provider authority that the tests below query.
        assertEquals("ixdenia.com.br.eldevia.stickercontentprovider", request.getStringExtra("sticker_pack_authority"))

        // An OK answer with empty data counts as added: a toast appears and the screen finishes.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent())
        assertEquals(app.getString(R.string.sticker_add), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun whatsappAnswersWithoutDataOrWithAValidationError() {
        val activity = stickerScreen(pack())
        activity.findViewById<View>(R.id.send).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // A cancel with no data is read as WhatsApp missing. A cancel carrying validation_error is
        // only logged, with the message appended, so that case checks ShadowLog instead of a
        // toast.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null)
        assertEquals("Parece que você não tem instalado o Whatapp!", ShadowToast.getTextOfLatestToast())

        // Each reply consumes its request, so Send is clicked again for the second case.
        activity.findViewById<View>(R.id.send).performClick()
        val again = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(again, Activity.RESULT_CANCELED, Intent().putExtra("validation_error", "bandeja"))
        assertTrue(ShadowLog.getLogs().any { it.msg == "Validation failed:bandeja" })
    }

    @Test
    fun noPackShowsOps() {
        stickerScreen(null)
        // This screen's toast is Ops, unlike the list screen's OPS.
        assertEquals("Ops", ShadowToast.getTextOfLatestToast())
    }

    private val provider = "content://ixdenia.com.br.eldevia.stickercontentprovider"

    @Test
    fun providerServesPacksStickersAndFiles() {
        val resolver = app.contentResolver
        resolver.query(Uri.parse("$provider/metadata"), null, null, null, null)!!.use {
            assertEquals(2, it.count)
            it.moveToFirst()
            assertEquals("1", it.getString(it.getColumnIndexOrThrow("sticker_pack_identifier")))
            assertEquals("tray.png", it.getString(it.getColumnIndexOrThrow("sticker_pack_icon")))
        }
        resolver.query(Uri.parse("$provider/metadata/2"), null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals("Azul", it.getString(it.getColumnIndexOrThrow("sticker_pack_name")))
        }
        resolver.query(Uri.parse("$provider/stickers/1"), null, null, null, null)!!.use {
            assertEquals(3, it.count)
            it.moveToFirst()
            assertEquals("sticker_0.webp", it.getString(it.getColumnIndexOrThrow("sticker_file_name")))
        }
        // Opening the descriptor shows the sticker file exists in the assets and is not empty, not
        // merely listed.
        resolver.openAssetFileDescriptor(Uri.parse("$provider/stickers_asset/1/sticker_0.webp"), "r")!!.use {
            assertTrue(it.length > 0)
        }
    }

    @Test(expected = IllegalArgumentException::class)
    fun providerRefusesAnUnknownAddress() {
        // Any other path, here outra, must throw; @Test(expected) turns that into a pass.
        app.contentResolver.query(Uri.parse("$provider/outra"), null, null, null, null)
    }
}
