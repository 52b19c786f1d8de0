/*
 * Builds the drawer's right-hand menu: a list of titles whose positions map, by index, to activity
 * class names from a parallel string array, plus fixed contact, imprint, privacy and website
 * items, a product search field and a version label. onCreateView loads both arrays and wires the
 * listeners. onResume asks the hosting BaseDrawerActivity for its menu title and checks the
 * matching row, so clicking another row starts the activity at that index. The contact item uses a
 * view or popup the host supplies through the two setters. The website item runs at most one
 * WebOpeningSiteTask at a time, and onDestroy cancels it.
 */
package de.gardevo.pxc.catalog.base;

import android.app.ListFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.gardevo.pxc.catalog.ContactsPopup;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.InfoActivity;
import de.gardevo.pxc.catalog.activities.ProductSearchActivity;
import de.gardevo.pxc.catalog.tasks.WebOpeningSiteTask;
import de.gardevo.pxc.catalog.ui.ExpandableContactsAnimationView;
import de.gardevo.pxc.catalog.utils.Constants;
import de.gardevo.pxc.catalog.utils.Utils;

import java.util.Arrays;
import java.util.List;

public class RightMenuFragment extends ListFragment implements View.OnClickListener {

    private static final String TAG = "RightMenuFragment";
    /**
     * Stays -1 until onResume finds the host's title; indexOf also yields -1 when that title is
     * not in menu_titles.
     */
    private int mSelectedPosition = -1;
    private List<String> mMenuTitle;
    /**
     * Parallel to mMenuTitle: entry i is the fully qualified class name loaded with Class.forName
     * for title i.
     */
    private List<String> mMenuActivities;
    private ExpandableContactsAnimationView mContactsExpandAnimView;
    private ContactsPopup mContactsPopup;
    private WebOpeningSiteTask mWebLinkTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_right_menu, container, false);
        Resources res = getResources();
        // Both arrays must have the same length and order, because one list position indexes both
        // of them.
        mMenuTitle = Arrays.asList(res.getStringArray(R.array.menu_titles));
        mMenuActivities = Arrays.asList(res.getStringArray(R.array.menu_activities));

        String[] itemList = res.getStringArray(R.array.menu_titles);
        // Built from the same menu_titles array, so row position n shows mMenuTitle.get(n) and
        // maps to mMenuActivities.get(n).
        ArrayAdapter<Object> adapter = new ArrayAdapter
                (getActivity(), R.layout.menu_list_item, itemList);
        setListAdapter(adapter);

        rootView.findViewById(R.id.menuItemContact).setOnClickListener(this);
        rootView.findViewById(R.id.menuItemImprint).setOnClickListener(this);
        rootView.findViewById(R.id.menuItemPrivacy).setOnClickListener(this);
        rootView.findViewById(R.id.menuItemWebsite).setOnClickListener(this);

        // Find the view where we want to add a listener
        EditText searchField = rootView.findViewById(R.id.searchMenu);
        // Returns true for every editor action, so none reach the default handling; a query
        // shorter than MINIMUM_TEXT_SIZE_TO_SEARCH starts nothing and leaves the keyboard open.
        searchField.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (textView.getText().length() >= Constants.MINIMUM_TEXT_SIZE_TO_SEARCH) {
                    startActivity(ProductSearchActivity.prepareIntent(getActivity(), textView.getText().toString()));
                    Utils.hideKeyboard(textView);
                }
            }
            return true;
        });

        PackageInfo pInfo;
        try {
            // Reads this app's own package info; if the lookup throws, the error is only logged
            // and the version label keeps its layout text.
            pInfo = rootView.getContext().getPackageManager().getPackageInfo(rootView.getContext().getPackageName(), 0);
            ((TextView) rootView.findViewById(R.id.version_name)).setText(getString(R.string.version_label) + " " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "not found package", e);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host must be a BaseDrawerActivity, and getActivityMenuTitle returns a string
        // resource id. If it resolves to the third entry of menu_titles, mSelectedPosition becomes
        // 2 and row 2 is checked.
        String title = getString(((BaseDrawerActivity) getActivity()).getActivityMenuTitle());

        mSelectedPosition = mMenuTitle.indexOf(title);
        getListView().setItemChecked(mSelectedPosition, true);
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A click on the row for the current screen does nothing, so the screen the user is on is
        // not started again.
        if (position != mSelectedPosition) {
            l.clearChoices();
            startActivity(position);
            super.onListItemClick(l, v, position, id);
        }
    }

    /**
     * Hides the soft keyboard of the search field
     */
    public void hideKeyboard() {
        // Does nothing while the fragment is detached or when the activity's view tree has no
        // search field.
        if (getActivity() != null) {
            View searchView = getActivity().findViewById(R.id.searchMenu);
            if (searchView != null) {
                Utils.hideKeyboard((EditText) searchView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt a task that is running; clearing the field keeps a later
        // check from seeing a task that is already finished.
        if (mWebLinkTask != null) {
            mWebLinkTask.cancel(true);
            mWebLinkTask = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuItemContact: {
                // With extended contacts, the expanding view wins when it is set; otherwise
                // setContactsPopup must have been called. Without extended contacts, contact opens
                // InfoActivity like imprint and privacy.
                if (Utils.isExtendedContacts()) {
                    if (mContactsExpandAnimView != null) {
                        mContactsExpandAnimView.openPopup();
                    } else {
                        mContactsPopup.show(v, 0);
                    }
                } else {
                    startExtraInfoActivity(v);
                }
                break;
            }
            case R.id.menuItemImprint:
            case R.id.menuItemPrivacy:
                startExtraInfoActivity(v);
                break;
            case R.id.menuItemWebsite:
                startExtraWebActivity(v);
                break;

        }
    }

    public final void setContactsView(ExpandableContactsAnimationView contactsView) {
        this.mContactsExpandAnimView = contactsView;
    }

    public final void setContactsPopup(ContactsPopup contactsPopup) {
        this.mContactsPopup = contactsPopup;
    }

    /**
     * Starts the activity named at the same index as the clicked title.
     */
    private void startActivity(int position) {
        try {
            startActivity(new Intent(getActivity().getApplicationContext(), Class.forName(mMenuActivities.get(position))));
            // Position 0 is started on top of the current screen; any other position also finishes
            // the current activity, so it is replaced. A bad class name is only logged and nothing
            // starts.
            if (position != 0) {
                getActivity().finish();
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "not found activity", e);
        }
    }

    private void startExtraInfoActivity(View view) {
        Intent info = new Intent(getActivity().getApplicationContext(), InfoActivity.class);
        // Contact reaches this switch only when extended contacts are off; the string put under
        // info_action_type tells InfoActivity which page to show.
        switch (view.getId()) {
            case R.id.menuItemContact: {
                info.putExtra("info_action_type", "Contact");
                break;
            }
            case R.id.menuItemImprint: {
                info.putExtra("info_action_type", "Imprint");
                break;
            }
            case R.id.menuItemPrivacy: {
                info.putExtra("info_action_type", "Privacy");
                break;
            }
        }
        startActivity(info);
    }

    private void startExtraWebActivity(View view) {
        // Blocks a second website task while one runs; the completion callback nulls the field, so
        // the next click can start a new task.
        if (mWebLinkTask == null) {
            mWebLinkTask = new WebOpeningSiteTask(view.getContext(), () -> mWebLinkTask = null);
            mWebLinkTask.execute();
        }
    }
}
