/*
 * Opens the share chooser for the image the fragment last stored in uriTempWhenShareImage.
 */
package vn.evtaria.riki._re.ui.screen.testgeneral

import vn.evtaria.riki._re.base.extensions.showChooserImage

class PhotoViewShowChooser(
    private val fragment: TestGeneralFragment
) {
    fun invoke() {
        fragment.showChooserImage(fragment.uriTempWhenShareImage)
    }
}
