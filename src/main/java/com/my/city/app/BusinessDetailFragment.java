/*
 * Shows the details of one business from a list read from the local database, and lets the user
 * step back and forth through that list with the previous and next arrows. onViewCreated calls
 * init, which loads the list, finds the requested business_id and stores its index in currID. init
 * then posts initComponent and setData: the first looks up the views and the second binds
 * businesses_obj.get(currID) to them and rewires the buttons, so every arrow step simply changes
 * currID and calls setData again. The map, the rating smileys, check-in and the loyalty punch
 * dialog all read the same currID. Along the way the code changes shared static state on
 * MainActivity and Constants, such as the header views, from_business_frag and content_id.
 */
package com.my.city.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.my.city.ImageGallery.ImageGallery;
import com.my.city.app.RAI.FeedbackNoteFragment;
import com.my.city.app.adapter.PlaceImageSlider;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.BuzzCheckInAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Business;
import com.my.city.app.circularlist.Global;
import com.my.city.app.database.DBParser;
import com.my.city.app.parallaxscroll.ParallaxScrollView;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.ExpandableTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.my.city.app.utils.ViewMoreTextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener. onClick dispatches by view id, and every click then
 * passes through clickOnRated, which acts only on the rating views.
 */
public class BusinessDetailFragment extends Fragment implements OnClickListener {
	View v;
	/**
	 * Punches still missing from the loyalty card. It is recomputed as 8 minus the punched count
	 * each time the punch dialog opens and each time the user moves its bar.
	 */
	int restPunch = 0;
	WebView business_detail_webview,local_deal_expand_webview;
	RelativeLayout businessMainContainer;
	ParallaxScrollView businessScrollView;
	ViewMoreTextView lmTv_Description;
	ImageView img_HeaderBg, img_whiteShadow;
	RelativeLayout rl_ImageView;
	CustomTextView tvTitle, phoneView, tvPhone, openView, tvOpenHours, styleView, tvStyle, tvDistance, tvNew_bt, tvFeatured_bt, tvLocal_bt, tvShare_bt, tvWebsite_bt, tvCheckIn_Bt, tvMap_bt, tvDirection_bt, tvFavorite_bt, tvCall_bt, tvRestra_bt,
			tvFeaturedealDescription,tvLocaldealsDescription, tvNewdealsDescription, tvLoyaltyDescription, tv_featureDealHeader, tv_localDealsHeader, tv_newDealsHeader, tv_loyaltyHeader, tv_loyaltyRating,tvMessage_Manager;
	CustomTextView tvPunchNow_Bt, releaseToView;
	ExpandableTextView featureDealExpandableTV,localDealsExpandableTV, newDealsExpandableTV, loyaltyExpandableTV;
	ImageView imgRated, imgRate1, imgRate2, imgRate3, imgRate4, imgRate5, ivPrev, ivNext, img_dummy;
	GoogleMap googleMap;
	private PlaceImageSlider mBusinessImageSlider;
	CustomTextView tvAddress;
	MapView mMapView;
	/**
	 * Coordinates of the business on the map. setMapData resets both to 0.0 before parsing, and a
	 * 0.0 in either one makes it fall back to the city's first location.
	 */
	Double latitude = 0.0, longitude = 0.0;
	/**
	 * Set in init only when the application's location is non-null and passes isValid. Otherwise
	 * it stays null and is passed to getDistanceMile as it is.
	 */
	Location currentLocation;
	String business_name, business_id, business_parent_id;
	Business business;
	/**
	 * Index into businesses_obj of the business on screen. It stays -1 until init finds the
	 * requested id, and init backs out if it is still -1 after the search.
	 */
	int currID = -1;
	/**
	 * Latches to true once the header has been pulled past the threshold in MyGestureDetector.
	 * setData and onResume reset it, so the gallery is offered again only after a new pull.
	 */
	boolean iscalled=false;
	/**
	 * Receives the scroll view's touch events through gestureListener and forwards scrolls to
	 * MyGestureDetector.
	 */
	GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());

	LinearLayout ll_RateChooser,ll_RateSelected;
	LinearLayout messanger_Container;
	private View shareLayout,webLayout,callLayout,mapLayoutButton,checkInLayout,favLayout,hoursLayout,directionLayout;
	private ImageView shareImg,webImg,callImg,mapImg,checkInImg,favImg,hoursImg,directionImg;
	private View headerBuzzInfo;

	/**
	 * When the finger lifts, the gallery for the current business opens only if the release hint
	 * is showing and the latch is set. Every event, including that lift, is also passed to the
	 * gesture detector, and its return value becomes the listener's result.
	 */
	View.OnTouchListener gestureListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if ((releaseToView.getVisibility() == View.VISIBLE)&&(iscalled)) {
					showImageViewer(currID);
				}
			}
			return gestureDetector.onTouchEvent(event);
		}
	};

	/**
	 * The businesses of the same parent, or all local-deal businesses, in the order the database
	 * returns them. The arrows walk this list by index.
	 */
	List<Business> businesses_obj;


	/**
	 * Takes no parameters. business_id, business_name and business_parent_id arrive through
	 * setArguments and are read in init.
	 */
	public BusinessDetailFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.business_detail, container, false);
	}

	/**
	 * Keeps the root view for the findViewById calls made later. The header is reset to the parent
	 * name only while the shared from_business_frag flag is false, and setData can set that flag
	 * to true.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.v = view;
		init(savedInstanceState);
		if (!Constants.from_business_frag)
			updateHeader();

	}
	/**
	 * Builds one spoken description from the header texts and sets it on the header container,
	 * which is made focusable so accessibility services read it as a single item. Each piece is
	 * added only if its view exists and has text or is visible, and each starts on a new line. For
	 * example, title Cafe and distance 1.2 mi give a newline, Cafe, a newline, then Distance 1.2
	 * mi. Any exception is logged, and the previous description is kept.
	 */
	private void setADAContent() {
		try {
			String adaDeclaration = "";

			if (tvTitle != null && tvTitle.getText().toString().trim().length() > 0)
			    adaDeclaration += "\n"+tvTitle.getText().toString();

			if (openView != null && tvOpenHours != null && tvOpenHours.getText().toString().trim().length() > 0)
				adaDeclaration += "\n" + openView.getText() + " " + tvOpenHours.getText();

			if (styleView != null && styleView.getVisibility() == View.VISIBLE)
			    adaDeclaration += "\n"+styleView.getText();
			// The sub-category is appended after a space rather than a newline, so it joins
			// whatever line came before it.
			if (tvStyle != null && tvStyle.getText().toString().trim().length() > 0 && tvStyle.getVisibility() == View.VISIBLE)
			    adaDeclaration +=  " "+tvStyle.getText();

			if (tvDistance != null && tvDistance.getText().toString().trim().length() > 0)
			    adaDeclaration += "\n"+"Distance "+tvDistance.getText();

			if (tvNew_bt != null && tvNew_bt.getVisibility() == View.VISIBLE)
			    adaDeclaration += "\nBusiness  " + tvNew_bt.getText();
			if (tvFeatured_bt != null && tvFeatured_bt.getVisibility() == View.VISIBLE)
			    adaDeclaration += "\nBusiness tag as " + tvFeatured_bt.getText();
			if (tvLocal_bt != null && tvLocal_bt.getVisibility() == View.VISIBLE)
			    adaDeclaration += "\nBusiness has " + tvLocal_bt.getText();
			headerBuzzInfo.setContentDescription(adaDeclaration);
			headerBuzzInfo.setFocusable(true);
		}catch (Exception e){
		    Print.printMessage(e);
        }
    }

	private void init(final Bundle savedInstanceState) {
		// The arguments must be set before the fragment is shown, because the three ids below are
		// read from them directly.
		headerBuzzInfo = v.findViewById(R.id.rl_busi_item);
		Functions.hideKeyboard(getActivity(), v);
		Bundle bundle = getArguments();
		business_id = bundle.getString("business_id");
		business_name = bundle.getString("business_name");
		business_parent_id = bundle.getString("business_parent_id");

		cityId = AppPreference.getInstance(getContext()).getCityId();

		
		// Load the business list from the local database, nearest first when the user location is known
		if (Functions.trim(Constants.RIP_Title.toLowerCase()).contains(Functions.trim(Constants.localDeal_String))) {
			// Local-deal branch, taken when the lowercased, trimmed section title contains the
			// local-deal string. With a user location each row also gets a squared-distance term;
			// without one the plain query is used.
			if (MainActivity.instance.hasUserLocation()) {
				Location currentLocation = UILApplication.getCurrentLocation(getContext());
				// The first format argument fills the base query's placeholder with YES, and the
				// next four fill in the user's coordinates for (lat0 - latitude)^2 + (lng0 -
				// longitude)^2. No square root is taken, because nearer rows still get smaller
				// values. Example: a user at 40.0, -86.0 and a business at 40.1, -86.2 give 0.01 +
				// 0.04 = 0.05.
				String query = String.format(DBParser.getBusiness_Local + ", ((%s - latitude) * (%s - latitude) + (%s - longitude) * (%s - longitude))", "YES", currentLocation.getLatitude(), currentLocation.getLatitude(), currentLocation.getLongitude(), currentLocation.getLongitude());

				DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
				businesses_obj = dbParser.getBusiness(query, 0, 0);
			} else {
				DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
				businesses_obj = dbParser.getBusiness(String.format(DBParser.getBusiness_Local, "YES"), 0, 0);
			}
		} else {
			if (MainActivity.instance.hasUserLocation()) {
				Location currentLocation = UILApplication.getCurrentLocation(getContext());
				// Same distance term as the local-deal branch, but business_parent_id fills the
				// base query's placeholder instead of YES.
				String query = String.format(DBParser.getBusiness_Some + ", ((%s - latitude) * (%s - latitude) + (%s - longitude) * (%s - longitude))", business_parent_id, currentLocation.getLatitude(), currentLocation.getLatitude(), currentLocation.getLongitude(), currentLocation.getLongitude());

				DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
				businesses_obj = dbParser.getBusiness(query, 0, 0);
			} else {
				DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
				businesses_obj = dbParser.getBusiness(String.format(DBParser.getBusiness_Some, business_parent_id), 0, 0);
			}
		}

		// Linear, case-insensitive search for the requested id. If ids repeat, the first match
		// wins.
		for (int i = 0; i < businesses_obj.size(); i++) {
			if (businesses_obj.get(i).getBusiness_item_id().equalsIgnoreCase(business_id)) {
				currID = i;
				break;
			}
		}

		// If the business is not in the list, a back key press is sent to the activity and nothing
		// else is set up, so a currID of -1 never reaches setData.
		if (currID == -1) {
			getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
			return;
		}
		if(UILApplication.getCurrentLocation(getContext()) != null && UILApplication.isValid(UILApplication.getCurrentLocation(getContext()))){
			currentLocation = UILApplication.getCurrentLocation(getContext());
		}

		// Posting to this thread's looper defers the view lookups and data binding until
		// onViewCreated has returned. initComponent must run before setData, because setData uses
		// the views that initComponent finds.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				initComponent(savedInstanceState);
				setData();
			}
		});
	}

	/**
	 * Clears the shared content id and name whenever the fragment becomes visible. The map button
	 * sets content_id again before it leaves this screen.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Constants.content_id = "";
			Constants.content_name = "";
		}
	}

	/**
	 * Looks up views, sets up both web views and the map, tags the rating views with 1 to 5, and
	 * hides the arrows at the ends of the list. Everything runs inside one try block, so an
	 * exception skips the remaining lookups and is only logged.
	 */
	private void initComponent(final Bundle savedInstanceState) {
		try {
			releaseToView = v.findViewById(R.id.tv_release2View);
			releaseToView.setTextColor(Constants.topBar_Color);

			businessMainContainer = v.findViewById(R.id.business_MainContainer);
			businessScrollView = v.findViewById(R.id.businessScrollView);


			rl_ImageView = v.findViewById(R.id.rl_busiBg_Layout);
			img_HeaderBg = v.findViewById(R.id.business_detail_bg_img);
			img_whiteShadow = v.findViewById(R.id.business_img_shadow);
			tvTitle = v.findViewById(R.id.busi_title);
			phoneView = v.findViewById(R.id.busi_phoneView);
			tvPhone = v.findViewById(R.id.busi_phone);
			openView = v.findViewById(R.id.busi_openHoursView);
			tvOpenHours = v.findViewById(R.id.busi_openHours);
			styleView = v.findViewById(R.id.busi_styleView);
			tvStyle = v.findViewById(R.id.busi_style);
			tvDistance = v.findViewById(R.id.busi_distance);
			tvNew_bt = v.findViewById(R.id.busi_bt_new);
			tvFeatured_bt = v.findViewById(R.id.busi_bt_featured);
			tvLocal_bt = v.findViewById(R.id.busi_bt_local);
			tvShare_bt = v.findViewById(R.id.busi_tv_share);
			tvOpenHours_bt = v.findViewById(R.id.busi_openHourBtn);
			tvWebsite_bt = v.findViewById(R.id.busi_tv_website);
			tvMap_bt = v.findViewById(R.id.busi_map);
			tvDirection_bt = v.findViewById(R.id.busi_direction);
			tvFavorite_bt = v.findViewById(R.id.busi_favorite);
			tvCall_bt = v.findViewById(R.id.busi_call_bt);
			tvRestra_bt = v.findViewById(R.id.busi_restra_bt);
			img_dummy = v.findViewById(R.id.img_dummy);

			business_detail_webview = v.findViewById(R.id.business_detail_webview);
			setupWebviewClient(business_detail_webview);
			local_deal_expand_webview= v.findViewById(R.id.local_deal_expand_webview);
			setupWebviewClient(local_deal_expand_webview);
			lmTv_Description = v.findViewById(R.id.viewMore_description);

			// This code already runs on the main thread through the posted Runnable, so
			// runOnUiThread runs this block at once rather than queueing it.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// MapsInitializer runs at most once per activity; the shared mapInitialized
					// flag records that it has run.
					if (!MainActivity.instance.mapInitialized) {
						MapsInitializer.initialize(getActivity());
						MainActivity.instance.mapInitialized = true;
					}

					mMapView = v.findViewById(R.id.map);
					// A MapView needs its lifecycle forwarded by hand. onCreate and onResume are
					// forwarded here, and onDestroy is forwarded in onDestroyView.
					mMapView.onCreate(savedInstanceState);
					mMapView.onResume();
					mMapView.setEnabled(false);

					// The map arrives asynchronously, so setMapData is called both here and from
					// setData. A call made while the map is still null does nothing.
					mMapView.getMapAsync(new OnMapReadyCallback() {
						@Override
						public void onMapReady(GoogleMap googleMap) {
							BusinessDetailFragment.this.googleMap = googleMap;
							googleMapInit(BusinessDetailFragment.this.googleMap);
							setMapData();
						}
					});

					// img_dummy is a transparent view over the map. On down and move it stops the
					// parallax scroll view from taking the gesture and returns false so the event
					// continues; on up it lets the scroll view intercept again.
					img_dummy.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {

							int action = event.getAction();
							switch (action) {
								case MotionEvent.ACTION_DOWN:
									// Disallow ScrollView to intercept touch events.
									businessScrollView.requestDisallowInterceptTouchEvent(true);
									// Disable touch on transparent view
									return false;

								case MotionEvent.ACTION_UP:
									// Allow ScrollView to intercept touch events.
									businessScrollView.requestDisallowInterceptTouchEvent(false);
									return true;

								case MotionEvent.ACTION_MOVE:
									businessScrollView.requestDisallowInterceptTouchEvent(true);
									return false;

								default:
									return true;
							}
						}
					});
				}
			});
			tvAddress = v.findViewById(R.id.tv_busi_address);
			tvCheckIn_Bt = v.findViewById(R.id.tv_busi_CheckIn);
			loyaltyExpandableTV = v.findViewById(R.id.expand_tv_loyaltyReward);
			// The expandable sections reuse the same child ids, so each header and text is looked
			// up inside its own container rather than from the root view.
			tv_loyaltyHeader = loyaltyExpandableTV.findViewById(R.id.expand_collapse);
			tv_loyaltyRating = loyaltyExpandableTV.findViewById(R.id.extra_tv_punch);
			tvPunchNow_Bt = loyaltyExpandableTV.findViewById(R.id.punch_now);
			tvLoyaltyDescription = loyaltyExpandableTV.findViewById(R.id.expandable_text);

			newDealsExpandableTV = v.findViewById(R.id.expand_tv_newDeals);
			tv_newDealsHeader = newDealsExpandableTV.findViewById(R.id.expand_collapse);
			tvNewdealsDescription = newDealsExpandableTV.findViewById(R.id.expandable_text);

			localDealsExpandableTV = v.findViewById(R.id.expand_tv_localDeals);
			// The local-deals section cannot be toggled, because clicks are removed from both its
			// container and its header.
			localDealsExpandableTV.setClickable(false);
			tv_localDealsHeader = localDealsExpandableTV.findViewById(R.id.expand_collapse);
			tv_localDealsHeader.setOnClickListener(null);
			tv_localDealsHeader.setClickable(false);
			tvLocaldealsDescription = localDealsExpandableTV.findViewById(R.id.expandable_text);

			featureDealExpandableTV = v.findViewById(R.id.expand_tv_featuredDeals);
			tv_featureDealHeader = featureDealExpandableTV.findViewById(R.id.expand_collapse);
			tvFeaturedealDescription = featureDealExpandableTV.findViewById(R.id.expandable_text);

			messanger_Container = v.findViewById(R.id.messanger_Container);
			tvMessage_Manager = v.findViewById(R.id.tvMessage_Manager);

			/* ..... Rating Section...... */
			ll_RateChooser = v.findViewById(R.id.ll_RateChooser);
			ll_RateSelected = v.findViewById(R.id.ll_RateSelected);

			imgRated = v.findViewById(R.id.iv_rated);
			imgRate1 = v.findViewById(R.id.iv_rate1);
			mIVRate1 = v.findViewById(R.id.ivRate1);
			// The tags hold the rating values 1 to 5. clickOnRated reads them back with a cast to
			// Integer, so every tag must stay an Integer.
			imgRate1.setTag(1);
			mIVRate1.setTag(1);

			imgRate2 = v.findViewById(R.id.iv_rate2);
			mIVRate2 = v.findViewById(R.id.ivRate2);
			imgRate2.setTag(2);
			mIVRate2.setTag(2);

			imgRate3 = v.findViewById(R.id.iv_rate3);
			mIVRate3 = v.findViewById(R.id.ivRate3);
			imgRate3.setTag(3);
			mIVRate3.setTag(3);

			imgRate4 = v.findViewById(R.id.iv_rate4);
			mIVRate4 = v.findViewById(R.id.ivRate4);
			imgRate4.setTag(4);
			mIVRate4.setTag(4);

			imgRate5 = v.findViewById(R.id.iv_rate5);
			mIVRate5 = v.findViewById(R.id.ivRate5);
			imgRate5.setTag(5);
			mIVRate5.setTag(5);

			/* ..... End Section...... */

			ivNext = v.findViewById(R.id.busi_iv_next);
			ivPrev = v.findViewById(R.id.busi_iv_prev);

			ivNext.setOnClickListener(this);
			ivPrev.setOnClickListener(this);
			// Arrows at the ends of the list start hidden. In a one-item list currID is both 0 and
			// size - 1, so both arrows are hidden.
			if (currID == 0) {
				ivPrev.setVisibility(View.INVISIBLE);
			}
			if (currID == businesses_obj.size() - 1) {
				ivNext.setVisibility(View.INVISIBLE);
			}

			shareLayout = v.findViewById(R.id.shareLayout);
			callLayout = v.findViewById(R.id.callLayout);
			shareImg = v.findViewById(R.id.shareImg);
			callImg = v.findViewById(R.id.callImg);

			webLayout = v.findViewById(R.id.webLayout);
			webImg = v.findViewById(R.id.webImg);

			mapLayoutButton = v.findViewById(R.id.mapLayout);
			mapImg = v.findViewById(R.id.mapImg);

			checkInLayout = v.findViewById(R.id.checkInLayout);
			checkInImg = v.findViewById(R.id.checkInImg);

			favLayout = v.findViewById(R.id.favLayout);
			favImg = v.findViewById(R.id.favImg);

			hoursLayout = v.findViewById(R.id.hoursLayout);
			hoursImg = v.findViewById(R.id.hoursImg);

			directionLayout = v.findViewById(R.id.directionLayout);
			directionImg = v.findViewById(R.id.directionImg);
			updateButtonsTheme();

		} catch (Exception e) {
			Print.printMessage(e);
		}

	}
	/**
	 * Prepares a web view for inline HTML: transparent background, JavaScript and DOM storage on,
	 * zoom off. Text zoom follows the system font scale, so a scale of 1.5 gives 150. Link taps
	 * are taken out of the web view by the client below.
	 */
	private void setupWebviewClient(WebView webView) {
		webView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setTextZoom((int) (getResources().getConfiguration().fontScale * 100));
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDisplayZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadsImagesAutomatically(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			// tel: links open the dialer, and mailto: links open a mail app, or show a toast if
			// none can handle them; after either, the page is reloaded. Other URLs open their app
			// when Functions reports one installed, and otherwise go to a VIEW intent. Returning
			// true stops the web view from navigating; false is returned only after an exception.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(intent);
						view.reload();
						return true;
					} else if (url.startsWith("mailto:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
							startActivity(intent);
						} else {
							Functions.showToast(getActivity(), getString(R.string.no_application_avail));
						}
						view.reload();
						return true;
					}
					if (Functions.appInstalledOrNot(MainActivity.instance, url)) {
						Functions.openApp(MainActivity.instance, url);
						return true;
					} else {
						view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
					}
					return true;
				} catch (Exception e) {
					Print.printMessage(e);
				}
				return false;
			}
			// Dismisses the activity-wide progress dialog, the same one the check-in request
			// shows.
			public void onPageFinished(WebView view, String url) {
				MainActivity.dismissProgressDialog();
				super.onPageFinished(view, url);
			}
		});
	}

	/**
	 * Tints each action button's label and icon with the top bar color and calls
	 * getMaterialIconDrawable separately for each button's background. Any exception is logged,
	 * and the buttons after it stay untinted.
	 */
	private void updateButtonsTheme() {
		try {
			// SHARE AND CALL BUTTON
			tvShare_bt.setTextColor(Constants.topBar_Color);
			shareLayout.setBackground(Constants.getMaterialIconDrawable(getContext()));
			shareImg.setColorFilter(Constants.topBar_Color);

			tvCall_bt.setTextColor(Constants.topBar_Color);
			callLayout.setBackground(Constants.getMaterialIconDrawable(getContext()));
			callImg.setColorFilter(Constants.topBar_Color);
            // WEB AND MAP BUTTON
			tvWebsite_bt.setTextColor(Constants.topBar_Color);
			webLayout.setBackground(Constants.getMaterialIconDrawable(getContext()));
			webImg.setColorFilter(Constants.topBar_Color);
			tvMap_bt.setTextColor(Constants.topBar_Color);
			mapLayoutButton.setBackground(Constants.getMaterialIconDrawable(getContext()));
			mapImg.setColorFilter(Constants.topBar_Color);
			// CHECK-IN AND FAVOURITE BUTTON
			tvCheckIn_Bt.setTextColor(Constants.topBar_Color);
			checkInLayout.setBackground(Constants.getMaterialIconDrawable(getContext()));
			checkInImg.setColorFilter(Constants.topBar_Color);
			tvFavorite_bt.setTextColor(Constants.topBar_Color);
			favLayout.setBackground(Constants.getMaterialIconDrawable(getContext()));
			favImg.setColorFilter(Constants.topBar_Color);

			tvOpenHours_bt.setTextColor(Constants.topBar_Color);
			hoursLayout.setBackground(Constants.getMaterialIconDrawable(getContext()));
			hoursImg.setColorFilter(Constants.topBar_Color);
			tvDirection_bt.setTextColor(Constants.topBar_Color);
			directionLayout.setBackground(Constants.getMaterialIconDrawable(getContext()));
			directionImg.setColorFilter(Constants.topBar_Color);
		} catch(Exception e) {
			Print.printMessage(e);
		}
	}

	/**
	 * Sets a terrain map with zoom gestures and compass but without zoom buttons, location button
	 * or rotation. A null map is ignored.
	 */
	private void googleMapInit(GoogleMap googleMap2) {
		if (googleMap2 != null) {
			googleMap2.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			googleMap2.getUiSettings().setZoomControlsEnabled(false);
			googleMap2.getUiSettings().setMyLocationButtonEnabled(false);
			googleMap2.getUiSettings().setCompassEnabled(true);
			googleMap2.getUiSettings().setRotateGesturesEnabled(false);
			googleMap2.getUiSettings().setZoomGesturesEnabled(true);
		}
	}

	/**
	 * Watches the parallax view's scrolls and shows the release hint once the header image has
	 * been stretched far enough.
	 */
	private class MyGestureDetector extends SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			// Percentage the header image has been stretched beyond its initial height
			float percent = (float) (((RelativeLayout.LayoutParams) img_HeaderBg.getLayoutParams()).height - initialheight) / initialheight * 100;
			// The threshold scales with screen density. At density 2.0 it is 60, and the 200dp
			// header is 400 px, so the image must grow to 640 px: (640 - 400) / 400 * 100 = 60.
			if (percent >= (int)(Global.density * 30)) {
				if (!iscalled) {
					iscalled=true;
					releaseToView.setVisibility(View.VISIBLE);
				}
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	/**
	 * Header height in pixels before stretching, 200 dp times density, set by setData. The stretch
	 * percentage in MyGestureDetector divides by this value.
	 */
	int initialheight;

	/**
	 * Binds businesses_obj.get(currID) to every view and rebinds the click listeners, so moving to
	 * another business only needs currID changed and this method called. It also resets the pull
	 * latch and scrolls back to the top. It finishes by refreshing the map, the rating state and
	 * the accessibility text.
	 */
	private void setData() {
		iscalled = false;
		releaseToView.setVisibility(View.GONE);
		business = businesses_obj.get(currID);
		// The scroll is posted so it runs after the new content is laid out. It moves to a y equal
		// to the scroll view's own top offset.
		businessScrollView.post(new Runnable() {
			public void run() {
				businessScrollView.smoothScrollTo(0, businessScrollView.getTop());
			}
		});
		// The thumb field is a comma-separated list, and its first entry is the header image. An
		// empty field splits into a single empty entry.
		String img[] = business.getBusiness_thumb().split(",");
		initialheight = (int) (Global.density * 200);
		// Without a thumbnail, the image strip and shadow are hidden, and the header shows the
		// loaded placeholder bitmap or the no_image drawable. The header text turns black.
		if (business.getBusiness_thumb().equalsIgnoreCase("")) {
			img_whiteShadow.setVisibility(View.GONE);
			rl_ImageView.setVisibility(View.GONE);

			if (Constants.urlPlaceholder != null) {
				img_HeaderBg.setImageDrawable(new BitmapDrawable(getResources(), Constants.urlPlaceholder));
			} else {
				img_HeaderBg.setImageResource(R.drawable.no_image);
				if (!img[0].equalsIgnoreCase("")) {
					Glide.with(getContext())
							.load(img[0])
							.transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory()))
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.no_image)
							.transition(DrawableTransitionOptions.withCrossFade())
							.into(img_HeaderBg);

				}
			}

			// In both branches, tapping the shadow overlay opens the image gallery through the
			// business_img_shadow case in onClick.
			img_whiteShadow.setOnClickListener(BusinessDetailFragment.this);
			updateTitleColor(R.color.black);

		} else {
			// If the first entry is empty, as when the field starts with a comma, the image views
			// keep their previous visibility and the text color is not changed.
			if (!img[0].equalsIgnoreCase("")) {
				img_whiteShadow.setVisibility(View.VISIBLE);
				rl_ImageView.setVisibility(View.VISIBLE);

				if (Constants.urlPlaceholder != null) {
					Glide.with(getContext())
							.load(img[0])
							.transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory()))
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(new BitmapDrawable(getResources(), Constants.urlPlaceholder))
							.transition(DrawableTransitionOptions.withCrossFade())
							.into(img_HeaderBg);

				} else {
					Glide.with(getContext())
							.load(img[0])
							.placeholder(R.drawable.no_image)
							.transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory()))
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(img_HeaderBg);
				}
				updateTitleColor(R.color.white);

			}
			img_whiteShadow.setOnClickListener(BusinessDetailFragment.this);
		}
		// The parallax view stretches this image when the content is pulled down. The touch
		// listener then feeds MyGestureDetector, which measures that stretch.
		businessScrollView.setImageViewToParallax(img_HeaderBg);
		businessScrollView.setOnTouchListener(gestureListener);
		tvTitle.setText(business.getBusiness_name());
		// Here we will update our header
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Header is only updated for businesses of the Indiana DNR city
				if ((Constants.menuType.equalsIgnoreCase("Businesses")) && AppPreference.getInstance(getContext()).getCityId().equalsIgnoreCase(getContext().getResources().getString(R.string.city_id_indiana_dnr))) {
					try {
						// While this shared flag is true, onViewCreated skips updateHeader, so the
						// location-detail title set here is not replaced.
						Constants.from_business_frag = true;
						MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
						MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
						Utils.setCityNumber(MainActivity.btn_city_no,false);
						MainActivity.actionbar_tv_title.setText(getActivity().getString(R.string.header_location_detail));
						MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
						MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);

					} catch (Exception e) {
						Print.log(e);

					}

				}

			}
		});
		// TextUtils.isEmpty treats both null and an empty website as missing and hides the web
		// button.
		if (TextUtils.isEmpty(business.getBusiness_website())) {
			webLayout.setVisibility(View.GONE);
		} else {
			webLayout.setVisibility(View.VISIBLE);
		}

		Log.e("TAG", "getBusiness_phone: >>>" + business.getBusiness_phone());
		if (business.getBusiness_phone().equals("")) {
			callLayout.setVisibility(View.GONE);
		} else{
           callLayout.setVisibility(View.VISIBLE);
		}

		// The custom button is shown, with its own title, only when a custom URL is present.
		// Otherwise its text is cleared as well.
		if (business.getBusiness_custom_url().equalsIgnoreCase("")) {
			tvRestra_bt.setVisibility(View.GONE);
			tvRestra_bt.setText("");
		} else {
			tvRestra_bt.setVisibility(View.VISIBLE);
			tvRestra_bt.setText(business.getBusiness_custom_url_button_title());
		}
		// The full hours string is set first, then handed with the label to Functions.todayTiming.
		// Tapping the hours button or the label opens the weekly hours page.
		if (!business.getBusiness_open_hours().equalsIgnoreCase("")) {

			tvOpenHours.setText(business.getBusiness_open_hours());
			hoursLayout.setVisibility(View.VISIBLE);
			openView.setVisibility(View.VISIBLE);

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Functions.todayTiming(getActivity(), business, tvOpenHours);
				}
			});

			hoursLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openHoursOfOperationPage(business);
				}
			});
			 openView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openHoursOfOperationPage(business);

				}
			});
		} else {
			hoursLayout.setVisibility(View.GONE);
			tvOpenHours.setText("");
			openView.setVisibility(View.GONE);
			// Without hours, the label gets a listener that does nothing, replacing one a previous
			// business may have set. hoursLayout is hidden, so its old listener cannot be reached.
			openView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

		}

		// styleView is hidden in both branches, so only the sub-category text itself can show.
		if (!business.getBusiness_sub_category().equalsIgnoreCase("")) {
			tvStyle.setText(business.getBusiness_sub_category());
			tvStyle.setVisibility(View.VISIBLE);
			styleView.setVisibility(View.GONE);

		} else {
			tvStyle.setVisibility(View.GONE);
			styleView.setVisibility(View.GONE);

		}
		tvAddress.setText(business.getBusiness_address());
		
		// An empty coordinate leaves the Location at its default 0.0. getDistanceMile receives
		// that value as it is, and also receives currentLocation, which may be null.
		Location destination = new Location("");
		if (!business.getBusiness_latitude().equals("")) {
			destination.setLatitude(Functions.getDouble(business.getBusiness_latitude()));
		}
		if (!business.getBusiness_longitude().equals("")) {
			destination.setLongitude(Functions.getDouble(business.getBusiness_longitude()));
		}
		Functions.getDistanceMile(tvDistance, currentLocation, destination);
		// Each badge shows only when its flag equals YES, ignoring case; any other value,
		// including empty, hides it.
		if (business.getBusiness_isNew().equalsIgnoreCase("YES")) {
			tvNew_bt.setVisibility(View.VISIBLE);

		} else {
			tvNew_bt.setVisibility(View.GONE);
		}
		if (business.getBusiness_isFeatured().equalsIgnoreCase("YES")) {
			tvFeatured_bt.setVisibility(View.VISIBLE);

		} else {
			tvFeatured_bt.setVisibility(View.GONE);
		}
		if (business.getBusiness_local_deal().equalsIgnoreCase("YES")) {
			tvLocal_bt.setVisibility(View.VISIBLE);

		} else {
			tvLocal_bt.setVisibility(View.GONE);
		}

		shareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the name and description with the first thumbnail URL. The length check
				// covers a thumb field that splits into nothing, such as a single comma.
				String img[] = business.getBusiness_thumb().split(",");

				String image_url = img.length > 0 ? img[0] : "";
				Functions.setShare(getActivity(), business.getBusiness_name() + "\n" + business.getBusiness_description(), image_url);
			}
		});
		webLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Functions.openBrowser(BusinessDetailFragment.this, business.getBusiness_website(), business.getBusiness_name());
			}
		});

		mapLayoutButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// content_id marks this business for the map screen, which receives the same ids
				// plus from=map. The back-stack entry is named after the class of the fragment
				// currently in content_frame.
				Constants.content_id = business.getBusiness_item_id();
				Bundle bundle_map = new Bundle();
				bundle_map.putString("business_id", businesses_obj.get(currID).getBusiness_item_id());
				bundle_map.putString("business_parent_id", businesses_obj.get(currID).getBusiness_parent_id());
				bundle_map.putString("business_name", businesses_obj.get(currID).getBusiness_name());
				bundle_map.putString("from", "map");
				BusinessMapFragment businessMapFragment = new BusinessMapFragment();
				businessMapFragment.setArguments(bundle_map);
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.content_frame, businessMapFragment);
				fragmentTransaction.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame).getClass().getName());
				fragmentTransaction.commit();
			}
		});

		directionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callDirection();
			}
		});
		favLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String img[] = business.getBusiness_thumb().split(",");

				String image_url = img.length > 0 ? img[0] : "";
				// Creates a favorite shortcut from the menu, parent and item ids of the current
				// business, with the first thumbnail as its image.
				Functions.createShortcut(getActivity(), businesses_obj.get(currID).getBusiness_menu_id(), Constants.menuType, businesses_obj.get(currID).getBusiness_parent_id(), businesses_obj.get(currID).getBusiness_item_id(), businesses_obj.get(currID).getBusiness_name(), image_url, "FAVORITE MENU", "Record");
			}
		});

		callLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Functions.callPerson(getActivity(), business.getBusiness_phone());
			}
		});

		tvRestra_bt.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				String url = business.getBusiness_custom_url();
				// When the business requires the device id, the suffix ?device_id: and the id are
				// appended to the custom URL as given.
				if (business.getBusiness_custom_url_device_id_needed().equalsIgnoreCase("yes")) {
					url += "?device_id:" + Constants.android_DeviceId;
				}

				// External URLs go to the outside browser. Otherwise navigationType is first
				// cleared to -1, then set from the business's own navigation type, and the page
				// opens in the app.
				if (business.getBusiness_custom_url_open_external().equalsIgnoreCase("yes")) {
					Functions.openWebURL(MainActivity.instance, url, true);
				} else {
					Constants.navigationType = -1;
					Functions.setWebNavigationType(business.getBusiness_custom_url_navigation_type());
					Functions.openBrowser_Act(MainActivity.instance, url, "", "");

				}

			}
		});
		if (!business.getBusiness_description().equalsIgnoreCase("")) 
		{
			// The description is wrapped by prepareHtml and loaded with no base URL. The
			// page-finished handler dismisses the progress dialog.
			String html = Functions.prepareHtml(business.getBusiness_description());
			business_detail_webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			business_detail_webview.setVisibility(View.VISIBLE);

		} else {
			business_detail_webview.setVisibility(View.GONE);
		}
		// The new-deals and featured-deals sections are always hidden here; only the local-deals
		// section can show, and only when its flag is YES.
		newDealsExpandableTV.setVisibility(View.GONE);
		if (business.getBusiness_local_deal().equalsIgnoreCase("YES")) {
			localDealsExpandableTV.setVisibility(View.VISIBLE);
			String html = Functions.prepareHtml(business.getBusiness_local_deal_description());
			local_deal_expand_webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		} else {
			localDealsExpandableTV.setVisibility(View.GONE);
		}
		featureDealExpandableTV.setVisibility(View.GONE);
		tvPunchNow_Bt.setOnClickListener(this);
		checkInLayout.setOnClickListener(this);
		setMapData();

		// Reads back the smiley chosen earlier for this business by its item id. A rating of 0
		// shows the chooser instead.
		int rating = AppPreference.getInstance(getActivity()).getSmiley(businesses_obj.get(currID).getBusiness_item_id());
		setSmiley(rating);
		tvMessage_Manager.setOnClickListener(this);
		ll_RateSelected.setOnClickListener(this);
		imgRated.setOnClickListener(this);
		imgRate1.setOnClickListener(this);
		mIVRate1.setOnClickListener(this);
		imgRate2.setOnClickListener(this);
		mIVRate2.setOnClickListener(this);
		imgRate3.setOnClickListener(this);
		mIVRate3.setOnClickListener(this);
		imgRate4.setOnClickListener(this);
		mIVRate4.setOnClickListener(this);
		imgRate5.setOnClickListener(this);
		mIVRate5.setOnClickListener(this);

		setADAContent();
	}

	/**
	 * Replaces the content frame with the hours page, passing the whole Business as a
	 * Serializable. Any exception, such as content_frame holding no fragment, is logged and
	 * nothing is shown.
	 */
	private void openHoursOfOperationPage(Business businessData) {
		try {
			HoursOfOperationFragment hoursOfOperationFragment = new HoursOfOperationFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", businessData);
			hoursOfOperationFragment.setArguments(bundle);
			FragmentManager fragmentManager = MainActivity.instance.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.content_frame, hoursOfOperationFragment);
			fragmentTransaction.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame).getClass().getName());
			fragmentTransaction.commit();
		} catch (Exception e) {
			Print.log(e);
		}

	}

	/**
	 * Applies one color resource to the title and the info lines below it. Any failure is silently
	 * ignored.
	 */
	private void updateTitleColor(int colorRes) {
		try {
			tvTitle.setTextColor(getResources().getColor(colorRes));
			openView.setTextColor(getResources().getColor(colorRes));
			tvOpenHours.setTextColor(getResources().getColor(colorRes));
			styleView.setTextColor(getResources().getColor(colorRes));
			tvStyle.setTextColor(getResources().getColor(colorRes));
			tvDistance.setTextColor(getResources().getColor(colorRes));
		} catch (Exception e) {
		}
	}

	/**
	 * Handles the arrows, shadow, check-in and punch views by id, then always calls clickOnRated,
	 * which ignores any id that is not a rating view.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.busi_iv_prev :
				// Both arrows are shown before rebinding, and the arrow at the edge is hidden
				// again afterwards. With 3 items, going from index 1 to 0 hides prev and leaves
				// next visible.
				if (currID > 0) {
					currID = currID - 1;
					ivPrev.setVisibility(View.VISIBLE);
					ivNext.setVisibility(View.VISIBLE);
					setData();
					if (currID <= 0) {
						ivPrev.setVisibility(View.INVISIBLE);
					}
				}
			break;

			case R.id.busi_iv_next :
				if (currID < businesses_obj.size() - 1) {
					currID = currID + 1;
					ivPrev.setVisibility(View.VISIBLE);
					ivNext.setVisibility(View.VISIBLE);
					setData();
					if (currID >= businesses_obj.size() - 1) {
						ivNext.setVisibility(View.INVISIBLE);
					}
				}
			break;
			case R.id.business_img_shadow :
				showImageViewer(currID);
			break;
			case R.id.checkInLayout :
				// With saved credentials the check-in is posted at once. Otherwise the user is
				// first asked for name, email and phone.
				if (AppPreference.getInstance(getActivity()).haveCredential()) {
					directCallCheckInAPI(getActivity(), businesses_obj.get(currID).getBusiness_item_id());
				} else {
					showUserDetailDialog(getActivity(), businesses_obj.get(currID).getBusiness_item_id());
				}
			break;
			case R.id.punch_now :
				// Passing null as the text view means the dialog saves the count but updates no
				// label here.
				punchDialog(getActivity(), businesses_obj.get(currID).getBusiness_item_id(), null);
			break;
			default :
			break;
		}
		clickOnRated(v);
	}

	/**
	 * Covers twelve views: five icons, five bars, the shown smiley and its container. It reads the
	 * Integer tag (1 to 5 on the chooser, the stored rating on the shown smiley), highlights that
	 * bar, shows the matching smiley and opens the feedback note with that value.
	 */
	private void clickOnRated(View v) {
		try {
			if (v.getId() == R.id.iv_rate1 || v.getId() == R.id.iv_rate2 || v.getId() == R.id.iv_rate3 || v.getId() == R.id.iv_rate4 || v.getId() == R.id.iv_rate5 || v.getId() == R.id.ivRate1 || v.getId() == R.id.ivRate2 || v.getId() == R.id.ivRate3 || v.getId() == R.id.ivRate4 || v.getId() == R.id.ivRate5 || v.getId() == R.id.iv_rated || v.getId() == R.id.ll_RateSelected) {

				mSelectedRatingIndex = (Integer) v.getTag();
				updateRatingBars();
				setSmiley(mSelectedRatingIndex);
				openFeedbackNoteFragment(mSelectedRatingIndex);
			}
		} catch(Exception e) {
			Print.log(e);
		}

	}
	/**
	 * Resets all five bars to white and all icons to the rating color, then marks only the
	 * selected index. The end bars get rounded drawables and the middle ones a flat color. An
	 * index of 0 or outside 1 to 5 leaves everything in the reset state.
	 */
	private void updateRatingBars() {
		try {
			mIVRate5.setBackgroundColor(Color.WHITE);
			mIVRate4.setBackgroundColor(Color.WHITE);
			mIVRate3.setBackgroundColor(Color.WHITE);
			mIVRate2.setBackgroundColor(Color.WHITE);
			mIVRate1.setBackgroundColor(Color.WHITE);
			imgRate1.setColorFilter(getResources().getColor(R.color.rating_color));
			imgRate2.setColorFilter(getResources().getColor(R.color.rating_color));
			imgRate3.setColorFilter(getResources().getColor(R.color.rating_color));
			imgRate4.setColorFilter(getResources().getColor(R.color.rating_color));
			imgRate5.setColorFilter(getResources().getColor(R.color.rating_color));

			if (mSelectedRatingIndex > 0) {
				if (mSelectedRatingIndex == 1) {
					imgRate1.setColorFilter(getResources().getColor(R.color.rating_bg_unselected));
					mIVRate1.setBackground(getResources().getDrawable(R.drawable.rounded_rating_left));
				} else if (mSelectedRatingIndex == 2) {
					imgRate2.setColorFilter(getResources().getColor(R.color.rating_bg_unselected));
					mIVRate2.setBackgroundColor(getResources().getColor(R.color.rating_bg_selected));
				} else if (mSelectedRatingIndex == 3) {
					imgRate3.setColorFilter(getResources().getColor(R.color.rating_bg_unselected));
					mIVRate3.setBackgroundColor(getResources().getColor(R.color.rating_bg_selected));
				} else if (mSelectedRatingIndex == 4) {
					imgRate4.setColorFilter(getResources().getColor(R.color.rating_bg_unselected));
					mIVRate4.setBackgroundColor(getResources().getColor(R.color.rating_bg_selected));
				} else if (mSelectedRatingIndex == 5) {
					imgRate5.setColorFilter(getResources().getColor(R.color.rating_bg_unselected));
					mIVRate5.setBackground(getResources().getDrawable(R.drawable.rounded_rating_right));
				}
			}
		} catch(Exception e) {

		}

	}

	/**
	 * Opens the feedback note with from set to from_buzz, the current Business as data and the
	 * rating as position. Errors are logged.
	 */
	private void openFeedbackNoteFragment(Integer ratingValue) {
		try {
			FeedbackNoteFragment feedbackNoteFragment = new FeedbackNoteFragment();
			Bundle bundle = new Bundle();
			bundle.putString("from", "from_buzz");
			bundle.putSerializable("data", businesses_obj.get(currID));
			bundle.putInt("position",ratingValue);
			feedbackNoteFragment.setArguments(bundle);
			FragmentManager fragmentManager = MainActivity.instance.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.content_frame, feedbackNoteFragment);
			fragmentTransaction.addToBackStack(fragmentManager.findFragmentById(R.id.content_frame).getClass().getName());
			fragmentTransaction.commit();
		} catch (Exception e) {
			Print.log(e);
		}
	}

	/**
	 * A rating of 0 shows the five-choice chooser; 1 to 5 hide it and show the matching smiley.
	 * Any other value only updates the tags and leaves visibility as it was. The tag set here is
	 * what clickOnRated passes on when the shown smiley is tapped.
	 */
	private void setSmiley(int rating) {
		switch (rating) {

			case 0 :

				imgRated.setTag(rating);
				ll_RateSelected.setTag(rating);
				ll_RateChooser.setVisibility(View.VISIBLE);
				ll_RateSelected.setVisibility(View.GONE);
			break;

			case 1 :
				imgRated.setTag(rating);
				ll_RateSelected.setTag(rating);
				ll_RateChooser.setVisibility(View.GONE);
				ll_RateSelected.setVisibility(View.VISIBLE);
				imgRated.setImageResource(R.drawable.smily1);

			break;

			case 2 :
				imgRated.setTag(rating);
				ll_RateSelected.setTag(rating);
				ll_RateChooser.setVisibility(View.GONE);
				ll_RateSelected.setVisibility(View.VISIBLE);
				imgRated.setImageResource(R.drawable.smily2);

			break;
			case 3 :
				imgRated.setTag(rating);
				ll_RateSelected.setTag(rating);
				ll_RateChooser.setVisibility(View.GONE);
				ll_RateSelected.setVisibility(View.VISIBLE);
				imgRated.setImageResource(R.drawable.smily3);

			break;
			case 4 :
				imgRated.setTag(rating);
				ll_RateSelected.setTag(rating);
				ll_RateChooser.setVisibility(View.GONE);
				ll_RateSelected.setVisibility(View.VISIBLE);
				imgRated.setImageResource(R.drawable.smily4);

			break;
			case 5 :
				imgRated.setTag(rating);
				ll_RateSelected.setTag(rating);
				ll_RateChooser.setVisibility(View.GONE);
				ll_RateSelected.setVisibility(View.VISIBLE);
				imgRated.setImageResource(R.drawable.smily5);

			break;

			default :
				imgRated.setTag(rating);
				ll_RateSelected.setTag(rating);
			break;
		}

	}

	/**
	 * Does nothing until the map is ready. After that it clears the previous marker and centers
	 * the camera at zoom 16, either on the business or on the city.
	 */
	private void setMapData() {
		if (googleMap == null) {

		} else {

			googleMap.clear();
			latitude = 0.0;
			longitude = 0.0;
			if (!businesses_obj.get(currID).getBusiness_latitude().equalsIgnoreCase("")) {
				latitude = Functions.getDouble(businesses_obj.get(currID).getBusiness_latitude());
			}
			if (!businesses_obj.get(currID).getBusiness_longitude().equalsIgnoreCase("")) {
				longitude = Functions.getDouble(businesses_obj.get(currID).getBusiness_longitude());
			}
			// Both coordinates must be non-zero. For example, latitude 39.77 with an empty
			// longitude counts as missing, so the camera goes to the city and no marker is added.
			if (latitude != 0.0 && longitude != 0.0) {

				mMapView.setVisibility(View.VISIBLE);
				CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(16).build();
				googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

				MarkerOptions options = new MarkerOptions().position(new LatLng(latitude, longitude));
				options.title(businesses_obj.get(currID).getBusiness_address());

				options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_locaotr));
				googleMap.addMarker(options);
			} else {
				mMapView.setVisibility(View.VISIBLE);

				// These locals shadow the fields, so the latitude and longitude fields stay at 0.0
				// in this branch.
				double latitude = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
				double longitude = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());

				CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(16).build();
				googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

			}
		}
	}

	/**
	 * Only when both coordinates are 0.0 are directions requested by address text. A business with
	 * just one coordinate, such as 39.77 and 0.0, is still routed to that point.
	 */
	private void callDirection() {
		double lat = Functions.getDouble(businesses_obj.get(currID).getBusiness_latitude());
		double lng = Functions.getDouble(businesses_obj.get(currID).getBusiness_longitude());
		if (lat == 0.0 && lng == 0.0) {
			Functions.showDirection(getActivity(), businesses_obj.get(currID).getBusiness_address(), businesses_obj.get(currID).getBusiness_name());

		} else {
			Functions.showDirection(getActivity(), new LatLng(lat, lng), businesses_obj.get(currID).getBusiness_name());
		}
	}

	/**
	 * Starts the gallery with every comma-separated thumbnail URL of the business at position,
	 * plus its name, description, id and the parent name. Both callers here pass currID.
	 */
	public void showImageViewer(int position) {
		Intent intent = new Intent(getActivity(), ImageGallery.class);

		Bundle bundle = new Bundle();
		String img[] = businesses_obj.get(position).getBusiness_thumb().split(",");
		bundle.putStringArray("IMG_URLS", img);
		bundle.putString("CONTENT_NAME", businesses_obj.get(position).getBusiness_name());
		bundle.putString("PARENT_NAME", Constants.parent_name);
		bundle.putString("DATE_DETAIL", "");
		bundle.putString("OTHER_DETAIL", businesses_obj.get(position).getBusiness_description());
		bundle.putString("CONTENT_ID", businesses_obj.get(position).getBusiness_item_id());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Sets the shared action bar for this screen: back and phone buttons hidden, title set to the
	 * parent name, colors taken from the theme. Errors are logged.
	 */
	private void updateHeader() {
		try {

			MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
			MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
			Utils.setCityNumber(MainActivity.btn_city_no,false);
			MainActivity.actionbar_tv_title.setText(Constants.parent_name);
			MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
			MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
		} catch (Exception e) {
			Print.log(e);

		}
	}

	/**
	 * Hides the release hint and clears the latch, so after returning to this screen the gallery
	 * is offered again only after a new pull.
	 */
	@Override
	public void onResume() {
		super.onResume();
		iscalled=false;
		if (releaseToView != null) {
			releaseToView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		// Forwards the destroy to the MapView before the fragment's view is torn down.
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroyView();
	}

	// Direct check-in API call

	private TextView tvOpenHours_bt;
	/**
	 * Form fields of the user-details dialog, assigned each time showUserDetailDialog builds the
	 * dialog.
	 */
	private EditText firstName, lastName, eMail, phoneNumber;
	/**
	 * Values for the check-in body. directCallCheckInAPI fills them from saved user data and keeps
	 * the earlier values when none is saved; validateForm fills them from the form.
	 */
	private String first = "", last = "", email = "", phone = "";
	private CustomTextView submitBt, cancelBt;
	private Dialog UserDetailDialog;
	private String cityId;
	/**
	 * The last tapped rating, 1 to 5, or 0 before any tap. updateRatingBars uses it to pick the
	 * bar to highlight.
	 */
	private int mSelectedRatingIndex = 0;
	/**
	 * Background bars behind the five rating icons, tagged 1 to 5 like the icons.
	 */
	private View mIVRate5;
	private View mIVRate4;
	private View mIVRate3;
	private View mIVRate2;
	private View mIVRate1;
	private TextView tvCross;
	private TextView tvsubHeader;

	// here user details dialog prepared...
	public void showUserDetailDialog(final Context mContext, String business_id) {
		// A new dialog is built on every call and kept in UserDetailDialog so validateForm can
		// dismiss it. Submit validates and posts; cancel and the cross only close the dialog.
		UserDetailDialog = new Dialog(mContext);
		UserDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		UserDetailDialog.setContentView(R.layout.rai_login_dialog);

		if (UserDetailDialog.getWindow() != null) {
			// The color 0 is fully transparent, so only the layout's own background shows.
			UserDetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}

		firstName = UserDetailDialog.findViewById(R.id.edt_firstName);
		lastName = UserDetailDialog.findViewById(R.id.edt_lastName);
		eMail = UserDetailDialog.findViewById(R.id.edt_email);
		phoneNumber = UserDetailDialog.findViewById(R.id.edt_phoneNumber);

		tvCross = UserDetailDialog.findViewById(R.id.tvCross);
		cancelBt = UserDetailDialog.findViewById(R.id.rai_login_cancel);
		submitBt = UserDetailDialog.findViewById(R.id.rai_login_submit);
		tvsubHeader = UserDetailDialog.findViewById(R.id.dialogTitle);

		// In the valet menu the sub-header collapses to zero height and zero top margin.
		if (Utils.isValet_Menu) {
			((LinearLayout.LayoutParams) tvsubHeader.getLayoutParams()).topMargin = 0;
			((LinearLayout.LayoutParams) tvsubHeader.getLayoutParams()).height = 0;
		}

		tvCross.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UserDetailDialog.dismiss();
			}
		});

		cancelBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UserDetailDialog.dismiss();
			}
		});

		submitBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				validateForm(mContext, business_id);

			}
		});

		UserDetailDialog.show();
	}

	/**
	 * Builds the check-in body from saved user data plus the device, city and business ids, then
	 * posts it.
	 */
	public void directCallCheckInAPI(Context context, String BUSINESS_ITEM_ID) {
		JSONObject jsonObj = new JSONObject();
		UserInfo userInfo = AppPreference.getInstance(context).getUserData();
		if (userInfo != null) {
			first = userInfo.getFirstName();
			last = userInfo.getLastName();
			email = userInfo.getEmail();
			phone = userInfo.getPhoneNumber();

		}
		try {
			// Only this path sends api_version and a sessionkey; the body built in validateForm
			// has neither.
			jsonObj.put("api_version","6.0");
			jsonObj.put("deviceuid", Constants.android_DeviceId);
			jsonObj.put("device_id", Constants.android_DeviceId);
			jsonObj.put("first_name", first);
			jsonObj.put("last_name", last);
			jsonObj.put("email_address", email);
			jsonObj.put("phone_number", phone);
			jsonObj.put("city_id", Utils.city_UDID);
			jsonObj.put("business_id", BUSINESS_ITEM_ID);

			// A session key is sent only for a logged-in user. The web login session is preferred,
			// then the stored session id; with neither, the key is left out.
			if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
				jsonObj.put("sessionkey", AppPreference.getInstance(context).getWebLoginSession());
			} else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
				jsonObj.put("sessionkey", AppPreference.getInstance(context).getSessionId());
			}

		} catch (JSONException e) {
		}
		callCheckInAPI(context, jsonObj.toString());

	}

	/**
	 * Checks the first name, last name, email and phone in that order and shows a toast for only
	 * the first failure. For example, an empty last name shows only the last-name toast, whatever
	 * the email and phone hold. On success the details are saved as the default login user, the
	 * user icon is added, the dialog is closed and the check-in is posted.
	 */
	private void validateForm(final Context mContext, String BUSINESS_ITEM_ID) {
		first = "";
		last = "";
		email = "";
		phone = "";
		first = firstName.getText().toString();
		last = lastName.getText().toString();
		email = eMail.getText().toString();
		phone = phoneNumber.getText().toString();

		if (Functions.trim(first).length() > 0) { // Checking the first name must be filled
			if (Functions.trim(last).length() > 0) { // Checking the last name must be filled
				if (Functions.trim(email).length() > 0 && Functions.validateEmail(email)) { // Checking the proper Email address or not
					if (Functions.trim(phone).length() > 0 && Functions.validatePhoneNumber(phone)) { // Checking the phone no must be filled and validation

						AppPreference.getInstance(mContext).saveUserInfoForDefaultLoginType(first, last, email, phone);
						MainActivity.instance.addUserIcon();

						JSONObject json = new JSONObject();
						try {
							json.put("device_id", Constants.android_DeviceId);
							json.put("deviceuid", Constants.android_DeviceId);
							json.put("first_name", firstName.getText().toString());
							json.put("last_name", lastName.getText().toString());
							json.put("email_address", eMail.getText().toString());
							json.put("phone_number", phoneNumber.getText().toString());
							json.put("city_id", Utils.city_UDID);
							json.put("business_id", BUSINESS_ITEM_ID);
						} catch (JSONException e) {
						}
						if (UserDetailDialog != null)
							UserDetailDialog.dismiss();

						callCheckInAPI(mContext, json.toString());
					} else {
						Functions.showToast(mContext, getString(R.string.phone_number_validation));
					}
				} else {
					Functions.showToast(mContext, getString(R.string.plz_enter_valid_email));
				}
			} else {
				Functions.showToast(mContext, getString(R.string.please_enter_last_name));
			}
		} else {
			Functions.showToast(mContext, getString(R.string.please_enter_first_name));
		}

	}

	/**
	 * Sends the JSON as the POST_JSON part. The progress dialog shown in pre is dismissed on every
	 * outcome, by the three failure callbacks or by the response parser.
	 */
	private void callCheckInAPI(final Context mContext, String postData) {

		BuzzCheckInAPIController checkInController = BuzzCheckInAPIController.getController(mContext);
		checkInController.addPart("POST_JSON", postData);
		checkInController.setWebControllerCallback(new WebControllerCallback<String>() {

			@Override
			public void pre() {

				MainActivity.showProgressDialog();

			}

			@Override
			public void postSuccess(String response) {
				parseBuzzCheckInAPIControllerResponse(mContext, response);
			}

			@Override
			public void postFail(APIController controller, String message) {

				Functions.showToast(mContext, getString(R.string.submit_fail));
				MainActivity.dismissProgressDialog();
			}

			@Override
			public void onNetworkError() {

				Functions.showToast(mContext, getString(R.string.submit_fail));
				MainActivity.dismissProgressDialog();
			}

			@Override
			public void onTokenExp() {

				Functions.showToast(mContext, getString(R.string.submit_fail));
				MainActivity.dismissProgressDialog();
			}

		});
		// The request starts only after the callback has been set, so every result reaches the
		// handlers above.
		checkInController.postData().startWebService();

	}

	/**
	 * Shows the server's response_message as a toast for codes 0 and 1 alike. Other codes, an
	 * empty message, a missing response_status and malformed JSON all end without any toast.
	 */
	private void parseBuzzCheckInAPIControllerResponse(Context context, String response) {

		MainActivity.dismissProgressDialog();

		try {
			JSONObject baseJsonObject = new JSONObject(response);
			JSONObject responseStatus = baseJsonObject.getJSONObject("response_status");
			int responseCode = responseStatus.optInt("response_code", 0);
			String responseMessage = responseStatus.optString("response_message", "");

			if (responseCode == 0) {

				if (!responseMessage.equalsIgnoreCase("")) {
					Functions.showToast(context, responseMessage);
				}

			} else if (responseCode == 1) {
				if (!responseMessage.equalsIgnoreCase("")) {
					Functions.showToast(context, responseMessage);
				}
			}
		} catch (JSONException e) {
		}

	}

	// here user (Punch).
	public void punchDialog(Activity activity,final String BusinessContentId,final CustomTextView textview) {
		// Builds a translucent, full-screen loyalty card dialog on each call. The count is changed
		// only through the bar, and only the save button writes it back to preferences.
		final Dialog punchDialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
		punchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		punchDialog.setContentView(R.layout.loyalty_reward_dialog);
		// The card holds 8 punches. For example, 6 punched shows 6, then / 8, then 2 MORE PUNCHES.
		int totalPunch=8;
		int punched=AppPreference.getInstance(activity).getPunched(BusinessContentId,6);//here last parameter set by default value
		restPunch=totalPunch-punched;
		
		final CustomTextView tv_punchRated= punchDialog.findViewById(R.id.tv_punchRated);
		tv_punchRated.setText(String.valueOf(punched));
		CustomTextView tv_punchTotal= punchDialog.findViewById(R.id.tv_punchTotal);
		tv_punchTotal.setText(" / "+totalPunch);

		final CustomTextView tv_restPunches= punchDialog.findViewById(R.id.tv_restPunches);
		tv_restPunches.setText(restPunch+" MORE PUNCHES");
		
		final RatingBar punchRatingBar= punchDialog.findViewById(R.id.punch_ratingBar1);
		// The bar shows one star per punch and starts at the stored count.
		punchRatingBar.setNumStars(totalPunch);
		punchRatingBar.setMax(100);

		punchRatingBar.setRating(punched);

		punchRatingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				if(fromUser)
				{
					// Drags are rounded to whole punches; 4.5 stars rounds to 5 and leaves 3 more.
					// Snapping with setRating calls the listener again with fromUser false, so it
					// does not recurse.
					int punchRate=Math.round(rating);
					tv_punchRated.setText(String.valueOf(punchRate));
					restPunch = totalPunch-punchRate;
					tv_restPunches.setText(restPunch+" MORE PUNCHES");
					// snap the bar to a whole number of punches
					ratingBar.setRating(punchRate);

				}
			}
		});
		
		CustomTextView tv_punchBt= punchDialog.findViewById(R.id.tv_puchBt);
		tv_punchBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves the rounded bar value for this business. If a text view was given, it is
				// set to the punch_now text followed by " -5/8" for 5 punches.
				AppPreference.getInstance(activity).savePunched(BusinessContentId,Math.round(punchRatingBar.getRating()));
				if(textview!=null)
				{
					String punchChanged=activity.getResources().getString(R.string.punch_now)+" -"+Math.round(punchRatingBar.getRating())+"/"+totalPunch;
					textview.setText(punchChanged);
				}
				punchDialog.dismiss();
			}
		});		
		final CustomTextView punch_btn_close= punchDialog.findViewById(R.id.punch_btn_close);
		punch_btn_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing without saving discards any change made on the bar.
				punchDialog.dismiss();
			}
		});
		punchDialog.show();
	}
}
