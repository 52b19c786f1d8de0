/*
 * Builds an AlertDialog around an inflated custom layout, filling its title, content panel and
 * buttons directly. Each button gets a wrapper listener kept in a set, and show() creates the
 * dialog and hands it to every wrapper. On a click, the wrapper passes the dialog to the caller's
 * listener and then dismisses it. Button setters therefore belong before show(): wrappers added
 * afterwards never receive the dialog.
 */
package de.gardevo.pxc.catalog.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.gardevo.pxc.catalog.R;

import java.util.HashSet;
import java.util.Set;

/** Helper to have full control on the UI of an AlertDialog */
public class CustomAlertBuilder {

    private final AlertDialog.Builder mDialogBuilder;
    /**
     * Holds every wrapper created so show() can give each one the dialog; wrappers use identity
     * equality, so setting the same button twice stores two, and only the last one is attached to
     * the button.
     */
    private final Set<OnDismissClickListenerWrapper> mDismissListenerSet;
    private final View mCustomView;
    private final Context mContext;

    public CustomAlertBuilder(Context context) {
        mDismissListenerSet = new HashSet<>();
        mContext = context;
        mDialogBuilder = new AlertDialog.Builder(context);
        // Inflated with no parent and handed to the builder as the dialog view; every findViewById
        // below searches this tree.
        mCustomView = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog, null);
        mDialogBuilder.setView(mCustomView);
    }

    /** Sets the title of the dialog, just same method as on AlertDialog */
    public CustomAlertBuilder setTitle(int id) {
        return setTitle(mContext.getString(id));
    }

    /** Sets the title of the dialog, just same method as on AlertDialog */
    public CustomAlertBuilder setTitle(String title) {
        TextView titleView = mCustomView.findViewById(R.id.alertTitle);
        // Fails fast when the layout lacks the expected id instead of silently dropping the title.
        if (titleView == null) {
            throw new IllegalStateException("there is no titleView for dialog content(i.e. no TextView with id = 'alertTitle')");
        }
        titleView.setText(title);
        return this;
    }

    /** Whatever you add here on CustomAlertBuilder, will appear on AlertDialog */
    public CustomAlertBuilder addContentView(View view) {
        ViewGroup contentPanel = mCustomView.findViewById(R.id.contentPanel);
        if (contentPanel == null) {
            throw new IllegalStateException("there is no container for dialog content(i.e. no ViewGroup with id = 'contentPanel')");
        }
        // Views are appended in call order, so each call adds after earlier content rather than
        // replacing it.
        contentPanel.addView(view);
        return this;
    }

    /** Sets the positive button, just like the method on AlertDialog.Builder */
    public CustomAlertBuilder setPositiveButton(int id, DialogInterface.OnClickListener listener) {
        return setPositiveButton(mContext.getString(id), listener);
    }

    /** Sets the positive button, just like the method on AlertDialog.Builder */
    public CustomAlertBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        Button positiveButton = mCustomView.findViewById(R.id.positive_button);
        if (positiveButton == null) {
            throw new IllegalStateException("there is no positive button for dialog content(i.e. no Button with id = 'positive_button')");
        }
        // Made visible here; a button that is never set keeps whatever visibility the layout gives
        // it.
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(text);
        // The wrapper reports BUTTON_POSITIVE, so the listener receives the same which value a
        // standard dialog button would give.
        OnDismissClickListenerWrapper dialogClickListener = new OnDismissClickListenerWrapper(listener, AlertDialog.BUTTON_POSITIVE);
        mDismissListenerSet.add(dialogClickListener);
        positiveButton.setOnClickListener(dialogClickListener);
        return this;
    }

    /** Sets the negative button, just like the method on AlertDialog.Builder */
    public CustomAlertBuilder setNegativeButton(int id, DialogInterface.OnClickListener listener) {
        return setNegativeButton(mContext.getString(id), listener);
    }

    /** Sets the negative button, just like the method on AlertDialog.Builder */
    public CustomAlertBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        Button negativeButton = mCustomView.findViewById(R.id.negative_button);
        if (negativeButton == null) {
            throw new IllegalStateException("there is no negative button for dialog content(i.e. no Button with id = 'negative_button')");
        }
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(text);
        OnDismissClickListenerWrapper dialogClickListener = new OnDismissClickListenerWrapper(listener, AlertDialog.BUTTON_NEGATIVE);
        mDismissListenerSet.add(dialogClickListener);
        negativeButton.setOnClickListener(dialogClickListener);
        return this;
    }

    /** Same as AlertDialog::show */
    public AlertDialog show() {
        // Builder.show() creates and displays the dialog; only then is there an instance to hand
        // to the wrappers.
        AlertDialog alert = mDialogBuilder.show();
        for (OnDismissClickListenerWrapper wrapper : mDismissListenerSet) {
            wrapper.setAlert(alert);
        }
        return alert;
    }

    private static class OnDismissClickListenerWrapper implements View.OnClickListener {

        private final DialogInterface.OnClickListener mListener;
        private AlertDialog mAlertDialog;
        private final int mButtonType;

        public OnDismissClickListenerWrapper(DialogInterface.OnClickListener listener, int buttonType) {
            mListener = listener;
            mButtonType = buttonType;
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onClick(mAlertDialog, mButtonType);
            }
            mAlertDialog.dismiss();
        }

        public void setAlert(AlertDialog alertDialog) {
            mAlertDialog = alertDialog;
        }
    }
}
