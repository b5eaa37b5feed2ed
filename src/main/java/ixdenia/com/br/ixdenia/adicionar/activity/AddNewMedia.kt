/*
 * Hosts a screen with three buttons, and each one swaps a different form fragment into a single
 * container and retitles the action bar. onCreate inflates the layout and sets up the bar, then
 * registers the activity as the click listener of all three buttons. onClick picks the fragment
 * and title, and showFragment puts that fragment into the container.
 */
package ixdenia.com.br.ixdenia.adicionar.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import app.fragment.AddNewsFragment
import app.fragment.AddPoliticoFragment
import app.fragment.PoliticoListFragment
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.ViewIds
import ixdenia.com.br.ixdenia.utils.BaseDrawerActivity

class AddNewMedia : BaseDrawerActivity(), View.OnClickListener {
    /**
     * Replaces whatever fragment sits in layout_adicionar_fragment, so only one form is shown at a
     * time. A null argument throws NullPointerException at the !! before the transaction is
     * committed.
     */
    private fun showFragment(fragment: Fragment?) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.layout_adicionar_fragment, fragment!!, null)
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .commit()
    }

    private fun setupActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle("Sugestão")
    }

    /**
     * Matches the clicked view's id against the three buttons. The action bar title is set
     * together with the fragment, so the two always change as a pair. A view matching none of the
     * three leaves fragment null when it reaches showFragment.
     */
    override fun onClick(v: View) {
        var fragment: Fragment? = null
        when {
            v.id == findViewById<View>(ViewIds.layout_adicionar_politico).id -> {
                    fragment = AddPoliticoFragment()
                    supportActionBar?.setTitle("Adicionar Politico")
                }
            v.id == findViewById<View>(ViewIds.layout_adicionar_midia).id -> {
                    fragment = PoliticoListFragment()
                    supportActionBar?.setTitle("Adicionar Mídia")
                }
            v.id == findViewById<View>(ViewIds.layout_adicionar_novidades).id -> {
                    fragment = AddNewsFragment()
                    supportActionBar?.setTitle("Adicionar Novidades")
                }
        }
        showFragment(fragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_adicionar)
        setupActionBar()
        findViewById<Button>(ViewIds.layout_adicionar_politico).setOnClickListener(this)
        findViewById<Button>(ViewIds.layout_adicionar_midia).setOnClickListener(this)
        findViewById<Button>(ViewIds.layout_adicionar_novidades).setOnClickListener(this)
    }

    /**
     * The home arrow finishes the activity, and super still runs for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
