/*
 * Emphasises a text view on focus. Gaining focus scales it to the given horizontal factor and 2%
 * taller, with accent text. Losing focus animates both axes back to 1.0 and sets black text. Each
 * animation lasts 150 ms.
 */
package app.auth

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velbevel.swordsiptv.R

/**
 * scale only sets the focused width; height always uses 1.02, and losing focus always returns both
 * axes to 1.0.
 */
class TextFocusListener(
    var textView: TextView?,
    var context: Context,
    var scale: Float
) : View.OnFocusChangeListener {

    @SuppressLint("ResourceType")
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            animateScaleX(scale)
            animateScaleY(1.02f)
            textView?.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
        } else {
            animateScaleX(1.0f)
            animateScaleY(1.0f)

            if (hasFocus) {
                val alpha = if (hasFocus) 0.6f else 0.5f
                val alphaAnimator = ObjectAnimator.ofFloat(textView, "alpha", alpha)
                alphaAnimator.duration = 150
                alphaAnimator.start()
            }

            textView?.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
        }
    }

    fun animateScaleX(scale: Float) {
        val animator = ObjectAnimator.ofFloat(textView, "scaleX", scale)
        animator.duration = 150L
        animator.start()
    }

    fun animateScaleY(scale: Float) {
        val animator = ObjectAnimator.ofFloat(textView, "scaleY", scale)
        animator.duration = 150L
        animator.start()
    }
}
