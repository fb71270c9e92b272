/*
 * Supplies the four pages of a chart ViewPager2, building a new fragment for each position when
 * the pager asks for it.
 */
package net.ixteto.walktracker.adapters

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import net.ixteto.walktracker.fragments.DistancesWeekChartFragment
import net.ixteto.walktracker.fragments.DistancesYearChartFragment
import net.ixteto.walktracker.fragments.StreaksFragment
import net.ixteto.walktracker.fragments.TripsChartFragment

class ChartsViewPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    /**
     * This count must match the branches in createFragment: positions 0 to 3 each map to one page.
     */
    override fun getItemCount(): Int = 4

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> StreaksFragment()
            1 -> DistancesWeekChartFragment()
            2 -> DistancesYearChartFragment()
            3 -> TripsChartFragment()
            else -> throw IllegalStateException("Invalid position")
        }
    }
}
