package vn.evtaria.riki._re.ui.screen.testunit

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * The session tabs are plain page indicators, so a tab needs no text or icon.
 */
object PageSessionTabConfigurationStrategy : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
    }
}
