/*
 * Shows one business's name and opening hours, both taken from the Business passed as the
 * serialized "data" argument.
 */
package com.my.city.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.my.city.app.beans.Business;
import com.my.city.app.utils.CustomTextView;

/**
 * A business's name and opening hours (arg "data": the Business).
 */
public class HoursOfOperationFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.hours_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			// Missing arguments or a missing "data" entry throw here. The catch only logs, so both
			// texts keep their layout defaults.
			Business business = (Business) getArguments().getSerializable("data");
			((CustomTextView) view.findViewById(R.id.hours_title)).setText(business.getBusiness_name());
			((CustomTextView) view.findViewById(R.id.hours_text)).setText(business.getBusiness_open_hours());
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}
}
