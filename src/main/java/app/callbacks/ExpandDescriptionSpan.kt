/*
 * Two clickable spans toggle the series description between its collapsed and expanded text. The
 * expanding span replaces the description view's text with the full text plus an accent-coloured
 * "show less" link, whose span is CollapseDescriptionSpan. Clicking that link puts back the
 * collapsed spannable handed over from the expanding span. The movement method is set on every
 * switch so the links in the new text respond to taps.
 */
package app.callbacks

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.velbevel.devplayer.activities.ShowSeriesDetailActivity
import com.velbevel.swordsiptv.R

class ExpandDescriptionSpan(
    private val text: String,
    private val activity: ShowSeriesDetailActivity,
    private val spannable: SpannableString
) : ClickableSpan() {

    override fun onClick(textView: View) {
        val originalTextWithLink = text + "show less"
        val spannableWithLink = SpannableString(originalTextWithLink)
        // The span runs from text.length to the end, so only the appended link is clickable: with
        // 120 characters of text it covers 120 to 129.
        spannableWithLink.setSpan(CollapseDescriptionSpan(activity, spannable), text.length, spannableWithLink.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val typedValue = TypedValue()
        val theme = activity.theme
        // Passing true resolves references, so data holds the colour itself and not a resource id.
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true)
        val accentColor = typedValue.data
        spannableWithLink.setSpan(ForegroundColorSpan(accentColor), text.length, spannableWithLink.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        (activity.findCachedViewById(R.id.tvMovieDescription) as TextView?)?.text = spannableWithLink
        (activity.findCachedViewById(R.id.tvMovieDescription) as TextView?)?.movementMethod = LinkMovementMethod.getInstance()
    }

    class CollapseDescriptionSpan(
        private val activity: ShowSeriesDetailActivity,
        private val spannable: SpannableString
    ) : ClickableSpan() {

        override fun onClick(textView: View) {
            (activity.findCachedViewById(R.id.tvMovieDescription) as TextView?)?.text = spannable
            (activity.findCachedViewById(R.id.tvMovieDescription) as TextView?)?.movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
