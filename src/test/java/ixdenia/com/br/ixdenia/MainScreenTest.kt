package ixdenia.com.br.ixdenia

import androidx.recyclerview.widget.RecyclerView
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {

    override val data = """{"Politicos/Ciro Gomes/audios": {
        "1": {"id": "1", "titulo": "Velho", "ativo": true, "urlAudio": "file:///a.mp3", "data": "2024-01-01T10:00:00.000Z"},
        "2": {"id": "2", "titulo": "Novo", "ativo": true, "urlAudio": "", "data": "2024-03-01T10:00:00.000Z"},
        "3": {"id": "3", "titulo": "Inativo", "ativo": false, "data": "2024-02-01T10:00:00.000Z"}}}"""

    @Test
    fun startShowsActiveAudios() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        grantPermissions(activity)
        val list = activity.findViewById<RecyclerView>(R.id.main_rc)
        assertEquals(2, list.adapter!!.itemCount)
    }
}
