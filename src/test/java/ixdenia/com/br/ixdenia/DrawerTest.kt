/*
 * Robolectric tests for MainActivity's navigation drawer and what it starts. They cover the list
 * shown after a permission answer, the screen and extras each menu item opens, the header and
 * invite actions, and the download-all dialog. Each test starts MainActivity over the seeded
 * audios, or over a replaced set, and reads outcomes from started intents, logs, dialogs and
 * views.
 */
package ixdenia.com.br.ixdenia

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import br.com.pelrevex.sticker.activity.ListPackStickersActivity
import com.google.android.material.navigation.NavigationView
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.adicionar.activity.AddNewMedia
import ixdenia.com.br.ixdenia.listmedia.activity.ListAudiosActivity
import ixdenia.com.br.ixdenia.main.activity.MainActivity
import ixdenia.com.br.ixdenia.news.activity.NewsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DrawerTest : AppTest() {

    /**
     * Three audios of Ciro Gomes: one with a sound file, one with an empty urlAudio, and one with
     * ativo false and no urlAudio at all.
     */
    override val data = """{"Politicos/Ciro Gomes/audios": {
        "1": {"id": "1", "titulo": "Com som", "ativo": true, "urlAudio": "file://./audio1.mp3", "urlImagem": "file://./audio1.png", "data": "2024-01-01T10:00:00.000Z"},
        "2": {"id": "2", "titulo": "Sem som", "ativo": true, "urlAudio": "", "urlImagem": "file://./audio2.png", "data": "2024-03-01T10:00:00.000Z"},
        "3": {"id": "3", "titulo": "Inativo", "ativo": false, "urlImagem": "file://./audio3.png", "data": "2024-02-01T10:00:00.000Z"}}}"""

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.drawer() = findViewById<NavigationView>(R.id.nav_view)

    /**
     * Runs the menu item's action directly, without opening the drawer.
     */
    private fun MainActivity.tap(itemId: Int) {
        drawer().menu.performIdentifierAction(itemId, 0)
    }

    @Test
    fun deniedPermissionsStillShowTheList() {
        val activity = start()
        // Answers the permission request made at start with a denial for each permission it asked
        // for.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        val list = activity.findViewById<RecyclerView>(R.id.main_rc)
        idleUntil { list.adapter != null }
        // The list still appears with two rows from the three seeded audios, even though the read
        // permission stays ungranted.
        assertEquals(2, list.adapter!!.itemCount)
        assertFalse(activity.readPermissionGranted)
    }

    @Test
    fun aRunningScreenCanAskForThePermissionsAgain() {
        val activity = start()
        grantPermissions(activity)
        val answers = mutableListOf<Map<String, Boolean>>()
        // The callback receives one map from permission to answer, and after grantPermissions both
        // entries are true.
        activity.requestPermissions { answers += it }
        idleUntil { answers.isNotEmpty() }
        assertEquals(listOf(true, true), answers.single().values.toList())
    }

    @Test
    fun eachItemOpensItsScreenAndStaysChecked() {
        val activity = start()
        // Maps each drawer item to the class it starts and to its escolha and color extras. A null
        // escolha means no extra, and 0 for color is also what getIntExtra returns when none is
        // set.
        val expected = mapOf(
            R.id.ic_principal to Triple(MainActivity::class.java, "Principal", 0),
            R.id.ic_recente to Triple(ListAudiosActivity::class.java, "midias", R.color.colorVermelho),
            R.id.ic_favorite to Triple(ListAudiosActivity::class.java, "favoritos", R.color.colorPrimaryAmarelo),
            R.id.ic_novidades to Triple(NewsActivity::class.java, "novidades", R.color.colorAccentAzul),
            R.id.ic_sugestao to Triple(AddNewMedia::class.java, "novidades", R.color.colorVermelho),
            R.id.ic_sticker to Triple(ListPackStickersActivity::class.java, null, 0)
        )
        expected.forEach { (item, screen) ->
            activity.tap(item)
            val started = shadowOf(app).nextStartedActivity
            assertEquals(screen.first.name, started.component!!.className)
            assertEquals(screen.second, started.getStringExtra("escolha"))
            assertEquals(screen.third, started.getIntExtra("color", 0))
            // The tapped item stays checked in the drawer after its screen starts.
            assertEquals(item, activity.drawer().checkedItem!!.itemId)
        }
        shadowOf(app).clearNextStartedActivities()
        // An item id that no drawer case handles starts nothing.
        activity.drawer().menu.add(0, 4242, 0, "?")
        activity.tap(4242)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun headerOpensTwitterAndInviteLogsTheSentInvitations() {
        val activity = start()
        // The header's mitogomes text opens the twitter string as an ACTION_VIEW address.
        activity.drawer().getHeaderView(0).findViewById<TextView>(R.id.mitogomes).performClick()
        val twitter = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, twitter.action)
        assertEquals(app.getString(R.string.twitter), twitter.dataString)

        activity.tap(R.id.ic_convite)
        val invite = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.intent.action)
        // Returns one invitation id, which the activity logs under the MainActivity tag.
        shadowOf(activity).receiveResult(invite.intent, Activity.RESULT_OK,
            Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", arrayOf("abc")))
        assertTrue(ShadowLog.getLogsForTag("MainActivity").any { it.msg == "onActivityResult: sent invitation abc" })
    }

    /**
     * Opens the download dialog from the drawer and presses download all. The button then stays
     * disabled and shows the background-download text.
     */
    private fun downloadAll(activity: MainActivity): android.app.Dialog {
        activity.tap(R.id.ic_download)
        val dialog = ShadowDialog.getLatestDialog()
        val button = dialog.findViewById<Button>(R.id.btn_download_all)
        button.performClick()
        assertFalse(button.isEnabled)
        assertEquals(app.getString(R.string.download_in_background), button.text.toString())
        return dialog
    }

    @Test
    fun downloadAllSavesEveryPictureAndRingtoneAdvancingTheBar() {
        val activity = start()
        val dialog = downloadAll(activity)
        val progress = dialog.findViewById<ContentLoadingProgressBar>(R.id.progress_download)
        // The bar's maximum is 3, so every seeded audio counts, including the inactive one and the
        // one with no sound, and the bar reaches 3.
        idleUntil { progress.progress == 3 }
        assertEquals(3, progress.max)
        assertEquals(3, progress.progress)
        val status = dialog.findViewById<TextView>(R.id.title_download)
        assertNotNull(status.text)
        // Here the status text ends in colorCinza, whereas the next test expects colorVermelho
        // after a failure.
        assertEquals(ContextCompat.getColor(app, R.color.colorCinza), status.currentTextColor)
    }

    @Test
    fun aPictureThatFailsShowsItsTitleInRed() {
        // Replaces the seeded audios with a single audio whose picture cannot be read.
        seed("""{"Politicos/Ciro Gomes/audios": {"9": {"id": "9", "titulo": "Quebrada", "ativo": true,
            "urlAudio": "", "urlImagem": "file:///nenhum/lugar.png", "data": "2024-01-01T10:00:00.000Z"}}}""")
        val activity = start()
        val dialog = downloadAll(activity)
        val status = dialog.findViewById<TextView>(R.id.title_download)
        // The status shows the failing audio's title first, and only then is its color checked
        // against colorVermelho.
        idleUntil { status.text.toString() == "Quebrada" }
        assertEquals(ContextCompat.getColor(app, R.color.colorVermelho), status.currentTextColor)
    }
}
