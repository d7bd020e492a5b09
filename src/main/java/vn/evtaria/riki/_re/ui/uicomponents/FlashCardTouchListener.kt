/*
 * Lets the user drag a flash card, tilting it and fading the like or nope icon by horizontal
 * position, then on release throws it off screen or springs it back. A press stores the offset
 * between the card and the finger in FlashCardView's shared dX and dY, and each move reuses it so
 * the card keeps its grip point. On release the card is disabled while it animates. Every event is
 * also passed to flashCardView.detector, and the listener always consumes it.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.RikiApplication

class FlashCardTouchListener(private val flashCardView: FlashCardView) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Offset from the finger to the card's corner, e.g. a card at x=100 touched at
                // rawX=160 gives dX=-60.
                flashCardView.dX = view.x - event.rawX
                flashCardView.dY = view.y - event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                view.x = event.rawX + flashCardView.dX
                view.y = event.rawY + flashCardView.dY

                // Compares the card's centre x with the screen's centre to choose the tilt side.
                if (event.rawX + flashCardView.dX + view.width / 2 < flashCardView.screenSize.width / 2) {
                    //Xoay view sang trai
                    val angle =
                        (((event.rawX + flashCardView.dX + view.width / 2) / (flashCardView.screenSize.width / 2)) * 30)
                    // Angle runs from 0 at the left edge to 30 at the screen centre, so rotation
                    // goes from 330 to 360; with width 1000 and the card centre at 250,
                    // angle=(250/500)*30=15 and rotation 345.
                    view.rotation = 330 + angle

                    val level1Alpha = 15f
                    // Nope alpha is 1-(angle-15)/15 and only changes in the half nearer the
                    // centre; angle 20 gives about 0.67.
                    if (angle > level1Alpha) {
                        val location = angle - level1Alpha
                        view.findViewById<ImageView>(R.id.iconNope).alpha =
                            1 - (location / level1Alpha)
                    }
                } else {
                    //Xoay view sang phai
                    val angle =
                        ((((event.rawX + flashCardView.dX + view.width / 2) - (flashCardView.screenSize.width / 2)) / (flashCardView.screenSize.width / 2)) * 30)
                    // Angle grows from 0 at the screen centre to 30 at the right edge, e.g. centre
                    // 750 in width 1000 gives (250/500)*30=15.
                    view.rotation = angle

                    //Set alpha when rotate to right
                    val level1Alpha = 15f
                    // Like alpha is angle/15 and only updates while angle is under 15, e.g. angle
                    // 6 gives 0.4.
                    if (angle < level1Alpha) {
                        view.findViewById<ImageView>(R.id.iconLike).alpha = angle / level1Alpha
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                // Disabled so no new drag starts mid-animation; the spring-back path turns it back
                // on in its last end action.
                view.isEnabled = false

                // Thrown out once more than a quarter of the card is past a screen edge; with card
                // width 400 and screen width 1000, left at x<=-100 and right at x>=700.
                if (view.x <= -view.width / 4 || view.x >= RikiApplication.SCREEN_SIZE.width - (view.width * 3 / 4)) {
                    if (view.x <= -view.width / 4) {
                        flashCardView.animateRemoveViewToLeft(view)
                    } else {
                        flashCardView.animateRemoveViewToRight(view)
                    }
                } else {

                    val direction: Int
                    val newRotate: Float
                    // Right tilts (0..30) return to 0 and left tilts (330..360) return to 360, so
                    // the card straightens the short way rather than spinning round.
                    if (view.rotation <= 30) {
                        newRotate = 0f
                        direction = 0 // left
                    } else {
                        newRotate = 360f
                        direction = 1 // right
                    }

                    // The horizontal overshoot points away from the side the card was dragged to.
                    val numBouncingX: Int =
                        if (direction == 0) -flashCardView.numberBouncingX else flashCardView.numberBouncingX
                    // Likewise vertically: a card whose centre is below the view's middle
                    // overshoots upward.
                    val numBouncingY: Int =
                        if (view.y + view.height / 2 > flashCardView.height / 2) {
                            // vien bottom
                            -flashCardView.numberBouncingY
                        } else {
                            // vien top
                            flashCardView.numberBouncingY
                        }

                    // Three steps: overshoot past oldX/oldY in 200 ms, swing half as far the other
                    // way in 100 ms, then settle in 100 ms; with a bounce of 20 the x goes
                    // oldX+20, oldX-10, oldX.
                    view.animate()
                        .x(flashCardView.oldX + (numBouncingX))
                        .y(flashCardView.oldY + (numBouncingY))
                        .rotation(newRotate)
                        .setDuration(200)
                        .withEndAction {
                            view.animate().x(flashCardView.oldX - (numBouncingX / 2))
                                .y(flashCardView.oldY - (numBouncingY / 2)).setDuration(100)
                                .withEndAction {
                                    view.animate().x(flashCardView.oldX)
                                        .y(flashCardView.oldY)
                                        .setDuration(100)
                                        .withEndAction { view.isEnabled = true }
                                        .start()
                                }
                                .start()
                        }
                        .start()

                    // Any visible like or nope icon fades out over 300 ms while the card springs
                    // back.
                    if (view.findViewById<ImageView>(R.id.iconNope).alpha != 0f) {
                        view.findViewById<ImageView>(R.id.iconNope)
                            .animate()
                            .alpha(0f)
                            .setDuration(300)
                            .start()
                    }

                    if (view.findViewById<ImageView>(R.id.iconLike).alpha != 0f) {
                        view.findViewById<ImageView>(R.id.iconLike)
                            .animate()
                            .alpha(0f)
                            .setDuration(300)
                            .start()
                    }
                }
            }
        }

        // Passing every event on lets the detector still see the whole gesture; returning true
        // keeps later events coming here.
        flashCardView.detector.onTouchEvent(event)
        return true
    }
}
