/*
 * Lets the user add a note to a chosen rating for a business and send it. onViewCreated reads the
 * business and the rating, shows the matching smiley and wires the submit button. submitFeedback
 * packs the business id, rating, note, device id and city id into one JSON string and posts it to
 * the feedback endpoint, with MainActivity's progress dialog shown during the call. Success saves
 * the rating for the business and goes back one screen. Any failure only hides the dialog and
 * shows the submit_fail toast.
 */
package com.my.city.app.RAI;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Business;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import org.json.JSONObject;

/**
 * Shows the chosen rating of a business, takes a note and sends both to the city server
 * (args "from", "data": the Business, "position": the rating 1-5).
 */
public class FeedbackNoteFragment extends Fragment {
	/**
	 * Indexed by rating minus one. For example, rating 3 picks smily3 at index 2.
	 */
	private static final int[] SMILEYS = {R.drawable.smily1, R.drawable.smily2, R.drawable.smily3, R.drawable.smily4, R.drawable.smily5};

	Business business;
	int rating;
	EditText noteView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.feedback_note_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			Bundle bundle = getArguments();
			business = (Business) bundle.getSerializable("data");
			// A missing "position" reads as 0, which is outside 1 to 5. The smiley then keeps its
			// layout image.
			rating = bundle.getInt("position");

			((CustomTextView) view.findViewById(R.id.feedback_title)).setText(business.getBusiness_name());
			if (rating >= 1 && rating <= SMILEYS.length) {
				((ImageView) view.findViewById(R.id.feedback_smiley)).setImageResource(SMILEYS[rating - 1]);
			}
			noteView = view.findViewById(R.id.feedback_note);
			view.findViewById(R.id.feedback_submit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitFeedback();
				}
			});
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	private void submitFeedback() {
		try {
			// Captured now, because the answer arrives later on the UI thread, when the fragment
			// may no longer be attached.
			final Context context = getActivity();
			final String business_id = business.getBusiness_item_id();

			JSONObject json = new JSONObject();
			json.put("business_id", business_id);
			json.put("rating", rating);
			json.put("note", noteView.getText().toString());
			json.put("device_id", Constants.android_DeviceId);
			json.put("city_id", Utils.city_UDID);

			APIController<String> controller = new APIController<String>(context, "feedback") {
				@Override
				protected String parse(String response) {
					return response;
				}
			};
			// The whole payload goes as a single form field, POST_JSON, rather than one field per
			// value.
			controller.addPart("POST_JSON", json.toString());
			// APIController runs every one of these callbacks on the main thread, so they may
			// touch views and dialogs directly.
			controller.setWebControllerCallback(new WebControllerCallback<String>() {
				@Override
				public void pre() {
					MainActivity.showProgressDialog();
				}

				@Override
				public void postSuccess(String response) {
					MainActivity.dismissProgressDialog();
					onFeedbackResponse(context, business_id, response);
				}

				@Override
				public void postFail(APIController controller, String message) {
					onFeedbackFail(context);
				}

				@Override
				public void onNetworkError() {
					onFeedbackFail(context);
				}

				@Override
				public void onTokenExp() {
					onFeedbackFail(context);
				}
			});
			controller.postData().startWebService();
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	private void onFeedbackResponse(Context context, String business_id, String response) {
		try {
			JSONObject responseStatus = new JSONObject(response).getJSONObject("response_status");
			String responseMessage = responseStatus.optString("response_message", "");
			// The server's own message is shown for both success and failure codes.
			if (!responseMessage.equals("")) {
				Functions.showToast(context, responseMessage);
			}
			if (responseStatus.optInt("response_code", 0) == 1) {
				// The rating is stored locally only after the server accepts it with code 1.
				AppPreference.getInstance(context).saveSmiley(business_id, rating);
				// Only while this screen is still shown: Back may have closed it during the call.
				if (isAdded() && MainActivity.instance != null) {
					MainActivity.instance.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			}
		} catch (Exception e) {
			Print.printMessage(e);
			// An answer that is not JSON, or that has no response_status, ends here with the
			// generic failure toast.
			Functions.showToast(context, context.getString(R.string.submit_fail));
		}
	}

	private void onFeedbackFail(Context context) {
		MainActivity.dismissProgressDialog();
		Functions.showToast(context, context.getString(R.string.submit_fail));
	}
}
