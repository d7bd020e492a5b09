/*
 * One callback that hands over a Bundle taken from a new intent.
 */
package vn.evtaria.riki._re.base.common

import android.os.Bundle

interface INewIntent {
    fun onNewIntent(bundle: Bundle)
}
