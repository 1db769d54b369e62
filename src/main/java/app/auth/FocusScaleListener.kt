/*
 * Animates the stored view's scale when focus changes and swaps its background between the normal
 * and focused drawables.
 */
package app.auth

import android.animation.ObjectAnimator
import android.graphics.drawable.Drawable
import android.view.View

/** Dashboard tile focus: grows to scale with the focused drawable, back to 1 with the normal one. */
class FocusScaleListener(
    var view: View?,
    var scale: Float,
    var normal: Drawable?,
    var focused: Drawable?
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // E.g. with scale 1.1, gaining focus animates to 1.1 over 150 ms and losing it returns to
        // 1.0.
        val target = if (hasFocus) scale else 1.0f
        for (property in arrayOf("scaleX", "scaleY")) {
            // The stored view is animated, not v, so it can be a different view from the one whose
            // focus changed.
            val animator = ObjectAnimator.ofFloat(view, property, target)
            animator.duration = 150L
            animator.start()
        }
        // The background changes at once while the scale animates.
        view?.background = if (hasFocus) focused else normal
    }
}
