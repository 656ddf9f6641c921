/*
 * Backs a ViewPager with a list of fragments: page n is the fragment at index n, and the page
 * count is the list size. The list is used as passed, so later changes to it affect the pager.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> mfragments;
	
	public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);

		mfragments = fragments;
	}
	
    @Override
	public android.app.Fragment getItem(int position) {
        return mfragments.get(position);
    }

    @Override
    public int getCount() {
        return mfragments.size();
    }
}
