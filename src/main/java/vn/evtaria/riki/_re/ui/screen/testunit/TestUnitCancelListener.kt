package vn.evtaria.riki._re.ui.screen.testunit

import android.content.SharedPreferences

/**
 * Marks the exercise tutorial as done when it is closed, so it is not shown again.
 */
class TestUnitCancelListener(private val sharedPreferences: SharedPreferences) : () -> Unit {
    override fun invoke() {
        sharedPreferences.edit().putBoolean("key_done_tutorial_test_unit", true).apply()
    }
}
