/*
 * Holds one shared DatabaseHelper taken from OpenHelperManager. setHelper must run before any
 * manager calls getHelper, which returns null until then. releaseHelper releases the helper and
 * then drops the reference.
 */
package de.gardevo.pxc.catalog.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class DatabaseHelperFactory
{
    private static DatabaseHelper sInstance;

    public static DatabaseHelper getHelper()
    {
        return sInstance;
    }

    public static void setHelper(Context context)
    {
        sInstance = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    public static void releaseHelper()
    {
        OpenHelperManager.releaseHelper();
        sInstance = null;
    }
}
