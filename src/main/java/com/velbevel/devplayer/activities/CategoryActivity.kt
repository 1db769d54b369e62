/*
 * Shows the category list for the type extra and hosts a SearchableListFragment that receives the
 * same type. Typed text goes to SearchTextWatcher. filterList posts each query to the fragment as
 * MultiTaskRunnable case 1. Sorting goes through ActionClickListener case 5.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.callbacks.ActionClickListener
import app.callbacks.BaseActivity
import app.callbacks.MultiTaskRunnable
import app.callbacks.SearchTextWatcher
import com.velbevel.swordsiptv.R
import fragments.SearchableListFragment

/**
 * The categories of live, movie, series or radio (extra "type"), with a search box and a sort
 * button.
 */
class CategoryActivity : BaseActivity() {
    /**
     * Defaults to live when the extra is missing. It is exposed as a plain field to Java callers.
     */
    @JvmField
    var categoryType: String = "live"

    var categoryFragment: SearchableListFragment? = null

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        categoryType = intent.getStringExtra("type") ?: "live"
        // Every type other than movie or series, radio included, gets the live title.
        findViewById<TextView>(R.id.tv_title).text = when (categoryType) {
            "movie" -> getString(R.string.movies)
            "series" -> getString(R.string.series)
            else -> getString(R.string.live)
        }
        findViewById<EditText>(R.id.et_search).addTextChangedListener(SearchTextWatcher(this))
        findViewById<ImageView>(R.id.iv_sort).setOnClickListener(ActionClickListener(this, 5))

        val fragment = SearchableListFragment()
        fragment.arguments = Bundle().apply { putString("type", categoryType) }
        categoryFragment = fragment
        // replace, not add, so a recreated activity does not stack two fragments in the container.
        supportFragmentManager.beginTransaction().replace(R.id.categoryContainer, fragment).commit()
    }

    /** Narrows the categories to the names holding query. */
    fun filterList(query: String) {
        // Queries that arrive before onCreate has set the fragment are dropped.
        val fragment = categoryFragment ?: return
        // Posted to the main looper instead of run directly, so filtering runs after the current
        // callback has returned.
        handler.post(MultiTaskRunnable(fragment, query, 1))
    }
}
