package vn.evtaria.riki._re.ui.screen.home

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class ScreenPagerAdapter(
    fragment: Fragment,
    private val arrayScreen: Array<Fragment>
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int {
        return arrayScreen.size
    }

    override fun createFragment(position: Int): Fragment {
        // Hands out the caller's prebuilt instances, so getFragmentAt reaches the same object the
        // pager shows.
        val fragment = arrayScreen[position]

        return fragment
    }

    public fun getFragmentAt(position: Int): Fragment {
        return arrayScreen[position]
    }
}
