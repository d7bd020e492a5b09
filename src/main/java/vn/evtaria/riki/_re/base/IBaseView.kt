package vn.evtaria.riki._re.base

/**
 * What every screen's contract view offers its presenter. Fragments pass these on to the activity.
 */
interface IBaseView {
    fun displayLoadingView(isLoading: Boolean)
    fun showAlertNotification(content: String, isChangeBackground: Boolean = false)
    fun displayLogoRiki(isDisplay: Boolean)
    fun clearAlertNotification()
    fun backToLoginInterruptBackStack()
    fun displayBackgroundTrans(isDisplay: Boolean, type: String)
}
