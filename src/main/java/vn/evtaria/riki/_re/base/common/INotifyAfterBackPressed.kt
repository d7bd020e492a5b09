/*
 * Declares one parameterless callback, notifyItem, that returns nothing.
 */
package vn.evtaria.riki._re.base.common

interface INotifyAfterBackPressed {
    fun notifyItem()
}
