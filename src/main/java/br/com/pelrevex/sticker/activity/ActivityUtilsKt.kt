/*
 * Extension helpers for the activities. They show long toasts, take click listeners as lambdas,
 * and set up a RecyclerView. Both list setups fix the size, set a view cache and a default
 * animator, then return the same RecyclerView so a caller can assign its adapter in one chained
 * expression.
 */
package br.com.pelrevex.sticker.activity

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

fun Context.makeToast(txt: Any) {
    // An Int is looked up as a string resource id rather than printed. A String is shown as is,
    // and anything else goes through toString().
    Toast.makeText(this, when (txt) {
        is Int -> getString(txt)
        is String -> txt
        else -> txt.toString()
    }, Toast.LENGTH_LONG).show()
}


fun View.onClick(block: (View) -> Unit){
    setOnClickListener { view -> block(view) }
}


fun Context.showOops() {
    Toast.makeText(this, "Ops" , Toast.LENGTH_LONG).show()
}

fun RecyclerView.setupStaggeredList(count: Int = 3): RecyclerView {
    this.setHasFixedSize(true)
    this.setItemViewCacheSize(16)
    this.itemAnimator = DefaultItemAnimator()
    // The count is the number of vertical columns, three by default.
    this.layoutManager = StaggeredGridLayoutManager(count, StaggeredGridLayoutManager.VERTICAL)
    return this
}

fun RecyclerView.setupLinearList(): RecyclerView {
    this.setHasFixedSize(true)
    this.setItemViewCacheSize(8)
    this.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
    this.itemAnimator = DefaultItemAnimator()
    return this
}
