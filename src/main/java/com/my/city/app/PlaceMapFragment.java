package com.my.city.app;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Only the folder of the saved KML files is used (by the city reset, which deletes it).
 */
public class PlaceMapFragment extends Fragment {

	public static File getKmlDirectory(Context context) {
		return new File(context.getFilesDir(), "kml");
	}
}
