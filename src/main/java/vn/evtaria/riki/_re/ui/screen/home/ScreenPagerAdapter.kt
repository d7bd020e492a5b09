package vn.evtaria.riki._re.ui.screen.home

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class ScreenPagerAdapter(
    private val fragment: Fragment,
    private val arrayScreen: Array<Fragment>
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int {
        return arrayScreen.size
    }

    override fun createFragment(position: Int): Fragment {
        // Hands out the caller's prebuilt instances; a page the pager restored keeps its own
        // instance instead, which getFragmentAt looks up first.
        return arrayScreen[position]
    }

    public fun getFragmentAt(position: Int): Fragment {
        // The pager adds each page to the host's child fragment manager under the tag "f" + item id.
        return fragment.childFragmentManager.findFragmentByTag("f${getItemId(position)}")
            ?: arrayScreen[position]
    }
}
