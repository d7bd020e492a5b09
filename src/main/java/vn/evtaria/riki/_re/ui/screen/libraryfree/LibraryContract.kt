/*
 * Pairs the library screen's view and presenter types; neither adds members to its base.
 */
package vn.evtaria.riki._re.ui.screen.libraryfree

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView

interface LibraryContract {
    interface View : IBaseView {
    }

    abstract class Presenter<V : View> : BasePresenter<V>() {
    }
}
