/*
 * Defines the main screen's view–presenter contract, where the presenter checks the app version
 * and reports error text, and the view may show an update dialog.
 */
package vn.evtaria.riki._re.ui.screen

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView

interface MainContract{
    interface View: IBaseView {
        /**
         * The hasNewerVersion flag is handed to the view unchanged.
         */
        fun maybeShowDialogUpdateApp(hasNewerVersion: Boolean)
    }

    abstract class Presenter<V: View>: BasePresenter<V>() {
        abstract fun checkAppVersion()
        abstract fun reportError(textError: String)
    }
}
