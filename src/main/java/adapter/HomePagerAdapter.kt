/*
 * Supplies ViewPager2 with Home's tab fragments, creating a fresh fragment for a position whenever
 * the pager needs one.
 */
package adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.chat.list.ChatListFragment
import app.chat.list.NotificationsFragment
import app.editprofile.EditProfileFragment
import app.search.SearchCardsFragment

// Home's four tabs, in the order of their icons: chats, find a date, notifications, profile
class HomePagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * Must match the branches of createFragment, so the pager asks only for positions 0 to 3.
     */
    override fun getItemCount(): Int = 4

    /**
     * Every position past 2 falls to EditProfileFragment, so position 3 is the profile tab.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> ChatListFragment()
        1 -> SearchCardsFragment()
        2 -> NotificationsFragment()
        else -> EditProfileFragment()
    }
}
