/*
 * Base for paged screens: setStatus writes an 'n <from> m' position label, convert wraps any index
 * into 0 to max minus 1, and finish always closes with a slide-down animation.
 */
package de.gardevo.pxc.catalog.activities;

import android.view.View;
import android.widget.TextView;

import de.gardevo.pxc.catalog.R;
import de.gardevo.pxc.catalog.base.BaseActivity;

public class InfiniteActivity extends BaseActivity
{


    /**
     * For itemsCount 5 and itemSelected -1, convert gives 4 and the label reads '5 <from> 5'; with
     * one item or none the label is cleared.
     */
    protected void setStatus(int itemSelected, int itemsCount, TextView status)
    {
        String text = "";


        String separator = " ";
        String fromLabel = getString(R.string.from);

        if (itemsCount > 1)
        {
            itemSelected = convert(itemSelected, itemsCount) + 1;
            text = new StringBuilder()
                    .append(itemSelected).append(separator).append(fromLabel).append(separator).append(itemsCount).toString();
        }

        status.setText(text);
    }

    public void closeActivity(View view)
    {
        finish();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Runs on every finish, including the one from closeActivity.
        overridePendingTransition(R.anim.empty, R.anim.to_down);
    }


    /**
     * Examples with max 5: 7 gives 2, -7 gives 3, -5 gives 0. A max of 0 makes the modulo throw
     * ArithmeticException.
     */
    public static int convert(int i, int max)
    {
        if (i < 0)
        {
            int remainder = i % max;
            return remainder < 0 ? max + remainder : 0;
        }
        else
            return i % max;
    }

}
