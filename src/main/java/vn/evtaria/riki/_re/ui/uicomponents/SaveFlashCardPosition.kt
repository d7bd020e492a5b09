/*
 * When run, copies the card view's current x and y coordinates into the owner's oldX and oldY.
 */
package vn.evtaria.riki._re.ui.uicomponents

import android.util.Size
import android.view.View

internal class SaveFlashCardPosition(
    private val flashCardView: View,
    private val owner: FlashCardView,
    private val screenSize: Size,
    private val amountView: Int
) : Runnable {

    override fun run() {
        owner.oldX = flashCardView.x
        owner.oldY = flashCardView.y
    }
}
