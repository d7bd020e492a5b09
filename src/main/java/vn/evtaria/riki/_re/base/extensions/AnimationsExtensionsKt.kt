/*
 * Provides View extension functions for short UI animations: a four-step scale bounce, brief
 * colour or selected-state flashes, slides in and out from the right edge or the bottom, and an
 * endless spin. The right-edge slides come in two kinds. The "Property" variants move translationX
 * through ViewPropertyAnimator, which changes where the view really sits. The others run a view
 * Animation, which only changes how the view is drawn. Every enter function makes the view VISIBLE
 * before starting, and every exit function hides it only after the end callback has run.
 */
package vn.evtaria.riki._re.base.extensions

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.Constant
import vn.evtaria.riki._re.base.RikiApplication

/**
 * Each of the four 50 ms steps is started from the previous step's end action, so the bounce takes
 * about 200 ms before the callback. With the defaults, the scale goes 1 → 0.85 → 1.15 → 0.9 → 1.
 */
fun View.bouncingAnimation(
    reduceBouncing: Boolean = false,
    callbackWhenEnded: () -> Unit = {}
) {
    var valueFirst = 0.85F
    var valueSecond = 1.15F
    var valueThird = 0.9F

    // Keeps the same shrink-overshoot-settle order but narrows the swing to between 0.94 and 1.05.
    if (reduceBouncing) {
        valueFirst = 0.94F
        valueSecond = 1.05F
        valueThird = 0.97F
    }

    // Shrink, overshoot, shrink slightly, then settle back to normal size
    animate()
        .scaleX(valueFirst)
        .scaleY(valueFirst)
        .setDuration(50L)
        .withEndAction {
            animate()
                .scaleX(valueSecond)
                .scaleY(valueSecond)
                .setDuration(50L)
                .withEndAction {
                    animate()
                        .scaleX(valueThird)
                        .scaleY(valueThird)
                        .setDuration(50L)
                        .withEndAction {
                            animate()
                                .scaleX(1F)
                                .scaleY(1F)
                                .setDuration(50L)
                                .withEndAction {
                                    // Cancels any view Animation still attached to the view, if
                                    // there is one.
                                    animation?.cancel()
                                    // Posting the callback runs it from the message queue after
                                    // this end action has returned, rather than inside it.
                                    post {
                                        callbackWhenEnded()
                                    }
                                }
                                .start()
                        }
                        .start()
                }
                .start()
        }
        .start()
}

/**
 * Shows `color` for 40 ms and then restores `defaultColor`. Both are resource ids resolved through
 * the view's own context.
 */
fun View.changeBackgroundAnimation(@ColorRes defaultColor: Int, @ColorRes color: Int) {
    setBackgroundColor(ContextCompat.getColor(context, color))

    postDelayed({
        setBackgroundColor(ContextCompat.getColor(context, defaultColor))
    }, 40L)
}

/**
 * Keeps the view selected for 40 ms, so a selector background can briefly show its selected state.
 */
fun View.changeStateWhenClicked() {
    isSelected = true

    postDelayed({ isSelected = false }, 40L)
}

fun View.enterFromRightScreenProperty(
    timeDuration: Long = Constant.TIME_ANIMATION_NORMAL,
    animateEndCallback: () -> Unit = {}
) {
    visibility = View.VISIBLE
    // Starts one full screen width to the right, using RikiApplication.SCREEN_SIZE, and slides
    // back to translationX 0.
    translationX = RikiApplication.SCREEN_SIZE.width.toFloat()

    animate()
        .translationX(0F)
        .setDuration(timeDuration)
        .withEndAction {
            animateEndCallback()
        }
        .start()
}

fun View.exitToRightScreenProperty(
    timeDuration: Long = Constant.TIME_ANIMATION_NORMAL,
    animateEndCallback: () -> Unit = {}
) {
    // The view is left at translationX equal to the screen width. The enter variant resets
    // translationX before it animates back.
    animate()
        .translationX(RikiApplication.SCREEN_SIZE.width.toFloat())
        .setDuration(timeDuration)
        .withEndAction {
            animateEndCallback()
            visibility = View.INVISIBLE
        }
        .start()
}

fun View.enterFromRightScreen(
    timeDuration: Long = Constant.TIME_ANIMATION_NORMAL,
    animateEndCallback: () -> Unit = {}
) {
    visibility = View.VISIBLE

    // The duration from the resource is replaced by timeDuration.
    val animation = AnimationUtils.loadAnimation(context, R.anim.enter_from_right)
    animation.duration = timeDuration
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {

        }

        override fun onAnimationRepeat(animation: Animation?) {

        }

        override fun onAnimationEnd(animation: Animation?) {
            animateEndCallback()
        }
    })

    startAnimation(animation)
}

fun View.exitToRightScreen(
    timeDuration: Long = Constant.TIME_ANIMATION_NORMAL,
    animateEndCallback: () -> Unit = {}
) {
    val animation = AnimationUtils.loadAnimation(context, R.anim.exit_to_right)
    animation.duration = timeDuration
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {

        }

        override fun onAnimationRepeat(animation: Animation?) {

        }

        override fun onAnimationEnd(animation: Animation?) {
            animateEndCallback()
            visibility = View.INVISIBLE
        }
    })

    startAnimation(animation)
}

fun View.enterFromBottom(
    timeDuration: Long = Constant.TIME_ANIMATION_SHORT,
    animateEndCallback: () -> Unit = {}
) {
    visibility = View.VISIBLE

    // Y runs from 1 to 0 of the view's own height. The view starts shifted down by its full height
    // and slides up into place, while X stays fixed.
    val animation = TranslateAnimation(
        Animation.RELATIVE_TO_SELF,
        0F,
        Animation.RELATIVE_TO_SELF,
        0F,
        Animation.RELATIVE_TO_SELF,
        1F,
        Animation.RELATIVE_TO_SELF,
        0F
    )
    animation.duration = timeDuration
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {

        }

        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            animateEndCallback()

        }
    })

    startAnimation(animation)
}

fun View.exitToBottom(
    timeDuration: Long = Constant.TIME_ANIMATION_SHORT,
    animateEndCallback: () -> Unit = {}
) {
    // Y runs from 0 to 1 of the view's own height. The transform is not kept after the end, so
    // without INVISIBLE the view would be drawn back at its place.
    val animation = TranslateAnimation(
        Animation.RELATIVE_TO_SELF,
        0F,
        Animation.RELATIVE_TO_SELF,
        0F,
        Animation.RELATIVE_TO_SELF,
        0F,
        Animation.RELATIVE_TO_SELF,
        1F
    )
    animation.duration = timeDuration
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {

        }

        override fun onAnimationRepeat(animation: Animation?) {

        }

        override fun onAnimationEnd(animation: Animation?) {
            animateEndCallback()
            visibility = View.INVISIBLE
        }
    })

    startAnimation(animation)
}

/**
 * Turns a full 360° around the view's centre once per timeDuration at constant speed. The spin
 * restarts forever until the view's animation is cleared or cancelled.
 */
fun View.rotateAnimation(timeDuration: Long = Constant.TIME_ANIMATION_1S) {
    val animation = RotateAnimation(
        0F,
        360F,
        Animation.RELATIVE_TO_SELF,
        0.5f,
        Animation.RELATIVE_TO_SELF,
        0.5f
    )
    animation.duration = timeDuration
    animation.interpolator = LinearInterpolator()
    animation.repeatMode = Animation.RESTART
    animation.repeatCount = Animation.INFINITE
    startAnimation(animation)
}
