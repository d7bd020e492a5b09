package vn.evtaria.riki._re.ui.screen.testgeneral

import android.content.SharedPreferences

/**
 * Marks the general test tutorial as done when it is closed, so it is not shown again.
 */
class CheckTutorialCancelListener(private val sharedPreferences: SharedPreferences?) : () -> Unit {
    override fun invoke() {
        sharedPreferences?.edit()?.putBoolean("key_done_tutorial_test_gen", true)?.apply()
    }
}
