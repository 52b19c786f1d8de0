/*
 * Shows a popup with three contact entries: head office, contact person and distributor. The
 * layout is inflated once in the constructor. Each time the popup is shown, click listeners are
 * attached that open the matching ContactsHelper view and then dismiss the popup.
 */
package de.gardevo.pxc.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.gardevo.pxc.catalog.ui.PopupWindows;
import de.gardevo.pxc.catalog.utils.ContactsHelper;

public class ContactsPopup extends PopupWindows {

	public ContactsPopup(Context context) {
		super(context);

		// The inflater has to be set before setRootViewId, which uses it to inflate the layout.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setRootViewId(R.layout.contacts_popup_layout);
	}

	/**
	 * Set root view.
	 *
	 * @param id Layout resource id
	 */
	private void setRootViewId(int id) {
		mRootView = mInflater.inflate(id, null);
		// Wrap-content sizing lets the popup take the size of its content.
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(mRootView);		
	}
	
	@Override
	public void show(View anchor, int gravity) {
		super.show(anchor, gravity);
		// Listeners are attached after showing, and again on every show. They replace the previous
		// listeners on the same views.
		initContent();
	}

	private void initContent() {
		View head = mRootView.findViewById(R.id.head_office);
		View contact = mRootView.findViewById(R.id.contact_person);
		View distributor = mRootView.findViewById(R.id.distributor);

		head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ContactsHelper.showHeadOfficeInfo(view);
				// Each entry dismisses the popup after handing its view to ContactsHelper.
				dismiss();
			}
		});

		contact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ContactsHelper.showContactPersonInfo(view);
				dismiss();
			}
		});

		distributor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ContactsHelper.showDistributorInfo(view);
				dismiss();
			}
		});
	}
}
