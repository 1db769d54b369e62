/*
 * Scales any view on focus. Gaining focus animates it to the given horizontal factor and 2%
 * taller, and losing focus animates both axes back to 1.0, each over 150 ms. Unlike the button and
 * text variants, it changes no colours or backgrounds.
 */
package app.auth

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.View

/**
 * The view field, not the v argument of onFocusChange, is what gets animated.
 */
class ViewFocusListener(
    var view: View?,
    var scale: Float
) : View.OnFocusChangeListener {

    @SuppressLint("ResourceType")
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            animateScaleX(scale)
            animateScaleY(1.02f)
        } else {
            animateScaleX(1.0f)
            animateScaleY(1.0f)

            if (hasFocus) {
                val alpha = if (hasFocus) 0.6f else 0.5f
                val alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", alpha)
                alphaAnimator.duration = 150
                alphaAnimator.start()
            }
        }
    }

    fun animateScaleX(scale: Float) {
        val animator = ObjectAnimator.ofFloat(view, "scaleX", scale)
        animator.duration = 150L
        animator.start()
    }

    fun animateScaleY(scale: Float) {
        val animator = ObjectAnimator.ofFloat(view, "scaleY", scale)
        animator.duration = 150L
        animator.start()
    }
}
