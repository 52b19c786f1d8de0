/*
 * Checks that wish-list product images are cached in a folder of their own per product and removed
 * only when no list holds the product any more. finished asks WorkManager for the work tagged with
 * a worker's class name and is true only when exactly the given number of runs exist and all
 * succeeded, so a second removal run is told apart from the first. The test caches the images of
 * one row, checks that each filtered media item and the thumbnail are on disk, then deletes the
 * rows one at a time and checks the folder survives the first removal and is gone after the
 * second.
 */
package de.gardevo.pxc.catalog.product_details.caching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.List;

import de.gardevo.pxc.catalog.AppHost;
import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.db.product.Product;
import de.gardevo.pxc.catalog.db.product.WishListProduct;
import de.gardevo.pxc.catalog.db.wish.WishList;
import de.gardevo.pxc.catalog.db.wish.WishListManager;
import de.gardevo.pxc.catalog.db.wish.WishListProductManager;
import de.gardevo.pxc.catalog.product_details.model.DetailedProduct;
import de.gardevo.pxc.catalog.product_details.model.ProductMedia;
import de.gardevo.pxc.catalog.requests.GetProductDetailsRequest;

/** CacheImagesWorker and RemoveCacheWorker, scheduled by ImageCacheHelper. */
public class ImageCacheWorkersTest extends AppTestCase {

	/**
	 * WorkManager's future throws checked exceptions, which are wrapped here so the method can be
	 * called inside the polling lambda.
	 */
	private static boolean finished(Class<?> worker, int runs) {
		try {
			List<WorkInfo> infos = WorkManager.getInstance(AppHost.app()).getWorkInfosByTag(worker.getName()).get();
			return infos.size() == runs && infos.stream().allMatch(info -> info.getState() == WorkInfo.State.SUCCEEDED);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void wishListProductImagesAreCachedInTheirOwnFolderAndRemovedWhenItLeavesEveryList() throws Exception {
		// the start-up load re-caches the images of every wish-list product once: let it pass first
		AppHost.awaitDataLoading();
		WishListManager lists = new WishListManager();
		lists.createWishList("Cabinet A");
		lists.createWishList("Cabinet B");
		List<WishList> both = lists.getWishLists();
		// The server's JSON for the product is stored as the rows' details, so the worker caches
		// the media that JSON lists.
		String details = new GetProductDetailsRequest("1020001").loadDataFromNetwork().source.toString();
		Product header = new Product(null, "1020001", "PCB header", "products/1020001?lang=en",
				"https://api.catalog.example/images/products/1020001-thumbnail.png", "PCB header", "PC-1-02", false);
		WishListProductManager products = new WishListProductManager();
		WishListProduct inA = products.addProductToWishList(header, details, 50, 50, both.get(0));
		// The same product in both lists makes the folder shared by two rows.
		WishListProduct inB = products.addProductToWishList(header, details, 50, 50, both.get(1));

		// Scheduling with one row runs CacheImagesWorker once; the polling waits for that run to
		// succeed.
		ImageCacheHelper.addImagesToCache(AppHost.app(), inA);
		assertTrue(AppHost.idleUntil(() -> finished(CacheImagesWorker.class, 1), 20000));
		File folder = new File(AppHost.app().getExternalCacheDir(), "catalog/product-1020001-images");
		// The filtered media list is the set the worker caches; the rest of the product's media
		// are not expected on disk.
		List<ProductMedia> media = DetailedProduct.fromJson(new JSONObject(details)).getMediaListFiltered();
		for (ProductMedia item : media) {
			assertTrue(item.getMediaUrl(), ImageCacheProvider.getDiskCache(AppHost.app(), "1020001").get(item.getMediaUrl()).exists());
		}
		assertTrue(ImageCacheProvider.getDiskCache(AppHost.app(), "1020001").get(header.getThumbnailUrl()).exists());
		// Each media item plus the thumbnail gives one file, e.g. four media files give five.
		assertEquals(media.size() + 1, folder.list().length);

		products.delete(inA);
		ImageCacheHelper.removeImagesFromCacheIfNotUsed(AppHost.app(), "1020001");
		assertTrue(AppHost.idleUntil(() -> finished(RemoveCacheWorker.class, 1), 5000));
		// The removal run succeeds but keeps the folder, since the row in list B still uses the
		// images.
		assertTrue("still in list B", folder.isDirectory());

		products.delete(inB);
		ImageCacheHelper.removeImagesFromCacheIfNotUsed(AppHost.app(), "1020001");
		assertTrue(AppHost.idleUntil(() -> finished(RemoveCacheWorker.class, 2), 5000));
		// With no row left, the second removal run deletes the product's folder.
		assertFalse(folder.exists());
	}
}
