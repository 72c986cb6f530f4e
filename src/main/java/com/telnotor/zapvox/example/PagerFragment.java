/*
 * Builds a swipe view of three pages: onCreateView inflates the layout into v, and initPager
 * attaches a PageAdapter to its ViewPager, which supplies pages titled History, Chats and Contacts
 * in that order, starting on the first.
 */
package com.telnotor.zapvox.example;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnotor.ui.CallHistory;
import com.zoomapp.R;

public class PagerFragment extends Fragment {
	ViewPager pager;
	Context context;
	View v;
	 @Nullable
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 v=inflater.inflate(R.layout.mainactivity, null);
		 context=getActivity();
		 initPager();
	        return v;
	    }
	 /**
	  * Needs v to be inflated first, since the pager is looked up inside it; the 10-pixel margin
	  * separates adjacent pages while swiping.
	  */
	 private void initPager() {
	       pager = (ViewPager) v.findViewById(R.id.pager);
	       pager.setPageMargin(10);
	       pager.setAdapter(new PageAdapter(getFragmentManager()));
	       pager.setCurrentItem(0, true);
	   }

		private class PageAdapter extends FragmentPagerAdapter {

			private final FragmentManager mFragmentManager;
			private Fragment mFragmentAtPos0;

			public PageAdapter(final FragmentManager fragmentManager) {
				super(fragmentManager);
				mFragmentManager = fragmentManager;
			}
			
			@Override
			public int getCount() {
				// Fixed at three, so positions 0 to 2 are the only ones requested; getItem and the
				// titles must stay in step with this count.
				return 3;
			}

			@Override
			public CharSequence getPageTitle(final int position) {
				return (position == 0) ? "History" : (position == 1) ? "Chats" : (position==2)? "Contacts" : (position == 3) ? "Contact Person"
						: ("Page-" + position);
			}

			@Override
			public Fragment getItem(int position) {
				Log.w("pager",position+";");
				Fragment fragement = null;
				if (position == 1) {
					fragement = new OpenChatFragment();					

				} else if (position==0) {
					fragement = new CallHistory();
				}else if(position==2){
					fragement= new allfriendsfragment();
				}

				return fragement;
				
			}

		}
}
