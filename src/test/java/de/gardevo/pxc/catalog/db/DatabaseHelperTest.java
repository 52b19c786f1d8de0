package de.gardevo.pxc.catalog.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.db.wish.WishList;
import de.gardevo.pxc.catalog.db.wish.WishListManager;

/** The app's DatabaseHelper creates its tables on SQLite, and a manager stores and reads rows. */
public class DatabaseHelperTest extends AppTestCase {

	@Test
	public void managerStoresAndReadsRowsInTheCreatedTables() {
		WishListManager manager = new WishListManager();
		manager.createWishList("Cabinet A");
		List<WishList> lists = manager.getWishLists();
		assertEquals(1, lists.size());
		assertEquals("Cabinet A", lists.get(0).getName());
	}
}
