/*
 * Shows every saved wish list as a SlidingView row in a ListView, tracks one selected list by its
 * row position, and reports selection, list-count changes and taps to a WishListListener. The
 * inner adapter reloads all lists from WishListManager on each notifyDataSetChanged, so adding,
 * renaming, commenting on or removing a list, and removing a product, all end by calling it. A
 * DataSetObserver then shows or hides the empty hint. Edit mode disables the add button and opens
 * attached rows into their edit state, and getView reapplies it to rows bound later. setListener
 * must be called before onCreateView, because the adapter copies the listener there.
 */
package de.gardevo.pxc.catalog.activities.wish;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.ForeignCollection;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.db.contact.Contact;
import de.gardevo.pxc.catalog.db.contact.ContactManager;
import de.gardevo.pxc.catalog.db.product.WishListProduct;
import de.gardevo.pxc.catalog.db.wish.WishList;
import de.gardevo.pxc.catalog.db.wish.WishListCreatedListener;
import de.gardevo.pxc.catalog.db.wish.WishListManager;
import de.gardevo.pxc.catalog.db.wish.WishListProductManager;
import de.gardevo.pxc.catalog.db.wish.WishListRemovedListener;
import de.gardevo.pxc.catalog.db.wish.WishListRenamedListener;
import de.gardevo.pxc.catalog.product_details.caching.ImageCacheHelper;
import de.gardevo.pxc.catalog.ui.SlidingView;
import de.gardevo.pxc.catalog.utils.ShareViaEmailHelper;
import de.gardevo.pxc.catalog.utils.Utils;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WishListFragment extends Fragment {

  private static final String TAG = "WishListFragment";
  /**
   * Bundle key under which onSaveInstanceState stores mSelectPosition and onCreateView reads it
   * back.
   */
  public static final String SELECTED_LIST_POSITION = "SELECTED_LIST_POSITION";
  private ListView mWishListView;
  private WishListAdapter mWishListAdapter;
  private WishListListener mListener;
  private WishListProductManager mWishListProductManager = new WishListProductManager();
  /**
   * While true, getView opens each bound row in its edit state and selectItem leaves the
   * previously selected row unclosed.
   */
  private boolean isEditMode;
  /**
   * Row position of the selected list in the adapter; -1 means none, as set by selectNone, and
   * notifyDataSetChanged turns -1 back into 0 once any list exists.
   */
  private int mSelectPosition = 0;
  private View hintView;
  private View mAddWishList;

  /**
   * Uses INVISIBLE rather than GONE, so the hint keeps its layout space while hidden.
   */
  void setVisibilityHint(boolean visibility) {
    if (hintView != null) {
      hintView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }
  }

  public void setListener(WishListListener listener) {
    mListener = listener;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    if (outState != null) {
      outState.putInt(SELECTED_LIST_POSITION, mSelectPosition);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.wish_list_fragment_layout, container, false);
    hintView = root.findViewById(R.id.wish_list_hint);
    mWishListView = root.findViewById(R.id.wish_list);
    mWishListAdapter = new WishListAdapter();
    // Registered before the first load below, so the hint state is already correct after that
    // load.
    mWishListAdapter.registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        int count = mWishListAdapter.getCount();
        if (count == 0) {
          setVisibilityHint(true);
        } else if (count > 0) {
          setVisibilityHint(false);
        }
      }
    });
    mWishListView.setAdapter(mWishListAdapter);
    // The adapter's own listener is set only after this load, so this load fires no callbacks; the
    // explicit onWishListChanged at the end of this method reports the selection instead.
    mWishListAdapter.notifyDataSetChanged();
    mWishListAdapter.setListener(mListener);
    mAddWishList = root.findViewById(R.id.new_wish_list_btn);
    mAddWishList.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Dismisses an earlier add dialog, so at most one is open at a time.
        if (mAddDialog != null) {
          mAddDialog.dismiss();
        }
        // A created list only triggers a reload; cancelling leaves everything as it is.
        mAddDialog = WishListManager.showAddWishListDialog(view.getContext(), new WishListCreatedListener() {
          @Override
          public void onCreatedWishList(String wishListName) {
            mWishListAdapter.notifyDataSetChanged();
          }

          @Override
          public void onCancel() {

          }
        });
      }
    });

    // Restored after the first load, so the list reported below is the one at the saved position;
    // getCurrentWishList yields null if that position is past the end of the reloaded lists.
    if (savedInstanceState != null) {
      mSelectPosition = savedInstanceState.getInt(SELECTED_LIST_POSITION);
    }
    if (mListener != null) {
      mListener.onWishListChanged(getWishList());
    }
    return root;
  }

  /**
   * Null when nothing is selected, when there are no lists, or when the position is out of range.
   */
  public WishList getWishList() {
    return mWishListAdapter.getCurrentWishList();
  }

  /**
   * Only rows currently attached to the ListView are changed here; rows bound later take edit mode
   * from isEditMode in getView.
   */
  public void turnOnEditMode() {
    isEditMode = true;
    mAddWishList.setEnabled(false);
    for (int i = 0; i < mWishListView.getChildCount(); ++i) {
      View v = mWishListView.getChildAt(i);
      if (v instanceof SlidingView) {
        SlidingView s = (SlidingView) v;
        openEditWishList(s);
      }
    }
  }

  /**
   * Relies on the row's tag being the WishListViewHolder set when getView inflated it; the email
   * button stays hidden while editing.
   */
  protected void openEditWishList(SlidingView itemView) {
    Log.d(TAG, "openEditWishList()");
    itemView.edit();
    WishListViewHolder holder = (WishListViewHolder) itemView.getTag();
    holder.emailButton.setVisibility(View.GONE);
  }

  /**
   * Reverses turnOnEditMode for attached rows: each is closed and its email button shown again.
   */
  public void turnOffEditMode() {
    isEditMode = false;
    mAddWishList.setEnabled(true);
    for (int i = 0; i < mWishListView.getChildCount(); ++i) {
      View v = mWishListView.getChildAt(i);
      if (v instanceof SlidingView) {
        SlidingView s = (SlidingView) v;
        s.close();
        WishListViewHolder holder = (WishListViewHolder) s.getTag();
        holder.emailButton.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * A null item is ignored; otherwise the product is deleted, ImageCacheHelper is asked about its
   * cached images, and the reload re-reports the count and current list.
   */
  public void onItemRemoved(WishListProduct item) {
    if (item != null) {
      mWishListProductManager.delete(item);
      ImageCacheHelper.removeImagesFromCacheIfNotUsed(getActivity(), item.getProductIdRaw());
      mWishListAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Does nothing until onCreateView has created the adapter.
   */
  public void updateCurrentState() {
    if (mWishListAdapter != null) {
      mWishListAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Same single-dialog pattern as the add dialog; the reload after a comment change updates the
   * row's comment indicator.
   */
  private void showCommentDialog(WishList list, Context context) {
    if (mCommentDialog != null) {
      mCommentDialog.dismiss();
    }

    mCommentDialog = WishListManager.showCommentDialog(context, list, () -> {
      if (mWishListAdapter != null) {
        mWishListAdapter.notifyDataSetChanged();
      }
    });
  }

  /**
   * Each field holds the currently open dialog, so a new one can dismiss it and onDestroyView can
   * close it with the view.
   */
  private AlertDialog mRenameDialog;
  private AlertDialog mCommentDialog;
  private AlertDialog mAddDialog;

  /**
   * After a rename the reload rebinds rows, so the new name shows.
   */
  private void showRenameWishListDialog(WishList list, Context context) {
    if (mRenameDialog != null) {
      mRenameDialog.dismiss();
    }

    mRenameDialog = WishListManager.showRenameDialog(context, list, new WishListRenamedListener() {
      @Override
      public void onWishListRenamed(String wishListName) {
        if (mWishListAdapter != null) {
          mWishListAdapter.notifyDataSetChanged();
        }
      }

      @Override
      public void onCancel() {

      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (mRenameDialog != null) {
      mRenameDialog.dismiss();
    }
    if (mCommentDialog != null) {
      mCommentDialog.dismiss();
    }
    if (mAddDialog != null) {
      mAddDialog.dismiss();
    }
  }

  /**
   * Adapter over all wish lists; it also owns selection changes, because row touch handlers and
   * removal callbacks are created in getView.
   */
  private class WishListAdapter extends BaseAdapter {

    /**
     * Replaced as a whole on every reload; null until the first notifyDataSetChanged.
     */
    private List<WishList> mWishLists;
    private final DateFormat DATE_FORMAT = Utils.getDateFormatInstance();
    /**
     * Whether the selected row was open when it was last selected, so getView can open it again
     * when the row is rebound.
     */
    private boolean mIsSelectionExpanded;
    /**
     * Separate from the fragment's field of the same name; set once in onCreateView.
     */
    private WishListListener mListener;

    void setListener(WishListListener listener) {
      mListener = listener;
    }

    /**
     * Example: with 3 lists and mSelectPosition 3, the size check fails and null is returned
     * rather than an index error.
     */
    WishList getCurrentWishList() {
      if (mSelectPosition != -1 && mWishLists != null && !mWishLists.isEmpty() && mWishLists.size() > mSelectPosition) {
        return mWishLists.get(mSelectPosition);
      }
      return null;
    }

    /**
     * Reloads from the database instead of editing the list in place. The order matters: the count
     * callback, then turning -1 into 0, then reporting the current list, then super so that
     * observers and the ListView redraw. Example: going from 2 lists to 3 calls
     * onWishListCountChanged(3).
     */
    @Override
    public void notifyDataSetChanged() {
      Log.d(TAG, "notifyDataSetChanged()");

      int oldCount = mWishLists != null ? mWishLists.size() : 0;
      mWishLists = new WishListManager().getWishLists();
      int count = mWishLists.size();
      if (oldCount != count && mListener != null) {
        mListener.onWishListCountChanged(count);
      }
      // After selectNone has set -1, the first list that appears becomes selected.
      if (count > 0 && mSelectPosition == -1) {
        mSelectPosition = 0;
      }
      if (mListener != null) {
        // Goes through the fragment's adapter field, which refers to this instance once
        // onCreateView has assigned it.
        mListener.onWishListChanged(mWishListAdapter.getCurrentWishList());
      }

      super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return mWishLists != null ? mWishLists.size() : 0;
    }

    @Override
    public WishList getItem(int i) {
      return mWishLists != null ? mWishLists.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
      // Row position is the id, so ids do not stay tied to a list across reloads.
      return i;
    }

    /**
     * Click and touch listeners capture this position and wishList, so they are set again on every
     * bind to match recycled rows.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
      Log.d(TAG, "getView(), position = " + position);
      final WishList wishList = mWishLists.get(position);

      final SlidingView itemView;
      final Context context = parent.getContext();

      // A recycled convertView is assumed to be a SlidingView that already carries its holder tag.
      if (convertView == null) {
        itemView = (SlidingView) LayoutInflater.from(context).inflate(R.layout.wish_list_item, parent, false);
        itemView.setTag(new WishListViewHolder(itemView));
      } else {
        itemView = (SlidingView) convertView;
      }
      WishListViewHolder holder = (WishListViewHolder) itemView.getTag();
      holder.name.setText(wishList.getName());
      Date dateCreated = wishList.getDateCreated();
      String date = DATE_FORMAT.format(dateCreated);
      holder.date.setText(date);
      // The indicator is shown only for a non-empty comment; null and empty comments both hide it.
      holder.commentIndicator.setVisibility(TextUtils.isEmpty(wishList.getComment()) ? View.GONE : View.VISIBLE);
      holder.commentButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          showCommentDialog(wishList, context);
        }
      });
      holder.editButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          showRenameWishListDialog(wishList, context);
        }
      });
      holder.removeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          WishListManager.showRemoveDialog(context, wishList, new WishListRemovedListener() {

            @Override
            public void onBeforeWishListRemoved(WishList list) {
              // Runs before the deletion, while the list's products can still be read, so
              // ImageCacheHelper is asked about each product's images.
              ForeignCollection<WishListProduct> items = list.getProducts();
              for (WishListProduct product : items) {
                ImageCacheHelper.removeImagesFromCacheIfNotUsed(getActivity(), product.getProductIdRaw());
              }
            }

            @Override
            public void onWishListRemoved(WishList list) {
              // Reload first, so getCount already excludes the removed row.
              notifyDataSetChanged();
              if (getCount() > 0) {
                // The removed row was selected: select the row now at the same position, or the
                // one before if the last row went. Example: 3 lists, position 2 removed, count
                // becomes 2, realPosition 1.
                if (position == mSelectPosition) {
                  ListView listView = (ListView) parent;
                  int realPosition;
                  if (position >= getCount()) {
                    realPosition = position - 1; // size has been changed, need move position to the previous element
                  } else {
                    realPosition = position;
                  }
                  int first = listView.getFirstVisiblePosition();
                  // getChildAt takes an index among visible children, hence the subtraction; for a
                  // row off screen it returns null and selectItem skips the view updates.
                  int selection = realPosition - first;
                  selectItem((SlidingView) listView.getChildAt(selection), realPosition);
                } else if (position < mSelectPosition) {
                  // The selected list moved up by one row: keep it selected.
                  mSelectPosition--;
                  // Reloads again so the listener is told the current list at the shifted
                  // position. Example: selected 2, row 0 removed, selection becomes 1 and still
                  // points to the same list.
                  notifyDataSetChanged();
                }
              } else {
                // The last list was removed: clear the selection and report null.
                selectNone();
              }
            }

            @Override
            public void onCancel() {
            }
          });
        }
      });
      holder.emailButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          sendEmail(wishList, context);
        }
      });
      itemView.setOnTouchListener(new View.OnTouchListener() {
        // Turns a single tap into onClickWishList; other gestures are left to the row.
        GestureDetector detector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

          @Override
          public boolean onSingleTapUp(MotionEvent event) {
            if (mListener != null) {
              mListener.onClickWishList(wishList);
            }
            return true;
          }
        });

        @Override
        public boolean onTouch(View view, MotionEvent event) {
          detector.onTouchEvent(event);
          SlidingView slidingView = null;
          if (view instanceof SlidingView) {
            slidingView = (SlidingView) view;
          }
          switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
              if (slidingView != null && slidingView.isFullyExpanded()) {
                // keep the list from intercepting touches while the item is fully expanded
                view.getParent().requestDisallowInterceptTouchEvent(true);
              }
              break;
            case MotionEvent.ACTION_CANCEL:
            // Any finished or cancelled gesture, a tap or a slide, lets the list intercept again
            // and selects this row.
            case MotionEvent.ACTION_UP:
              view.getParent().requestDisallowInterceptTouchEvent(false);
              selectItem((SlidingView) view, position);
              break;
          }
          // Returning false leaves the event to the SlidingView's own handling as well.
          return false;
        }
      });

      // Recycled rows may carry another row's active or open state, so both branches set it
      // explicitly.
      if (position == mSelectPosition) {
        itemView.setActive(true);
        if (mIsSelectionExpanded) {
          itemView.open();
        }
      } else {
        itemView.setActive(false);
        itemView.close();
      }
      // Applied last so that edit mode overrides the close() above and hides the email button
      // again.
      holder.emailButton.setVisibility(View.VISIBLE);
      if (isEditMode) {
        openEditWishList(itemView);
      }
      return itemView;
    }

    /**
     * v may be null when the row is off screen; the selection still moves and the listener is
     * still told. The old row is deactivated only while it is visible.
     */
    private void selectItem(SlidingView v, int position) {
      Log.d(TAG, "selectItem(), position = " + position);

      int previousSelection = mSelectPosition;
      int first = mWishListView.getFirstVisiblePosition();
      int last = mWishListView.getLastVisiblePosition();
      // With previousSelection at -1 this check fails, since the first visible position is never
      // negative.
      if (previousSelection >= first && previousSelection <= last) {
        SlidingView previousSlidingView = (SlidingView) mWishListView.getChildAt(previousSelection - first);
        previousSlidingView.setActive(false);
        if (!isEditMode) {
          previousSlidingView.close();
        }
      }
      if (v != null) {
        v.setActive(true);
      }
      mSelectPosition = position;
      if (v != null) {
        // Stored so getView can reopen this row in the same state when it is rebound.
        mIsSelectionExpanded = v.getCurrentState() == SlidingView.State.OPEN;
      }
      if (mListener != null) {
        mListener.onWishListChanged(getItem(position));
      }
    }

    /**
     * With -1, getCurrentWishList returns null until a reload finds lists and resets the position
     * to 0.
     */
    private void selectNone() {
      mSelectPosition = -1;
      if (mListener != null) {
        mListener.onWishListChanged(null);
      }
    }

    /**
     * Sends to the email of the contact for the default locale, or an empty address when there is
     * none; the subject is a string resource filled with the list name.
     */
    private void sendEmailAsPriceRequest(final WishList wishList, Context context) {
      ContactManager contactManager = new ContactManager();
      Contact contact = contactManager.getContact(Locale.getDefault());
      String address = contact != null && !TextUtils.isEmpty(contact.getEmail()) ? contact.getEmail() : "";
      String subject = context.getString(R.string.wish_list_price_request, wishList.getName());

      ShareViaEmailHelper.sendEmail(context, subject, formatWishList(wishList), address, null);
    }

    /**
     * The list name is the subject and no recipient is set.
     */
    private void sendEmail(final WishList wishList, Context context) {
      ShareViaEmailHelper.sendEmail(context, wishList.getName(), formatWishList(wishList), null, null);
    }

    /**
     * Numbers products from 1, each as title and description ending in periods, followed by a
     * blank line. Example: two products give "1. A.\nx.\n\n2. B.\ny.\n\n"; a list with no products
     * gives an empty string.
     */
    private String formatWishList(WishList list) {
      ForeignCollection<WishListProduct> products = list.getProducts();
      StringBuilder builder = new StringBuilder();
      int i = 1;
      for (WishListProduct p : products) {
        String itemNumber = String.valueOf(i) + ". ";
        String title = p.getTitle() + ".";
        String description = p.getDescription() + ".";
        builder.append(itemNumber);
        builder.append(title);
        builder.append("\n");
        builder.append(description);
        builder.append("\n");
        builder.append("\n");
        i++;
      }
      return builder.toString();
    }
  }

  /**
   * Implemented by the host and passed in through setListener.
   */
  interface WishListListener {

    /**
     * Receives null when no list is selected.
     */
    void onWishListChanged(WishList displayedWishList);

    void onWishListCountChanged(int count);

    void onClickWishList(WishList wishList);
  }

  /**
   * Holds a row's subviews; stored as the tag of each SlidingView row.
   */
  private static class WishListViewHolder {

    private TextView name;
    private TextView date;
    private View commentButton;
    private View commentIndicator;
    private ImageButton editButton;
    private ImageButton removeButton;
    private ImageButton emailButton;

    WishListViewHolder(View v) {
      name = v.findViewById(R.id.wish_list_name);
      date = v.findViewById(R.id.wish_list_date);
      commentIndicator = v.findViewById(R.id.wish_list_comment_indicator);
      editButton = v.findViewById(R.id.wish_list_edit_button);
      removeButton = v.findViewById(R.id.wish_list_remove_button);
      emailButton = v.findViewById(R.id.wish_list_email_button);
      commentButton = v.findViewById(R.id.wish_list_comment_button);
    }
  }
}
