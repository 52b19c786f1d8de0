/*
 * Shows one group of technical data as a full-screen list: the header shows the group label, and
 * each row shows an item's label and value, all rendered as HTML. prepareIntent puts the whole
 * group into the intent as a serializable extra, and onCreate reads it back. The inline adapter
 * then reads counts and rows straight from the group's itemList.
 */
package de.gardevo.pxc.catalog.product_details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.base.BaseActivity;
import de.gardevo.pxc.catalog.product_details.model.TechDataGroup;
import de.gardevo.pxc.catalog.product_details.model.TechDataItem;

public class TechDataDetailsActivity extends BaseActivity {

    public static final String TECH_DATA_GROUP_KEY = "LIST";

    public static Intent prepareIntent(Context context, TechDataGroup techDataGroup) {
        Intent intent = new Intent(context, TechDataDetailsActivity.class);
        // This is read back with getSerializableExtra and a cast in onCreate, so both sides must
        // use this key and type.
        intent.putExtra(TECH_DATA_GROUP_KEY, techDataGroup);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tech_data_details);

        // The activity depends on the extra set by prepareIntent; the label and the item list
        // below are read from it directly.
        final TechDataGroup techDataGroup = (TechDataGroup) getIntent().getSerializableExtra(TECH_DATA_GROUP_KEY);

        findViewById(R.id.close_btn).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.header_title_view)).setText(Html.fromHtml(techDataGroup.label));
        ((ListView) findViewById(R.id.list_view)).setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return techDataGroup.itemList.size();
            }

            @Override
            public TechDataItem getItem(int position) {
                return techDataGroup.itemList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row index doubles as the item id.
                return position;
            }

            // A new row is inflated on every call without reusing convertView, and the lint
            // ViewHolder warning is suppressed for that.
            @SuppressLint("ViewHolder")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = LayoutInflater.from(TechDataDetailsActivity.this).inflate(R.layout.product_details_commercial_item, parent, false);
                TextView keyView = itemView.findViewById(R.id.commercial_data_key);
                TextView valueView = itemView.findViewById(R.id.commercial_data_value);
                TechDataItem item = getItem(position);
                // Label and value are parsed as HTML, so tags and entities in them are rendered
                // rather than shown as text.
                keyView.setText(Html.fromHtml(item.label));
                valueView.setText(Html.fromHtml(item.techValue));
                return itemView;
            }
        });
    }
}
