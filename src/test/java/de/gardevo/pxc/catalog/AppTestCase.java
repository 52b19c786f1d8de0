package de.gardevo.pxc.catalog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;

/**
 * Base of the app's tests: the device has a network, WorkManager runs work at once, animation
 * frames run only as the test lets time pass (so the endless carousels don't keep the looper busy),
 * and each test ends by closing the database the application opened.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void setUpDevice() {
		ShadowChoreographer.setPaused(true);
		AppHost.connectNetwork();
		AppHost.useSynchronousWorkManager();
	}

	@After
	public void closeDatabase() {
		DatabaseHelperFactory.releaseHelper();
	}
}
