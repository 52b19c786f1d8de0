/*
 * Shows a screen with three buttons: close and stay-in-app both just finish, while the web catalog
 * button opens a fixed catalog page in a browser and then finishes. If starting the browser
 * throws, a short toast appears and the screen stays open.
 */
package de.gardevo.pxc.catalog.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.base.BaseActivity;

public class CatalogNoSupportActivity extends BaseActivity
{
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_no_support);

        findViewById(R.id.closeBtn).setOnClickListener(view -> finish());

        findViewById(R.id.openWebCatalogBtn).setOnClickListener(view ->
        {
            try
            {
                final Intent intent = prepareOpenWebCatalogIntent();
                startActivity(intent);
                finish();
            }
            catch (Exception e)
            {
                Toast.makeText(view.getContext(), "Cannot find web browser", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.stayInAppBtn).setOnClickListener(view -> finish());
    }

    /**
     * Builds a view intent for the catalog page; FLAG_ACTIVITY_NEW_TASK lets it be started from a
     * non-activity context as well.
     */
    public static Intent prepareOpenWebCatalogIntent()
    {
        final String url = "https://www.catalog-vendor.example/de-at/language-country-selector";
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }
}
