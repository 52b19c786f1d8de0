/*
 * Wraps an AlertDialog built from a layout that must contain views with ids dialog_button1 and
 * dialog_button2. Callers chain setButton1 and setButton2 and then call show. Each button runs the
 * caller's listener and then dismisses the dialog.
 */
package de.gardevo.pxc.catalog.activities.wish;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.gardevo.pxc.catalog.R;

public class WishListDialogBuilderWrapper {

    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////

    protected TextView mBtn1;
    protected TextView mBtn2;

    private final AlertDialog mAlertDialog;

    ///////////////////////////////////////////////////////////////////////////
    // Public API
    ///////////////////////////////////////////////////////////////////////////

    public WishListDialogBuilderWrapper(Context context, int dialogResId) {
        View layout = LayoutInflater.from(context).inflate(dialogResId, null);
        // Cancelable, so the user can dismiss the dialog without any button listener running.
        mAlertDialog = new AlertDialog.Builder(context)
                .setCancelable(true)
                .setView(layout).create();
        mBtn1 = layout.findViewById(R.id.dialog_button1);
        mBtn2 = layout.findViewById(R.id.dialog_button2);
    }

    public WishListDialogBuilderWrapper setButton1(View.OnClickListener onClickListener) {
        // Dismissal comes after the caller's listener, so if the listener throws, the dialog stays
        // open.
        mBtn1.setOnClickListener(view -> {
            onClickListener.onClick(view);
            mAlertDialog.dismiss();
        });
        return this;
    }

    public WishListDialogBuilderWrapper setButton2(View.OnClickListener onClickListener) {
        mBtn2.setOnClickListener(view -> {
                    onClickListener.onClick(view);
                    mAlertDialog.dismiss();
                }
        );
        return this;
    }

    public void show() {
        mAlertDialog.show();
    }
}
