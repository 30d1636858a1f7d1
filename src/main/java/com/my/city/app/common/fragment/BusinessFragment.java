/*
 * Loads every stored business from the local database when the view is made and shows each one as
 * a two-line row of name and category. A tap replaces the content frame with a
 * BusinessDetailFragment that gets the business's id, name and category id. The list is read once,
 * so it changes only when the view is recreated.
 */
package com.my.city.app.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.BusinessDetailFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Business;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;

import java.util.List;

/**
 * The list of the city's businesses, each with its category; a tap opens its detail.
 */
public class BusinessFragment extends Fragment {
	public static boolean isMap, isAlphabeticSorting;
	public static int selectedPage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.business_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			// A limit of 0 skips the LIMIT clause, so all rows load at once on the main thread,
			// sorted by category and then name. Any database failure lands in the catch below and
			// leaves the list without an adapter.
			final List<Business> businesses = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
					.getBusiness(DBParser.getBusiness_All, 0, 0);

			ListView listView = view.findViewById(R.id.business_list);
			listView.setAdapter(new ArrayAdapter<Business>(getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, businesses) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// The super call inflates the two-line row and fills text1 from toString; both
					// text views are then overwritten, so Business needs no toString.
					View row = super.getView(position, convertView, parent);
					Business business = getItem(position);
					((TextView) row.findViewById(android.R.id.text1)).setText(business.getBusiness_name());
					((TextView) row.findViewById(android.R.id.text2)).setText(business.getBusiness_parent_name());
					return row;
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
					// The adapter wraps this same list, so the clicked position indexes it
					// directly.
					openBusinessDetail(businesses.get(position));
				}
			});
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	private void openBusinessDetail(Business business) {
		try {
			// These static fields in Constants are set before the transaction, so they already
			// hold this business's category when the detail fragment starts.
			Constants.menuType = "Businesses";
			Constants.parent_name = business.getBusiness_parent_name();

			Bundle bundle = new Bundle();
			bundle.putString("business_id", business.getBusiness_item_id());
			bundle.putString("business_name", business.getBusiness_name());
			bundle.putString("business_parent_id", business.getBusiness_parent_id());
			BusinessDetailFragment businessDetailFragment = new BusinessDetailFragment();
			businessDetailFragment.setArguments(bundle);

			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.content_frame, businessDetailFragment);
			// The back-stack entry is named after the class of the fragment that is in the content
			// frame before commit, which is the fragment being replaced.
			fragmentTransaction.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame).getClass().getName());
			fragmentTransaction.commit();
		} catch (Exception e) {
			Print.log(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back here clears the flag and resets the title to the saved city name, which is
		// empty text if none was ever saved.
		Constants.from_business_frag = false;
		try {
			MainActivity.actionbar_tv_title.setText(AppPreference.getInstance(getContext()).getCityName());
		} catch (Exception e) {
			Print.log(e);
		}
	}
}
