/*
 * Defines the tutorial screen contract: a presenter implementing requestGuide hands GuideData to
 * the view through bindDataGuide.
 */
package vn.evtaria.riki._re.ui.screen.tutorial

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.domain.entities.tutorial.GuideData

interface TutorialContract {
    interface View : IBaseView{
        fun bindDataGuide (guideData: GuideData)
    }
    abstract class Presenter<V : View> : BasePresenter<V>() {
        abstract fun requestGuide ()
    }
}
