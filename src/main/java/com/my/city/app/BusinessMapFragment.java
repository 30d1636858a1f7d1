/*
 * Shows one business as a marker on a MapView. The business id and name come from the fragment
 * arguments. Once the map is ready asynchronously, showBusiness looks the business up in the local
 * database and centres the camera on it, or on the city when it has no usable coordinates. The
 * lifecycle overrides forward resume, pause and destroy to the MapView, which needs them to draw
 * and to release its resources.
 */
package com.my.city.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.my.city.app.beans.Business;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;


/**
 * A map with the marker of one business (args business_id, business_name).
 */
public class BusinessMapFragment extends Fragment {
	/**
	 * Set in onViewCreated and cleared in onDestroyView, so the lifecycle calls skip it while no
	 * view exists.
	 */
	MapView mMapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.business_map_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			Bundle bundle = getArguments();
			// Final so the map-ready callback, which runs later, can capture it.
			final String business_id = bundle.getString("business_id");
			((CustomTextView) view.findViewById(R.id.business_map_title)).setText(bundle.getString("business_name"));

			mMapView = view.findViewById(R.id.business_map);
			// The MapView has to receive onCreate before getMapAsync, or the map never gets ready.
			mMapView.onCreate(savedInstanceState);
			mMapView.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					showBusiness(googleMap, business_id);
				}
			});
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	private void showBusiness(GoogleMap googleMap, String business_id) {
		try {
			Business business = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getBusinessById(business_id);
			if (business == null) {
				return;
			}
			LatLng position = new LatLng(Functions.getDouble(business.getBusiness_latitude()), Functions.getDouble(business.getBusiness_longitude()));
			// Both coordinates must be non-zero. For example, latitude 40.7 with longitude 0.0
			// gets no marker, and the camera goes to the city's first info entry instead.
			if (position.latitude != 0.0 && position.longitude != 0.0) {
				googleMap.addMarker(new MarkerOptions()
						.position(position)
						.title(business.getBusiness_name())
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_locaotr)));
			} else {
				// No coordinates: the city's centre, as on the detail screen's map
				position = new LatLng(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()), Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()));
			}
			// Zoom 15 is street level, and it applies to both the marker and the city fallback.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (mMapView != null)
				mMapView.onResume();
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	@Override
	public void onPause() {
		try {
			if (mMapView != null)
				mMapView.onPause();
		} catch (Exception e) {
			Print.printMessage(e);
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		try {
			if (mMapView != null)
				mMapView.onDestroy();
		} catch (Exception e) {
			Print.printMessage(e);
		}
		// Cleared so a later onResume or onPause on a destroyed view does not touch the old
		// MapView.
		mMapView = null;
		super.onDestroyView();
	}
}
