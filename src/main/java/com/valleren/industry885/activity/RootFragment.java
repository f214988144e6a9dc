/*
 * Builds the tab's root page by reflection the first time a view is made, and skips that step when
 * the child manager already holds a fragment in realtabcontent.
 */
package com.valleren.industry885.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valleren.framework.util.L;
import com.valleren.industry885.R;

/**
 * tab页的容器：按参数className创建根页面，tab内打开的页面都在它的子FragmentManager中
 */
public class RootFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ind_root, container, false);
		// This check stops a second root page from being stacked when the view is recreated while
		// the child fragments are kept.
		if (getChildFragmentManager().findFragmentById(R.id.realtabcontent) == null) {
			try {
				// The named class needs a public no-argument constructor. Any failure, including a
				// missing className or arguments Bundle, is only logged and leaves the tab empty.
				Fragment fragment = (Fragment) Class.forName(
						getArguments().getString("className")).newInstance();
				// The child gets the same Bundle, so className travels along with the child's own
				// arguments.
				fragment.setArguments(getArguments());
				getChildFragmentManager().beginTransaction().add(R.id.realtabcontent, fragment)
						.commit();
			} catch (Exception e) {
				L.e("创建tab页面错误 " + e.toString());
			}
		}
		return view;
	}
}
