/*
 * Configures a RecyclerView for vertical scrolling and attaches a slide-up layout animation to it.
 * The helper only assigns properties, so nothing is laid out or animated during the call itself.
 */
package ui

import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.swordsiptv.R

object VerticalLayoutAnimation {

    /**
     * Gives the list a vertical layout manager (one column, or a grid of span columns) and lets its
     * rows slide in from below when first laid out.
     */
    @JvmStatic
    fun setupRecyclerView(span: Int, reverse: Boolean, recyclerView: RecyclerView) {
        val context = recyclerView.context
        // A span of 1 or less, including 0 or a negative value, gives a plain single-column list,
        // while a span of 3 gives three columns; reverse makes items stack from the bottom.
        recyclerView.layoutManager = if (span > 1) {
            GridLayoutManager(context, span, RecyclerView.VERTICAL, reverse)
        } else {
            LinearLayoutManager(context, RecyclerView.VERTICAL, reverse)
        }
        // A delay of 0.1f starts each child's animation a tenth of the animation's duration after
        // the previous one, so the rows cascade.
        recyclerView.layoutAnimation =
            LayoutAnimationController(AnimationUtils.loadAnimation(context, R.anim.slide_up), 0.1f)
    }
}
