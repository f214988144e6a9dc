/*
 * Side menu that lists the names of the navigation modules from the application's main data. A
 * click broadcasts the slidingchecktab action with the clicked position and slides the menu back
 * to the content. Names are added in getNavList order and the list has no header views, so the
 * position is the module's index in that list.
 */
package com.valleren.industry885.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valleren.framework.widget.SlidingMenu.lib.app.SlidingFragmentActivity;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.model.Modular;

import java.util.ArrayList;

/**
 * 侧边栏菜单：列出底部导航的模块，选中后切换到该tab
 */
public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is the ListView itself, so it is both the adapter target and the
		// returned view.
		ListView list = (ListView) inflater.inflate(R.layout.ind_menu, container, false);
		ArrayList<String> names = new ArrayList<String>();
		for (Modular modular : IndustryApplication.getInstance().getMainData().getNavList()) {
			names.add(modular.getModularName());
		}
		list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.ind_menu_item, names));
		list.setOnItemClickListener(this);
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent("com.valleren.action.slidingchecktabAction");
		intent.putExtra("position", position);
		// The position is sent to whichever receiver handles this action; this fragment does not
		// switch the tab itself.
		getActivity().sendBroadcast(intent);
		((SlidingFragmentActivity) getActivity()).getSlidingMenu().showContent();
	}
}
