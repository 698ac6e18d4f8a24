/*
 * Supplies the pager's pages. getItem builds a PageFragment whose arguments carry the layout id at
 * that index, and the fragment inflates that layout when its view is made. getCount follows the
 * array, so adding a layout adds a page.
 */
package prisabex.biz.khmerfunnyvoice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The two pages in tab order: the funny page holds listfunny, the radio page listradio.
 * MainActivity finds and binds both lists itself.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	private static final int[] pages = { R.layout.fragment_funny,
			R.layout.fragment_radio };

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		Bundle args = new Bundle();
		// The layout id travels in the arguments rather than in a field, so a fragment that the
		// FragmentManager recreates after a restart still finds its layout.
		args.putInt("layout", pages[index]);
		Fragment page = new PageFragment();
		page.setArguments(args);
		return page;
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	public static class PageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// attachToRoot is false because the pager adds the returned view to its container
			// itself.
			return inflater.inflate(getArguments().getInt("layout"), container,
					false);
		}
	}
}
