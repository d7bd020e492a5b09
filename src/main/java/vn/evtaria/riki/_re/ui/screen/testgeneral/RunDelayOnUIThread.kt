package vn.evtaria.riki._re.ui.screen.testgeneral

/**
 * Posted by onStart when the part's time ran out while the screen was stopped.
 */
class RunDelayOnUIThread(private val fragment: TestGeneralFragment) : Runnable {
    override fun run() {
        fragment.presenter?.timeFinished()
    }
}
