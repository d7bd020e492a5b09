package vn.evtaria.riki._re.base.common

/**
 * One back-press callback whose Boolean result is left to the caller to interpret.
 */
interface IOnBackPressed {
    fun onBackPressed(): Boolean
}
