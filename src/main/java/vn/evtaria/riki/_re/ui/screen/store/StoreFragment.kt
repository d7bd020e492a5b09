/*
 * Shows the store screen without an action bar and makes one row open an external link when
 * tapped. The presenter is created along with the fragment. The actions and data hooks are empty,
 * so nothing loads and no other input is handled.
 */
package vn.evtaria.riki._re.ui.screen.store

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.RelativeLayout
import vn.evtaria.riki.R
import vn.evtaria.riki._re.base.BaseFragment
import vn.evtaria.riki._re.base.extensions.setOnSingleClickListener

class StoreFragment : BaseFragment<StoreContract.View, StoreContract.Presenter<StoreContract.View>>(),
    StoreContract.View {

    override var presenter: StoreContract.Presenter<StoreContract.View>? = StorePresenter()

    override fun isShowActionBar(): Boolean {
        return false
    }

    override fun getLayoutResId(): Int {
        return R.layout.screen_store
    }

    override fun initViews() {
        // requireView() throws if no view exists yet, so this lookup only works once the layout
        // has been inflated.
        requireView().findViewById<RelativeLayout>(R.id.textReceiveSuggest).setOnSingleClickListener {
            // ACTION_VIEW lets the system choose an app for the link; startActivity throws
            // ActivityNotFoundException if no app can handle it.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://m.me/example-page?ref=app"))
            startActivity(browserIntent)
        }
    }

    override fun initActions() {}

    override fun initData(argument: Bundle?) {}
}
