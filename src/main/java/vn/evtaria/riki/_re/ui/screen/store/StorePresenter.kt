/*
 * Concrete store presenter that adds nothing to its inherited base.
 */
package vn.evtaria.riki._re.ui.screen.store

class StorePresenter : StoreContract.Presenter<StoreContract.View>() {

}
