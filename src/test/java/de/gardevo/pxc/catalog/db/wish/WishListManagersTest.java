/*
 * Exercises WishListManager and WishListProductManager together on stored lists. The list helper
 * creates a list and then finds it again by name among all lists, and the product helper builds an
 * unsaved Product from one id string. The first test renames, comments and removes a list and
 * checks that only that list's product rows go with it. The second adds a product already stored
 * in one list to another list and checks that each row keeps its own details and count and can be
 * updated and deleted alone.
 */
package de.gardevo.pxc.catalog.db.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.db.product.WishListProduct;

/** The wish-list managers' rules: lists with their names and comments, products with their counts. */
public class WishListManagersTest extends AppTestCase {

	private final WishListManager lists = new WishListManager();
	private final WishListProductManager products = new WishListProductManager();

	/**
	 * createWishList gives back nothing that is used here, so the new list is found by name; the
	 * first match wins, so names must be unique within a test, and an AssertionError carrying the
	 * name is thrown if none matches.
	 */
	private WishList list(String name) {
		lists.createWishList(name);
		for (WishList list : lists.getWishLists()) {
			if (list.getName().equals(name)) {
				return list;
			}
		}
		throw new AssertionError(name);
	}

	private static Product product(String id) {
		// Integer.valueOf parses the same id string, so only digit strings work (e.g. "1020001"
		// gives 1020001); the text fields are derived from the id so each product differs, and all
		// of them go under PC-1-02.
		return new Product(Integer.valueOf(id), id, "Description " + id, "products/" + id, "", "Title " + id, "PC-1-02", false);
	}

	@Test
	public void listsAreRenamedCommentedAndRemovedWithTheirProductsOnly() {
		WishList a = list("Cabinet A");
		WishList b = list("Cabinet B");
		assertNotNull(a.getDateCreated());
		lists.renameWishList("Cabinet C", a);
		lists.setCommentToWishList("For the new line", a);
		// Ordered by name, "Cabinet B" comes before "Cabinet C", so index 1 is the renamed list;
		// reading it back from the manager checks that the new name and comment were stored, not
		// just set on a.
		WishList stored = lists.getWishListsOrderByName().get(1);
		assertEquals("Cabinet C", stored.getName());
		assertEquals("For the new line", stored.getComment());

		// The fourth argument is the stored count, as the second test reads back 150 for it;
		// details are left null here.
		products.addProductToWishList(product("1020001"), null, 50, 50, a);
		products.addProductToWishList(product("1020002"), null, 1, 1, a);
		products.addProductToWishList(product("1020001"), null, 50, 100, b);
		// List a holds two products while b shares only 1020001, so afterwards the b row must
		// survive and the row for 1020002 must be gone.
		lists.removeWishList(a);

		assertEquals(1, lists.getWishLists().size());
		List<WishListProduct> left = products.getWishListProductByProduct("1020001");
		assertEquals(1, left.size());
		assertEquals(b, left.get(0).getWishList());
		assertTrue(products.getWishListProductByProduct("1020002").isEmpty());
		// b's own product list shows the same single remaining row.
		assertEquals(1, b.getProducts().size());
	}

	@Test
	public void aStoredProductIsAddedToASecondListWithItsOwnDetailsAndCount() {
		WishList a = list("Cabinet A");
		WishList b = list("Cabinet B");
		// The details string is kept as given and read back unchanged from the row.
		WishListProduct first = products.addProductToWishList(product("1020001"), "{\"a\":1}", 50, 50, a);
		// The product opened from a wish list is the stored row itself.
		WishListProduct second = products.addProductToWishList(products.getWishListProductById(first.getId()),
				"{\"b\":2}", 50, 150, b);

		// Adding a stored row to another list creates a new row rather than moving the existing
		// one.
		assertTrue(second.getId() != first.getId());
		WishListProduct inB = products.getWishListProductFromWishListByProductRawId(b, "1020001");
		assertEquals(150, inB.getCount());
		assertEquals("{\"b\":2}", inB.getDetails());
		// The row in list a keeps its own count of 50 while the row in b has 150.
		assertEquals(50, products.getWishListProductFromWishListByProductRawId(a, "1020001").getCount());
		// A product not in the list gives null, not an exception.
		assertNull(products.getWishListProductFromWishListByProductRawId(b, "1020002"));

		// setCount changes only the object; updateWishListProduct writes it, and reading the row
		// back by id proves it was stored.
		inB.setCount(200);
		products.updateWishListProduct(inB);
		assertEquals(200, products.getWishListProductById(inB.getId()).getCount());
		products.delete(inB);
		// Deleting b's row leaves a's row, so one row for 1020001 remains.
		assertEquals(1, products.getWishListProductByProduct("1020001").size());
	}
}
