/*
 * Defines the policies screen contract: the view receives parsed policy data through
 * bindPolicyData, and the presenter starts loading it through requestPolicies.
 */
package vn.evtaria.riki._re.ui.screen.policies

import vn.evtaria.riki._re.base.BasePresenter
import vn.evtaria.riki._re.base.IBaseView
import vn.evtaria.riki._re.base.common.IOnBackPressed
import vn.evtaria.riki._re.domain.entities.personal.PolicyData

interface PoliciesContract {
    interface View : IBaseView, IOnBackPressed {
        fun bindPolicyData(policyData: PolicyData)
    }

    abstract class Presenter<V : PoliciesContract.View> : BasePresenter<V>() {
        abstract fun requestPolicies()
    }
}
