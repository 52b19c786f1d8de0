package de.gardevo.pxc.catalog;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.util.Map;

import de.gardevo.pxc.catalog.db.DatabaseHelperFactory;

/**
 * Base of the app's tests: each test starts as a fresh process, the device has a network, WorkManager runs work at once, animation
 * frames run only as the test lets time pass (so the endless carousels don't keep the looper busy),
 * and each test ends by closing the database the application opened.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void setUpDevice() throws ReflectiveOperationException {
		ShadowChoreographer.setPaused(true);
		// FileProvider keeps the folders it resolved per process; each test has folders of its own.
		Field paths = FileProvider.class.getDeclaredField("sCache");
		paths.setAccessible(true);
		((Map<?, ?>) paths.get(null)).clear();
		AppHost.connectNetwork();
		AppHost.useSynchronousWorkManager();
	}

	@After
	public void closeDatabase() {
		DatabaseHelperFactory.releaseHelper();
	}
}
