/*
 * Builds the charts screen from a ViewPager2 backed by ChartsViewPagerAdapter and a TabLayout
 * linked to it. The mediator asks for a title per page position and reads it from TAB_TITLES, so
 * page order and title order must match.
 */
package net.ixteto.walktracker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import net.ixteto.walktracker.R;
import net.ixteto.walktracker.adapters.ChartsViewPagerAdapter;

/**
 * The Charts tab: one page per chart of ChartsViewPagerAdapter, with a tab per page.
 */
public class ChartsFragment extends Fragment {
    /**
     * Tab titles in the adapter's page order: streaks, weekly distances, yearly distances, trips.
     */
    private static final int[] TAB_TITLES = {
            R.string.charts_tab_streaks,
            R.string.charts_tab_distance_per_week,
            R.string.charts_tab_distance_per_year,
            R.string.charts_tab_trips
    };

    public static ChartsFragment newInstance() {
        return new ChartsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_charts, container, false);

        ViewPager2 viewPager = view.findViewById(R.id.viewPager);
        // The adapter is given this fragment, so the chart pages live as its child fragments.
        viewPager.setAdapter(new ChartsViewPagerAdapter(this));

        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        // The position indexes TAB_TITLES directly, so a fifth adapter page would throw
        // ArrayIndexOutOfBoundsException. attach() creates the tabs and keeps them in step with
        // swipes.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(TAB_TITLES[position])).attach();

        return view;
    }
}
