/*
 * Extension helpers for Android views: toggling visibility, showing a generic error toast from an
 * activity or fragment, configuring RecyclerView layouts, and loading images with Ion or Picasso.
 * Both image loaders route the path through resolveImagePath, so a blank path shows the bundled
 * placeholder drawable instead. Loader callbacks always run block before success or error, so
 * callers get one shared hook for both outcomes.
 */
package ixdenia.com.br.ixdenia

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.koushikdutta.ion.Ion
import com.koushikdutta.ion.builder.AnimateGifMode
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import ixdenia.com.br.eldevia.R

/**
 * Returns the same view so calls can be chained; GONE also removes it from layout.
 */
fun View.hide(): View {
    this.visibility = View.GONE
    return this
}

/**
 * Returns Log.e's result, the number of bytes written.
 */
fun String.logError(tag: String): Int {
    return Log.e(tag, this)
}

fun Activity.showErrorToast() {
    Toast.makeText(this, getString(R.string.ops), Toast.LENGTH_SHORT).show()
}

/**
 * requireActivity throws IllegalStateException if the fragment is not attached.
 */
fun Fragment.showFragmentErrorToast() {
    Toast.makeText(requireActivity(), getString(R.string.ops), Toast.LENGTH_SHORT).show()
}

/**
 * Fixed size assumes item changes never resize the RecyclerView itself; spanCount defaults to
 * three vertical columns.
 */
fun RecyclerView.setupStaggeredGrid(spanCount: Int = 3): RecyclerView {
    setHasFixedSize(true)
    setItemViewCacheSize(16)
    itemAnimator = DefaultItemAnimator()
    layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
    return this
}

fun RecyclerView.setupLinearList(): RecyclerView {
    setHasFixedSize(true)
    setItemViewCacheSize(8)
    layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    itemAnimator = DefaultItemAnimator()
    return this
}

/**
 * Always loads the placeholder drawable as an animated GIF; func runs on completion whether or not
 * loading failed.
 */
fun ImageView.loadGif(func: () -> Unit = {}) {
    Ion.with(this)
        .animateGif(AnimateGifMode.ANIMATE)
        .load("android.resource://${context.packageName}/${R.drawable.placeholder}")
        .setCallback { _, _ -> func() }
}

fun ImageView.loadImage(
    path: String,
    success: () -> Unit = {},
    error: () -> Unit = {},
    block: () -> Unit = {}
) {
    Ion.with(context)
        .load(path.resolveImagePath(context))
        .withBitmap()
        .intoImageView(this)
        .setCallback { e, _ ->
            block()
            // A non-null exception from Ion marks failure; block has already run either way.
            if (e != null) error() else success()
        }
}

fun ImageView.loadPicassoImage(
    path: String,
    success: () -> Unit = {},
    error: () -> Unit = {},
    block: () -> Unit = {}
) {
    Picasso.get()
        .load(path.resolveImagePath(context))
        .into(this, object : Callback {
            override fun onSuccess() {
                block()
                success()
            }

            override fun onError(e: java.lang.Exception?) {
                block()
                error()
            }
        })
}

// Falls back to a bundled drawable when the path is blank
private fun String.resolveImagePath(context: Context): String {
    return if (isBlank()) {
        "android.resource://${context.packageName}/${R.drawable.placeholder}"
    } else {
        this
    }
}

fun View.show(): View {
    this.visibility = View.VISIBLE
    return this
}

fun ImageView.clearImage() {
    setImageDrawable(null)
}
