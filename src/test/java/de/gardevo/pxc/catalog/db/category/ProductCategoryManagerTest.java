/*
 * Checks the category tree that the start-up data load stores, as read back through
 * ProductCategoryManager. The single test waits for loading to end, then reads the top level for
 * two languages, the direct children of several keys, whether a category has children, and parent
 * keys and lookups for unknown or null keys. The pccks helper turns each returned list into its
 * keys in order, so order and content are compared as plain string lists.
 */
package de.gardevo.pxc.catalog.db.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import de.gardevo.pxc.catalog.AppHost;
import de.gardevo.pxc.catalog.AppTestCase;

/** The category tree as the start-up loading stores it: levels, order and children. */
public class ProductCategoryManagerTest extends AppTestCase {

	/**
	 * Streams the list, so a null list would throw NullPointerException; the empty-list check
	 * below relies on getChildsByPcck returning an empty list instead.
	 */
	private static List<String> pccks(List<ProductCategory> categories) {
		return categories.stream().map(ProductCategory::getPcck).collect(Collectors.toList());
	}

	@Test
	public void treeQueriesGiveEachLevelInOrderAndKnowWhichCategoriesHaveChildren() {
		// The manager reads what the start-up load stored, so waiting first means the queries see
		// the finished tree and not a partly written one.
		AppHost.awaitDataLoading();
		ProductCategoryManager manager = new ProductCategoryManager();
		assertEquals(Arrays.asList("PC-1", "PC-2", "PC-3"), pccks(manager.getSortedTopLevelList("en")));
		// The same keys in the same order for "fr" show that the top-level order does not depend
		// on the language argument for this data.
		assertEquals(Arrays.asList("PC-1", "PC-2", "PC-3"), pccks(manager.getSortedTopLevelList("fr")));
		// Direct children only, by sort key (Screw 10 before Push-in 20).
		assertEquals(Arrays.asList("PC-1-01", "PC-1-02"), pccks(manager.getChildsByPcck("PC-1")));
		assertEquals(Arrays.asList("PC-2-01", "PC-2-02"), pccks(manager.getChildsByPcck("PC-2")));
		// A category without children gives an empty list rather than null.
		assertEquals(Collections.emptyList(), pccks(manager.getChildsByPcck("PC-1-02")));

		ProductCategory powerSupplies = manager.getProductCategoryByPcck("PC-3");
		assertTrue(manager.hasChilds(powerSupplies));
		assertEquals(Collections.singletonList("PC-3-01"), pccks(manager.getChilds(powerSupplies)));
		assertTrue(manager.hasChilds(manager.getProductCategoryByPcck("PC-1")));
		// A leaf category reports no children even though it has a parent.
		assertFalse(manager.hasChilds(manager.getProductCategoryByPcck("PC-1-01-01")));

		assertEquals("PC-1-01", manager.getProductCategoryByPcck("PC-1-01-01").getPcckParent());
		// Top-level categories carry a null parent key, which is how they are told apart from
		// children.
		assertNull(manager.getProductCategoryByPcck("PC-1").getPcckParent());
		// Unknown keys and a null key both give null instead of throwing.
		assertNull(manager.getProductCategoryByPcck("PC-9"));
		assertNull(manager.getProductCategoryByPcck(null));
	}
}
