/*
 * Pairs a store view type with a presenter base class; neither adds members.
 */
package vn.evtaria.riki._re.ui.screen.store

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView

interface StoreContract {
    interface View : IBaseView

    abstract class Presenter<V : View> : BasePresenter<V>()
}
