/*
 * Creates, reads, updates and deletes wish lists through the WishList DAO, and builds the dialogs
 * that let a user add, rename, comment on or remove a list. Each dialog's buttons create a fresh
 * WishListManager to write the change, then notify an optional listener or Runnable. Database
 * errors are printed and swallowed, so callers see false, null or no change rather than an
 * exception. Removing a list also deletes its WishListProduct rows through the separate product
 * DAO.
 */
package de.gardevo.pxc.catalog.db.wish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import de.gardevo.pxc.catalog.CatalogApplication;
import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.activities.wish.WishListFullScreenActivity;
import de.gardevo.pxc.catalog.activities.wish.WishListPopup;
import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.db.product.WishListProduct;
import de.gardevo.pxc.catalog.product_details.model.DetailedProduct;
import de.gardevo.pxc.catalog.ui.CustomAlertBuilder;
import de.gardevo.pxc.catalog.utils.Should;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class WishListManager {

    private Dao<WishList, Integer> mWishListDao;

    public WishListManager() {
        try {
            // A DAO lookup failure is rethrown unchecked, so it stops construction instead of
            // surfacing later.
            mWishListDao = DatabaseHelperFactory.getHelper().getWishListDao();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean createWishList(String name) {
        Should.beNotNull(name, "Name not should be null!");
        WishList wishList = new WishList();
        wishList.setName(name);
        // The creation date is set here, at insert time, not by the caller.
        wishList.setDateCreated(new Date());
        try {
            mWishListDao.create(wishList);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<WishList> getWishLists() {
        try {
            return mWishListDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Returns null rather than an empty list when the query throws, so callers must check for
        // it.
        return null;
    }

    public List<WishList> getWishListsOrderByName() {
        try {
            // Sorted ascending by the name column.
            return mWishListDao.queryBuilder()
                    .orderBy("name", true)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setCommentToWishList(String comment, WishList wishList) {
        // The object is changed before the update, so it keeps the new comment even if the update
        // fails.
        wishList.setComment(comment);
        updateWishList(wishList);
    }

    public void renameWishList(String wishListName, WishList wishList) {
        wishList.setName(wishListName);
        updateWishList(wishList);
    }

    /**
     * Errors are printed and dropped, so callers cannot tell whether the row changed.
     */
    public void updateWishList(WishList wishList) {
        try {
            mWishListDao.update(wishList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list row is deleted first, then every WishListProduct whose wishList column holds its
     * id.
     */
    public void removeWishList(WishList wishList) {
        try {
            mWishListDao.delete(wishList);
            DeleteBuilder<WishListProduct, Integer> deleteWishListProductBuilder =
                    DatabaseHelperFactory.getHelper().getWishListProductDao().deleteBuilder();
            // Rows are matched by the list's id in the wishList column, so this still works after
            // the list row itself is gone.
            deleteWishListProductBuilder.where().eq("wishList", wishList.getId());
            deleteWishListProductBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row whose id equals wishListId, or null when none matches or the query
     * throws.
     */
    public WishList getWishListsById(int wishListId) {
        List<WishList> wishLists = null;
        try {
            wishLists = mWishListDao.query(
                    mWishListDao.queryBuilder()
                            .selectColumns("id")
                            .where().eq("id", wishListId)
                            .prepare()
            );
            if (wishLists != null && !wishLists.isEmpty()) {
                return wishLists.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static AlertDialog showAddWishListDialog(
            Context context, final WishListCreatedListener wishListCreatedListener) {

        // Inflated without a parent because the builder adds it as the dialog content.
        TextView textView = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.wish_list_alert_dialog_edit_text, null);

        final AlertDialog show = new CustomAlertBuilder(context)
                .setTitle(R.string.wish_list_dialog_title)
                .addContentView(textView)
                .setPositiveButton(
                        R.string.wish_list_dialog_create,
                        (dialog, which) -> {

                            String name = textView.getText().toString();
                            // Blank input such as "   " closes the dialog without creating a list
                            // or calling the listener; any other name is stored untrimmed.
                            if (!name.trim().isEmpty()) {
                                new WishListManager().createWishList(name);

                                if (wishListCreatedListener != null) {
                                    wishListCreatedListener.onCreatedWishList(name);
                                }
                            }

                        })
                .setNegativeButton(
                        R.string.with_list_dialog_cancel,
                        (dialog, which) -> {
                            // Cancelling creates nothing and only notifies the listener when one
                            // is given.
                            if (wishListCreatedListener != null) {
                                wishListCreatedListener.onCancel();
                            }
                        }
                )
                .show();

        // Registered after show() so the window exists; when the field gains focus the keyboard is
        // forced visible, and a missing window is skipped.
        textView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (show.getWindow() != null) {
                    show.getWindow()
                            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        return show;
    }

    public static void showRemoveDialog(
            Context context,
            final WishList wishList,
            final WishListRemovedListener listener
    ) {
        // The title comes from a string resource, and the list name is shown below it as content.
        CustomAlertBuilder build = new CustomAlertBuilder(context);
        build.setTitle(context.getString(R.string.wish_list_delete_message));

        TextView textView = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.wish_list_alert_dialog_text_view, null);
        // Shows the name in single quotes, for example 'Garden'.
        textView.setText("'" + wishList.getName() + "'");
        build.addContentView(textView);

        build.setPositiveButton(
                context.getString(R.string.wish_list_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (listener != null) {
                            // The listener sees the list both before and after removal, so it can
                            // react while the row still exists.
                            listener.onBeforeWishListRemoved(wishList);
                        }

                        // A fresh manager does the delete, so the dialog needs no manager instance
                        // from the caller.
                        new WishListManager().removeWishList(wishList);

                        if (listener != null) {
                            listener.onWishListRemoved(wishList);
                        }
                    }
                });

        build.setNegativeButton(
                context.getString(R.string.with_list_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });

        build.show();
    }

    public static AlertDialog showRenameDialog(
            Context context,
            final WishList wishList,
            final WishListRenamedListener listener
    ) {
        TextView textView = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.wish_list_alert_dialog_edit_text, null);

        // Prefilled with the current name and limited to one line with a Done action.
        textView.setText(wishList.getName());
        textView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textView.setMaxLines(1);
        textView.setSingleLine();

        final AlertDialog show = new CustomAlertBuilder(context)
                .setTitle(R.string.wish_list_edit_message)
                .addContentView(textView)
                .setPositiveButton(R.string.wish_list_dialog_save, (dialog, which) -> {
                    String name = textView.getText().toString();
                    // The typed text is saved as the new name as it stands, and the same text goes
                    // to the listener.
                    new WishListManager().renameWishList(name, wishList);
                    if (listener != null) {
                        listener.onWishListRenamed(name);
                    }
                })
                .setNegativeButton(R.string.with_list_dialog_cancel, (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .show();

        // Same focus handling as the add dialog: the keyboard is forced open while the field has
        // focus.
        textView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (show.getWindow() != null) {
                    show.getWindow()
                            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        return show;
    }

    public static AlertDialog showCommentDialog(
            Context context,
            final WishList wishList,
            final Runnable onFinish
    ) {
        TextView textView = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.wish_list_alert_dialog_edit_text, null);
        // IME_ACTION_NONE leaves the comment field without a Done action, unlike the rename field.
        textView.setImeOptions(EditorInfo.IME_ACTION_NONE);
        // Prefilled with the stored comment, so saving without edits keeps it.
        textView.setText(wishList.getComment());

        final AlertDialog show = new CustomAlertBuilder(context)
                .setTitle(R.string.wish_comment_popup_title)
                .addContentView(textView)
                .setPositiveButton(R.string.wish_list_dialog_save, (dialog, which) -> {

                    String comment = textView.getText().toString();
                    new WishListManager().setCommentToWishList(comment, wishList);
                    // onFinish runs after both saving and cancelling, so callers can refresh in
                    // one place.
                    if (onFinish != null) {
                        onFinish.run();
                    }
                })
                .setNegativeButton(R.string.with_list_dialog_cancel, (dialog, which) -> {
                    if (onFinish != null) {
                        onFinish.run();
                    }
                })
                .show();

        textView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (show.getWindow() != null) {
                    show.getWindow()
                            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        return show;
    }

    public static void showWishListDialog(
            Context context,
            Product product,
            DetailedProduct detailedProduct,
            int defaultCount
    ) {
        // Tablets get a popup on the Activity's fragment manager, which requires context to be an
        // Activity; other devices start a full-screen activity with the same arguments.
        if (CatalogApplication.getsInstance().isTablet()) {
            WishListPopup.show(
                    ((Activity) context).getFragmentManager(),
                    product,
                    detailedProduct,
                    defaultCount);
        } else {
            // This branch needs only a Context, not an Activity.
            WishListFullScreenActivity.start(
                    context,
                    product,
                    detailedProduct,
                    defaultCount);
        }
    }

}
