/*
 * Runs a contacts search screen that switches between a person list and a distributor list, next
 * to a map that follows the device location. onCreate finds the views, gets the ContactsLoader
 * that runs the searches, and builds a Google API client for fused location plus a geocode task
 * that fills the city and zip fields from a location fix. A search click builds RequestData from
 * city, zip and the checked radius radio, resets the current adapter and starts the loader.
 * Results come back in onSuccess, which appends them to the adapter for the mode tagged on the
 * reply. The two adapters keep separate data sets, so switching modes only swaps which one the
 * recycler shows. Location work follows the lifecycle: connect in onStart, request updates in
 * onResume or onConnected, remove them in onPause, and disconnect in onStop.
 */
package de.gardevo.pxc.catalog.activities.extended_contacts;

import android.Manifest;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.norlaria.gwis.data.masterdata_1.Contact;
import com.norlaria.gwis.service.masterdata.contact_1.GetContactsByCriteriaResponse;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.extended_contacts.location.GeocodeAsyncTask;
import de.gardevo.pxc.catalog.activities.extended_contacts.location.GeocodeResultListener;
import de.gardevo.pxc.catalog.analitycs.AnalyticsConstants;
import de.gardevo.pxc.catalog.analitycs.WiredMindsAnalytics;
import de.gardevo.pxc.catalog.base.BaseActivity;
import de.gardevo.pxc.catalog.ui.AutoFitRecyclerView;
import de.gardevo.pxc.catalog.utils.SimpleTextWatcher;
import de.gardevo.pxc.catalog.utils.Utils;

import java.util.List;
import java.util.Set;

/**
 * Acts as its own callback target in several roles: Play services connection and location
 * listener, checked-change listener for the two mode buttons, result listener for the contacts
 * loader, request controller for the paging scroll listener, and loader callbacks for the
 * LoaderManager.
 */
public class ContactsExtendedActivity extends BaseActivity implements
        ConnectionCallbacks,
        OnConnectionFailedListener,
        LocationListener,
        CompoundButton.OnCheckedChangeListener,
        ContactLoadingListener<GetContactsByCriteriaResponse>,
        RequestController,
        LoaderManager.LoaderCallbacks<String> {

    /**
     * Log tag used by the lifecycle and connection logging below.
     */
    protected static final String TAG = ContactsExtendedActivity.class.getSimpleName();
    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * Bundle keys
     */
    private static final String LOCATION_KEY = "location-key";
    /**
     * Each bundle key is written in onSaveInstanceState and read in updateValuesFromBundle, so a
     * renamed key must change in both places or that value is lost on recreation.
     */
    private static final String REQUEST_DATA_KEY = "request-data-key";
    private static final String DATASET_DISTRIBUTOR_KEY = "distributor_dataset-key";
    private static final String DATASET_PERSON_KEY = "person_dataset-key";
    private static final String INFO_KEY = "info-key";
    private static final String MODE_KEY = "mode-key";

    /**
     * Zoom level that animateToMyPosition animates to after it centers the camera on the current
     * fix.
     */
    public static final float MAP_CAMERA_ZOOM = 15.0f;

    /**
     * Request code passed to startResolutionForResult when the location settings check asks the
     * user to change device settings.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1000;

    /**
     * Provides the entry point to Google Play services.
     */
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    protected LocationRequest mLocationRequest;
    /**
     * Represents a geographical location.
     */
    protected Location mCurrentLocation;
    /**
     * The map, set once it is ready
     */
    private GoogleMap mMap;

    // UI details views:
    private Button mSearchButton;
    private View mProgressView;
    private TextView mZipTextView;
    private TextView mCityTextView;
    private RadioGroup mRadiusRadioGroupView;
    private View mDistributorExtraLayout;
    private TextView mHeaderFoundView;
    private View mInfoView;
    /**
     * Points at whichever of the two adapters below matches mMode once a mode is set. It is what
     * the recycler shows, what onSearchClick resets, and what the fault and failure callbacks
     * clear.
     */
    private BaseAdapter mAdapter;
    private AutoFitRecyclerView mRecycleView;

    /**
     * Both adapters live as long as the activity and each keeps its own ContactsDataSet. Switching
     * modes therefore keeps the other list's results, and both data sets are saved separately.
     */
    private final BaseAdapter mPersonAdapter = new PersonAdapter();
    private final BaseAdapter mDistributorAdapter = new DistributorAdapter();

    /**
     * Paging scroll listener that gets this activity as its RequestController. Every loader
     * callback calls setLoading(false) on it, to tell it the pending page request has ended.
     */
    private EndlessScrollListener mResultListScrollController;
    /**
     * Criteria of the last search. requestDistributors reuses it for follow-up pages, and it is
     * saved and restored with the activity. It stays null until the first search or restore.
     */
    private RequestData mRequestData;

    /**
     * Set when the user starts a gesture over the map. While true, animateToMyPosition leaves the
     * camera where the user put it. findMe clears it again.
     */
    private boolean mSkipAnimationToMyLocation = false;

    /**
     * Starts as ContactPerson and is replaced by the intent extra, the restored bundle, or the
     * mode buttons.
     */
    private ContactsType mMode = ContactsType.ContactPerson;
    /**
     * Id under which the ContactsLoader is created and looked up.
     */
    private static final int LOADER_ID = 1015;
    /**
     * Intent extra key that carries a ContactsType choosing the initial mode. onCreate removes it
     * after reading it.
     */
    public static final String ActionContactsType = "contacts_extended_action_type";

    /**
     * Request code that links requestPermissions calls to onRequestPermissionsResult.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 12345;
    private static final String LOCATION_PERMISSION = android.Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Last address produced by the geocode task. findMe copies its locality into the city field.
     */
    private Address mAddress;
    /**
     * Single-use AsyncTask. onLocationChanged executes it only while it is still PENDING. The
     * result listener sets this field to null after a non-null address, so the next fix builds a
     * fresh task.
     */
    private GeocodeAsyncTask mGeocodeAsyncTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_extended);

        if (!Utils.isGooglePlayServicesAvailable(this)) {
            finish();
        }

        // initLoader calls onCreateLoader to build a ContactsLoader, or returns the loader that
        // already exists under this id. The cast relies on onCreateLoader. The callback is set
        // again here so that replies reach this activity instance.
        ContactsLoader loader = (ContactsLoader) getLoaderManager().initLoader(LOADER_ID, null, this);
        loader.setSOAPServiceCallback(this);

        mProgressView = findViewById(R.id.progress_view);
        mInfoView = findViewById(R.id.info_view);
        mRecycleView = findViewById(R.id.recycler_view);
        mSearchButton = findViewById(R.id.search_button);
        mDistributorExtraLayout = findViewById(R.id.distributor_extra_layout);
        mHeaderFoundView = findViewById(R.id.header_found);
        CompoundButton personButton = findViewById(R.id.contact_person);
        CompoundButton distributorButton = findViewById(R.id.contact_distributor);

        initEditWidgets();

        // The scroll listener is given this activity as its controller, so scrolling reaches
        // requestPersons or requestDistributors.
        mResultListScrollController = new EndlessScrollListener(5, this);
        mRecycleView.setOnScrollListener(mResultListScrollController);
        // The info view's tag holds an InfoType int. It is read again when switching modes and
        // saved in the bundle, so it must always be set before those reads.
        mInfoView.setTag(InfoType.None);

        // Swallow touches while the progress overlay is shown
        mProgressView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        personButton.setOnCheckedChangeListener(this);
        distributorButton.setOnCheckedChangeListener(this);

        if (getIntent().hasExtra(ActionContactsType)) {
            ContactsType type = (ContactsType) getIntent().getSerializableExtra(ActionContactsType);
            // The extra sets the checked button, adapter and mode together. Checking the button
            // also triggers onCheckedChanged, which applies the matching mode layout.
            switch (type) {
                case Distributor:
                    distributorButton.setChecked(true);
                    mAdapter = mDistributorAdapter;
                    mMode = type;
                    // Analytics for the chosen page are sent only on a fresh start, not when the
                    // activity is recreated from saved state.
                    if (savedInstanceState == null) {
                        WiredMindsAnalytics.getInstance()
                                .analyse(AnalyticsConstants.Pagenames.ContactDistributor, null, null, null);
                    }
                    break;

                case ContactPerson:
                    personButton.setChecked(true);
                    mAdapter = mPersonAdapter;
                    mMode = type;
                    if (savedInstanceState == null) {
                        WiredMindsAnalytics.getInstance()
                                .analyse(AnalyticsConstants.Pagenames.ContactPerson, null, null, null);
                    }
                    break;

                default:
                    break;
            }
            // The extra is removed once applied.
            getIntent().removeExtra(ActionContactsType);
        }

        mRecycleView.setHasFixedSize(false);
        mRadiusRadioGroupView = findViewById(R.id.radius_radio_group);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously, so mMap stays null until this runs, and every use of it
        // checks for null. The built-in my-location button is turned off because findMe handles
        // that action. The blue dot is enabled only with the permission, and again later in
        // onRequestPermissionsResult.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                if (isLocationPermissionsGranted()) {
                    mMap.setMyLocationEnabled(true);
                }
            }
        });

        // The overlay is used only to notice when the user starts dragging the map. The
        // performed-gesture and gesture-ended callbacks do nothing.
        GestureOverlayView gestureView = findViewById(R.id.gestures);
        gestureView.setGestureVisible(false);
        gestureView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
            @Override
            public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
            }
        });
        gestureView.addOnGesturingListener(new GestureOverlayView.OnGesturingListener() {
            @Override
            public void onGesturingStarted(GestureOverlayView overlay) {
                // user moves the map, do not jump back to the current location
                mSkipAnimationToMyLocation = true;
            }

            @Override
            public void onGesturingEnded(GestureOverlayView overlay) {
            }
        });

        // Restoring must run after mInfoView is found, because it sets the info tag. It must also
        // run before setAdapter, because it may replace mAdapter with the adapter of the restored
        // mode.
        updateValuesFromBundle(savedInstanceState);
        // This also creates the LocationRequest and runs the location settings check, before
        // onStart connects the client.
        buildGoogleApiClient();

        mRecycleView.setAdapter(mAdapter);

        if (savedInstanceState == null) {
            WiredMindsAnalytics.getInstance().analyse(AnalyticsConstants.Pagenames.Contact, null, null, null);
        }

        mGeocodeAsyncTask = new GeocodeAsyncTask(this, new ContactsGeocodeResultListener());

        // Asks for the permission automatically only on a fresh start and only when no rationale
        // is due. When a rationale is due, the request waits for findMe, which shows a toast
        // before asking.
        if (savedInstanceState == null && !isLocationPermissionsGranted()
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, LOCATION_PERMISSION)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{LOCATION_PERMISSION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Checks whether the fine location permission is granted.
     *
     * @return true if permission is granted. false otherwise
     */
    private boolean isLocationPermissionsGranted() {
        return ActivityCompat.checkSelfPermission(this, LOCATION_PERMISSION)
               == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        // An empty grantResults array means the permission dialog was interrupted, so that case is
        // treated like a denial.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission is granted
                // Update location
                if (mGoogleApiClient.isConnected()) {
                    startLocationUpdates();
                }
                if (mMap != null && isLocationPermissionsGranted()) {
                    mMap.setMyLocationEnabled(true);
                }

            } else {
                // The dialog's positive button opens the app's system settings page through Utils.
                // Cancel just closes the dialog.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, LOCATION_PERMISSION)) {
                    // Permission was denied and the user checked "Never ask again"

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                            .setTitle(R.string.perm_alert_title_denied_location)
                            .setMessage(R.string.perm_alert_msg_denied_location)
                            .setPositiveButton(R.string.perm_alert_go_to_settings, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    startActivity(Utils.getAppSettingsIntent(ContactsExtendedActivity.this));
                                }
                            })
                            .setNegativeButton(R.string.alert_cancel_button, null);
                    alertDialogBuilder.show();
                }
            }
        }
    }

    /**
     * Wires the city and zip fields to their clear buttons. Each clear button is shown only while
     * its field has text.
     */
    private void initEditWidgets() {
        mCityTextView = findViewById(R.id.edit_text_city);
        mZipTextView = findViewById(R.id.edit_text_zip);

        final View clearCityView = findViewById(R.id.clear_city_view);
        final View clearZipView = findViewById(R.id.clear_zip_view);

        clearCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCityTextView.setText("");
            }

        });
        mCityTextView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Visibility changes only when the text moves between empty and non-empty.
                // INVISIBLE keeps the button's layout space, so the field does not shift.
                if ((s.length() > 0) && (clearCityView.getVisibility() != View.VISIBLE)) {
                    clearCityView.setVisibility(View.VISIBLE);
                } else if (s.length() == 0 && (clearCityView.getVisibility() == View.VISIBLE)) {
                    clearCityView.setVisibility(View.INVISIBLE);
                }

            }
        });
        clearZipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mZipTextView.setText("");
            }

        });
        mZipTextView.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ((s.length() > 0) && (clearZipView.getVisibility() != View.VISIBLE)) {
                    clearZipView.setVisibility(View.VISIBLE);
                } else if (s.length() == 0 && (clearZipView.getVisibility() == View.VISIBLE)) {
                    clearZipView.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    /**
     * Returns the loader that initLoader created in onCreate under LOADER_ID.
     */
    private ContactsLoader getContactsLoader() {
        return (ContactsLoader) getLoaderManager().<String>getLoader(LOADER_ID);
    }

    @Override
    public Loader<String> onCreateLoader(final int id, final Bundle args) {

        // Only LOADER_ID gets a loader. Any other id gets null.
        if (id == LOADER_ID) {
            return new ContactsLoader(this);
        }
        return null;
    }

    /**
     * Search results do not arrive here. The loader reports through the listener set in onCreate,
     * so this callback and onLoaderReset are left empty.
     */
    @Override
    public void onLoadFinished(final Loader<String> loader, final String data) {

    }

    @Override
    public void onLoaderReset(final Loader<String> loader) {

    }

    /**
     * Ends the pending page, hides the progress overlay, replaces the shown adapter's data with an
     * empty set, and shows the no-connection message.
     */
    @Override
    public void onSOAPFault(final Object error, final ContactsType mode) {
        mResultListScrollController.setLoading(false);
        mProgressView.setVisibility(View.GONE);
        mAdapter.updateDataSet(new ContactsDataSet());
        showInfoMessage(InfoType.NoConnection);
    }

    @Override
    public void onSuccess(final GetContactsByCriteriaResponse response, final ContactsType mode) {
        mResultListScrollController.setLoading(false);

        // The adapter is chosen by the mode the reply carries, not by mMode. A reply that arrives
        // after the user switched modes still lands in the list it was requested for.
        BaseAdapter adapter = null;
        switch (mode) {
            case Distributor:
                adapter = mDistributorAdapter;
                break;
            case ContactPerson:
                adapter = mPersonAdapter;
                break;
            default:
                break;
        }

        // If the response or its inner response is null, only the progress overlay is hidden
        // below. The list and the header are left as they were.
        if (response != null && response.response != null) {
            List<Contact> contacts = response.response.contacts;
            ContactsDataSet dataSet = adapter.getContactsDataSet();
            // An empty page keeps what is already loaded. Example: with 30 contacts shown, an
            // empty page leaves the header at 30. With 0 shown, it shows the no-results message.
            if (contacts == null || contacts.isEmpty()) {
                int count = dataSet.getContactCount();
                if (count == 0) {
                    showInfoMessage(InfoType.NoResults);
                }
                updateHeaderCounter(count);
            } else {
                // New contacts are appended, so paging grows the list. Example: 20 shown plus a
                // page of 10 gives a count of 30, and the header reads 30.
                dataSet.appendData(response.response.contacts);
                int count = dataSet.getContactCount();
                if (count == 0) {
                    showInfoMessage(InfoType.NoResults);
                }
                updateHeaderCounter(count);
            }
            adapter.updateDataSet(dataSet);
        }

        mProgressView.setVisibility(View.GONE);
    }

    /**
     * Handles a failed request the same way as a SOAP fault: it ends the pending page, clears the
     * shown list, and shows the no-connection message.
     */
    @Override
    public void onFailure(final Throwable throwable, final String responseBody, final ContactsType mode) {
        mResultListScrollController.setLoading(false);
        mProgressView.setVisibility(View.GONE);
        mAdapter.updateDataSet(new ContactsDataSet());
        showInfoMessage(InfoType.NoConnection);
    }

    @Override
    public final void requestPersons(final boolean isNewRequest) {
        // stub, no persons requested
    }

    @Override
    public final void requestDistributors(final boolean isNewRequest) {
        // Only loads more when the distributor list is shown. Scrolling the person list requests
        // nothing, so the distributor list may still load more once it is shown again.
        if (mMode.equals(ContactsType.Distributor)) {
            // isNewRequest goes straight to the loader. onSearchClick passes true for a fresh
            // search, and the scroll listener drives later calls.
            getContactsLoader().startSearchDistributors(mRequestData, isNewRequest);
        } else {
            // No reply will come to clear the scroll listener's loading state, so it is cleared
            // here directly.
            mResultListScrollController.setLoading(false);
        }
    }

    /**
     * Both mode buttons share this listener. Only the newly checked button acts; the callback for
     * the button being unchecked is ignored.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.contact_distributor:
                if (isChecked) {
                    showDistributorMode();
                }
                break;

            case R.id.contact_person:
                if (isChecked) {
                    showPersonMode();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows the person adapter, hides the distributor-only fields, and makes zip the last field
     * with a Done action.
     */
    private void showPersonMode() {
        mAdapter = mPersonAdapter;
        mRecycleView.setAdapter(mAdapter);

        mDistributorExtraLayout.setVisibility(View.INVISIBLE);
        mSearchButton.setText(getString(R.string.contact_person_search_label));
        mZipTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mMode = ContactsType.ContactPerson;
        mRecycleView.updateLayoutManager();

        // An empty list shows the message stored in the info tag again. If that tag is
        // InfoType.None, showInfoMessage simply hides the view.
        if (mAdapter.getItemCount() > 0) {
            hideInfoMessage();
        } else {
            // The tag is stored as an Integer, so the cast unboxes it. Switching modes keeps the
            // last message type but takes the no-results text from the new mode.
            showInfoMessage((int) mInfoView.getTag());
        }
    }

    private void showDistributorMode() {
        mAdapter = mDistributorAdapter;
        mRecycleView.setAdapter(mAdapter);

        // Under a US locale the distributor extra fields are hidden and zip ends input with Done.
        // Otherwise the extra fields are shown and zip's Next moves focus on into them.
        if (Utils.isLocaleUs()) {
            mDistributorExtraLayout.setVisibility(View.INVISIBLE);
            mZipTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            mDistributorExtraLayout.setVisibility(View.VISIBLE);
            mZipTextView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }

        mSearchButton.setText(getString(R.string.distributor_search_label));
        mMode = ContactsType.Distributor;

        mRecycleView.updateLayoutManager();
        if (mAdapter.getItemCount() > 0) {
            hideInfoMessage();
        } else {
            showInfoMessage((int) mInfoView.getTag());
        }
    }

    @Override
    public void onBackPressed() {

        // On phones, an open result slide shows the home button. Back then closes the slide and
        // hides the header counter instead of leaving the activity.
        if (CatalogApplication.getsInstance().isPhone()) {
            View homeButton = findViewById(R.id.home_button);
            if (homeButton != null && homeButton.getVisibility() == View.VISIBLE) {

                hideHeaderCounter();
                AnimationContactsHelper.closeSlide(homeButton, this);

            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Click handler for the home button. It behaves exactly like Back.
     */
    public void onHome(View view) {
        onBackPressed();
    }

    /**
     * Shows the progress overlay first; the overlay swallows touches until a loader callback hides
     * it.
     */
    public void onSearchClick(View view) {
        mProgressView.setVisibility(View.VISIBLE);
        hideInfoMessage();

        int selectedId = mRadiusRadioGroupView.getCheckedRadioButtonId();
        RadioButton selectedRadio = mRadiusRadioGroupView.findViewById(selectedId);
        // The radius comes from the checked radio's label text, so a radio must be checked and its
        // label must be a plain number. Example: label "25" gives 25.0.
        double radius = Double.valueOf(selectedRadio.getText().toString());

        String zip = mZipTextView.getText().toString();
        String city = mCityTextView.getText().toString();
        mZipTextView.clearFocus();
        mCityTextView.clearFocus();

        mRequestData = new RequestData(city, zip, radius);
        // The current adapter is reset before the request, so a new search replaces earlier pages
        // instead of appending to them.
        mAdapter.reset();

        // Distributor searches go through requestDistributors, which passes its mode check because
        // mMode is Distributor here. Person searches are started on the loader directly.
        switch (mMode) {
            case Distributor:
                requestDistributors(true);
                break;

            case ContactPerson:
                getContactsLoader().startSearchPersons(mRequestData, true);
                break;

        }

        // On phones the result panel slides in for the current mode.
        if (CatalogApplication.getsInstance().isPhone()) {
            AnimationContactsHelper.openSlide(this, mMode);
        }
    }

    /**
     * Click handler for the locate action. Without the permission it asks for it, with a toast
     * first when a rationale is due. With the permission it recenters on the known fix and
     * restarts updates.
     */
    public void findMe(final View view) {

        if (!isLocationPermissionsGranted()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, LOCATION_PERMISSION)) {
                Toast.makeText(this, R.string.perm_msg_location_for_contacts, Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{LOCATION_PERMISSION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            // An explicit locate request overrides an earlier map drag, so the camera may jump
            // back to the user.
            mSkipAnimationToMyLocation = false;

            if (mCurrentLocation != null) {
                animateToMyPosition();

                // Fills the city from the last geocoded address, even if the user has typed a city
                // already.
                if (mAddress != null) {
                    mCityTextView.setText(mAddress.getLocality());
                }
            } else {
                // With no fix yet, the device location settings are checked, which may prompt the
                // user to turn on location.
                showLocationWarningDialogIfNeed();
            }

            if (mGoogleApiClient.isConnected()) {
                startLocationUpdates();
            }
        }
    }

    public void closeActivity(View view) {
        finish();
    }

    /**
     * Count 0 leaves the header as it was. Example: 12 is formatted as "12" into the
     * found_contacts string and the header is shown.
     */
    private void updateHeaderCounter(int count) {
        if (mHeaderFoundView != null) {
            if (count > 0) {
                String message = getString(R.string.found_contacts);
                message = String.format(message, String.valueOf(count));
                mHeaderFoundView.setText(message);
                mHeaderFoundView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideHeaderCounter() {
        if (mHeaderFoundView != null) {
            mHeaderFoundView.setVisibility(View.GONE);
        }
    }

    /**
     * Asks Play services whether the device settings satisfy mLocationRequest. Only
     * RESOLUTION_REQUIRED acts, by opening the system dialog under REQUEST_CHECK_SETTINGS. Every
     * other status is ignored.
     */
    private void showLocationWarningDialogIfNeed() {
        // Make sure that I can ask user for location if he wants ;)
        // Location source may be switched off by user in device settings (etc)
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true); // this is the key ingredient

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(final LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(ContactsExtendedActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    /**
     * Updates fields based on data stored in the bundle.
     *
     * @param savedInstanceState The activity state saved in the Bundle.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {

        // Restores state only when a bundle exists. Each value is applied only if its key is
        // present.
        Log.i(TAG, "Updating values from bundle");
        if (savedInstanceState != null) {

            final Set<String> keys = savedInstanceState.keySet();

            // Update the value of mCurrentLocation from the Bundle.
            if (keys.contains(LOCATION_KEY)) {
                mCurrentLocation = savedInstanceState.getParcelable(LOCATION_KEY);
            }
            if (keys.contains(REQUEST_DATA_KEY)) {
                mRequestData = savedInstanceState.getParcelable(REQUEST_DATA_KEY);
            }
            // The mode is restored before the info message because showInfoMessage picks the
            // no-results text from mMode.
            if (keys.contains(MODE_KEY)) {
                mMode = (ContactsType) savedInstanceState.getSerializable(MODE_KEY);
            }
            if (keys.contains(INFO_KEY)) {
                int type = savedInstanceState.getInt(INFO_KEY);
                mInfoView.setTag(type);
                // An unknown type sets the tag but leaves the view's visibility unchanged.
                switch (type) {
                    case InfoType.None:
                        hideInfoMessage();
                        break;

                    case InfoType.NoResults:
                    case InfoType.NoConnection:
                        showInfoMessage(type);
                        break;

                }
            }
            // The saved data sets go back into the two final adapters, so both lists return with
            // their earlier pages.
            if (keys.contains(DATASET_DISTRIBUTOR_KEY)) {
                mDistributorAdapter.updateDataSet((ContactsDataSet) savedInstanceState.getSerializable(DATASET_DISTRIBUTOR_KEY));
            }
            if (keys.contains(DATASET_PERSON_KEY)) {
                mPersonAdapter.updateDataSet((ContactsDataSet) savedInstanceState.getSerializable(DATASET_PERSON_KEY));
            }

            // The restored mode replaces any adapter that the intent extra picked in onCreate.
            switch (mMode) {
                case Distributor:
                    mAdapter = mDistributorAdapter;
                    break;

                case ContactPerson:
                    mAdapter = mPersonAdapter;
                    break;
            }

            // At this point the map is normally not ready yet, so this only moves the camera if
            // mMap is already set and a location was restored.
            animateToMyPosition();
        }
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */

    protected synchronized void buildGoogleApiClient() {

        // Only builds the client. onStart connects it and onStop disconnects it.
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    /**
     * Sets up the location request with balanced power accuracy and checks the
     * device location settings.
     */
    protected void createLocationRequest() {
        // Example of the timing values: updates are wanted every 10000 ms but may come as often as
        // every 5000 ms, the fastest interval being half of 10000.
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // The settings check runs each time the request is created, which happens once per
        // onCreate through buildGoogleApiClient.
        showLocationWarningDialogIfNeed();
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates() {
        // Without the permission nothing is requested. onRequestPermissionsResult and findMe call
        // this again after a grant.
        if (isLocationPermissionsGranted()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * moves camera to current location on map and animate zooming to defined level
     */
    private void animateToMyPosition() {
        // Does nothing without a fix, after a user drag, or before the map is ready.
        if (mCurrentLocation != null && !mSkipAnimationToMyLocation) {
            double lat = mCurrentLocation.getLatitude();
            double lng = mCurrentLocation.getLongitude();
            LatLng currentLatlngPosition = new LatLng(lat, lng);

            if (mMap != null) {
                // Centers the camera first, then animates the zoom to MAP_CAMERA_ZOOM at that
                // center.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatlngPosition));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(MAP_CAMERA_ZOOM));
            }

        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        // It is a good practice to remove location requests when the activity is in a paused or
        // stopped state. Doing so helps battery performance and is especially
        // recommended in applications that request frequent location updates.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The connection is made on every start. onConnected then fetches the last fix and starts
        // updates.
        mGoogleApiClient.connect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Within {@code onPause()}, we pause location updates, but leave the
        // connection to GoogleApiClient intact. Here, we resume receiving
        // location updates if the permission is granted.
        if (mGoogleApiClient.isConnected() && isLocationPermissionsGranted()) {
            // Covers the case of returning to a client that stayed connected, where onConnected
            // does not run again.
            startLocationUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop location updates to save battery, but don't disconnect the GoogleApiClient object.
        if (mGoogleApiClient.isConnected()) {
            // Removing updates needs a connected client, hence the check.
            stopLocationUpdates();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnecting here pairs with the connect in onStart.
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Connected to GoogleApiClient");

        // Use the last known location right away and start receiving updates.
        if (ContextCompat.checkSelfPermission(ContactsExtendedActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // getLastLocation can return null when no fix is cached. animateToMyPosition then does
            // nothing and the first onLocationChanged fills the value in.
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            animateToMyPosition();

            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // The connection to Google Play services was lost for some reason. We call connect() to
        // attempt to re-establish the connection.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // Only logs the error code. No retry follows, so location stays unavailable until the next
        // onStart connects again.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());

        // Refer to the javadoc for ConnectionResult to see what error codes might be returned in
        // onConnectionFailed.
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix updates the stored location and recenters the map, unless the user has dragged
        // it.
        mCurrentLocation = location;

        animateToMyPosition();

        if (mGeocodeAsyncTask == null) {
            mGeocodeAsyncTask = new GeocodeAsyncTask(this, new ContactsGeocodeResultListener());
        }

        // An AsyncTask can execute only once, so fixes that arrive while the task is running or
        // finished do not start geocoding again.
        if (mGeocodeAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
            mGeocodeAsyncTask.execute(mCurrentLocation);
        }
    }

    /**
     * Stores activity data in the Bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // A null location or request data is stored as null and read back as null by
        // updateValuesFromBundle.
        savedInstanceState.putParcelable(LOCATION_KEY, mCurrentLocation);
        savedInstanceState.putSerializable(DATASET_DISTRIBUTOR_KEY, mDistributorAdapter.getContactsDataSet());
        savedInstanceState.putSerializable(DATASET_PERSON_KEY, mPersonAdapter.getContactsDataSet());
        // The info tag is unboxed from its Integer, so it must hold an InfoType value, which
        // onCreate sets before any save.
        savedInstanceState.putInt(INFO_KEY, (int) mInfoView.getTag());
        savedInstanceState.putSerializable(MODE_KEY, mMode);
        savedInstanceState.putParcelable(REQUEST_DATA_KEY, mRequestData);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Sets the icon and text for the message type, records the type in the view's tag, and shows
     * the view for any type other than None.
     */
    private void showInfoMessage(int type) {

        // A resource id of 0 means nothing is set below, so the view keeps its previous icon and
        // text. Example: NoResults in Distributor mode sets the no-results icon and the
        // distributor not-found text, then shows the view.
        int iconResource = 0;
        int textResource = 0;
        ImageView icon = mInfoView.findViewById(R.id.contact_info_image);
        TextView text = mInfoView.findViewById(R.id.contact_info_text);
        switch (type) {
            case InfoType.NoResults: {
                iconResource = R.drawable.no_results_icon;
                switch (mMode) {
                    case ContactPerson:
                        textResource = R.string.contact_persons_not_found;
                        break;

                    case Distributor:
                        textResource = R.string.contact_distributions_not_found;
                        break;
                }
                break;
            }
            case InfoType.NoConnection: {
                iconResource = R.drawable.network_error_icon;
                textResource = R.string.contact_no_connection;
                break;
            }
        }

        if (textResource > 0) {
            text.setText(textResource);
        }
        if (iconResource > 0) {
            icon.setImageResource(iconResource);
        }

        mInfoView.setTag(type);
        if (type != InfoType.None) {
            mInfoView.setVisibility(View.VISIBLE);
        } else {
            mInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Records None in the tag so that a mode switch or a saved state does not bring the message
     * back.
     */
    private void hideInfoMessage() {
        mInfoView.setTag(InfoType.None);
        mInfoView.setVisibility(View.GONE);
    }

    /**
     * Receives the geocoded address of the location fix and fills the city and zip fields from it.
     */
    private class ContactsGeocodeResultListener implements GeocodeResultListener {

        @Override
        public void onResult(final Address address) {
            mAddress = address;

            if (mAddress != null) {
                final String currentCityName = mCityTextView.getText().toString();
                // Only fills the fields when the city field is empty, so typed input is kept. The
                // zip is also filled only when the city was empty.
                if (currentCityName.isEmpty()) {
                    // The city is not written while the field is shown in a layout editor preview
                    // or while the keyboard is typing into it.
                    if (!mCityTextView.isInEditMode() && !mCityTextView.isInputMethodTarget()) {
                        mCityTextView.setText(mAddress.getLocality());
                    }

                    final String zipName = mAddress.getPostalCode();
                    if (!mZipTextView.isInEditMode() && zipName != null && !zipName.isEmpty()) {
                        mZipTextView.setText(zipName);
                    }
                }

                // After one usable address, updates stop until onResume or findMe start them
                // again.
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    stopLocationUpdates();
                }

                // Dropping the finished task lets onLocationChanged build a new one for the next
                // fix.
                mGeocodeAsyncTask = null;
            }
        }
    }

    /**
     * Message types kept as the info view's tag and saved as an int. None hides the view, and the
     * other two pick the icon and text in showInfoMessage.
     */
    interface InfoType {
        int None = 100;
        int NoResults = 101;
        int NoConnection = 102;
    }
}
