/*
 * Displays a title and a description passed as intent extras in a window stretched to the full
 * screen with a fade transition; closeInfoActivity finishes it.
 */
package de.gardevo.pxc.catalog.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.base.BaseActivity;

public class DetailActivity extends BaseActivity
{
    public static final String TAG = "DetailActivity";
    public static final String EXTRA_TITLE = "title_detail";
    public static final String EXTRA_DESCRIPTION = "desc_detail";

    protected void onCreate(Bundle savedInstanceState)
    {
        // Sets a fade in and out for the opening transition, before the layout is built.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);

        TextView title = findViewById(R.id.detail_title);
        TextView desc = findViewById(R.id.detail_description);

        Intent intent = getIntent();
        // A missing extra yields null, which leaves the matching text view empty.
        String titleExtra = intent.getStringExtra(EXTRA_TITLE);
        String descExtra = intent.getStringExtra(EXTRA_DESCRIPTION);
        title.setText(titleExtra);
        desc.setText(descExtra);

        Window window = getWindow();
        // The window fills the screen in both directions.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Takes a View so it can serve as a click handler; it only finishes the activity.
     */
    public void closeInfoActivity(View view)
    {
        finish();
    }
}
