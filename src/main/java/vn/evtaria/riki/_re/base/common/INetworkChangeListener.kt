/*
 * One callback that reports a connectivity change as a boolean.
 */
package vn.evtaria.riki._re.base.common

interface INetworkChangeListener {
    fun networkChanged(isConnection: Boolean)
}
