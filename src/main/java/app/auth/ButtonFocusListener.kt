/*
 * Restyles a button on focus changes. Gaining focus stretches it 2% wider and swaps in the focus
 * background with white text. Losing focus animates it back to normal scale and restores the
 * normal background with accent text. Each animation runs for 150 ms through ObjectAnimator on the
 * button's scale properties.
 */
package app.auth

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import com.velbevel.swordsiptv.R

/**
 * Styling targets the button field, not the view passed to onFocusChange, so one listener could
 * react to one view and style another.
 */
class ButtonFocusListener(
    var button: Button?,
    var context: Context,
    val focusBackgroundRes: Int,
    val normalBackgroundRes: Int
) : View.OnFocusChangeListener {

    @SuppressLint("ResourceType")
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            animateScaleX(1.02f)
            button?.background = ContextCompat.getDrawable(context, focusBackgroundRes)
            button?.setTextColor(
                ContextCompat.getColor(context, R.color.colorWhite))
        } else {
            animateScaleX(1.0f)
            // Resets scaleY as well, even though gaining focus only changes scaleX.
            val animator = ObjectAnimator.ofFloat(button, "scaleY", 1.0f)
            animator.duration = 150
            animator.start()

            if (hasFocus) {
                val alpha = if (hasFocus) 0.6f else 0.5f
                val alphaAnimator = ObjectAnimator.ofFloat(button, "alpha", alpha)
                alphaAnimator.duration = 150
                alphaAnimator.start()
            }

            button?.background = ContextCompat.getDrawable(context, normalBackgroundRes)
            button?.setTextColor(
                ContextCompat.getColor(context, R.color.colorAccent))
        }
    }

    fun animateScaleX(scale: Float) {
        val animator = ObjectAnimator.ofFloat(button, "scaleX", scale)
        animator.duration = 150L
        animator.start()
    }
}
