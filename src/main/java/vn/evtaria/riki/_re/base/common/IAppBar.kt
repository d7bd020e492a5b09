/*
 * Pairs of show and hide calls for two dot indicators, personal and notification.
 */
package vn.evtaria.riki._re.base.common

interface IAppBar {
    fun notifyShownDotPersonal()
    fun notifyHiddenDotPersonal()

    fun notifyShownDotNotification()
    fun notifyHiddenDotNotification()
}
