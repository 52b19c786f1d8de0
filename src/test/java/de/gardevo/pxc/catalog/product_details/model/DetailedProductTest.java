/*
 * Tests that DetailedProduct.fromJson needs the three arrays in REQUIRED and how it filters them.
 * Each test builds a JSON fragment, wraps it through parse and checks the lists and commercial
 * data. The optional keys are tried missing, as strings, as numbers and as a JSON null.
 */
package de.gardevo.pxc.catalog.product_details.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import de.gardevo.pxc.catalog.AppTestCase;
import de.gardevo.pxc.catalog.R;

/** DetailedProduct.fromJson: the details JSON of the overview endpoint. */
public class DetailedProductTest extends AppTestCase {

	private static final String REQUIRED = "\"topFeatures\":[{\"value\":\"IP67\"},{\"value\":\"\"},{\"value\":\"null\"}],"
			+ "\"productImages\":[{\"url\":\"https://i.example/a.png\",\"assetType\":\"picture\",\"assetSubtype\":\"high_resolution\"},"
			+ "{\"url\":\"\",\"assetType\":\"drawing\",\"assetSubtype\":\"diagram\"},"
			+ "{\"url\":\"https://i.example/logo.png\",\"assetType\":\"logo\",\"assetSubtype\":\"logo\"},"
			+ "{\"url\":\"https://i.example/m.stp\",\"assetType\":\"3d_model\",\"assetSubtype\":\"step\"},"
			+ "{\"assetType\":\"photo\",\"assetSubtype\":\"additional_photo\"}],"
			+ "\"logos\":[{\"assetUrl\":\"https://i.example/ce.png\",\"asset\":\"CE\"},{\"assetUrl\":\"\",\"asset\":\"UL\"}]";

	/**
	 * The fields are written as a fragment without braces, so a test can append more fields after
	 * REQUIRED with a comma.
	 */
	private static DetailedProduct parse(String json) throws JSONException {
		return DetailedProduct.fromJson(new JSONObject("{" + json + "}"));
	}

	@Test
	public void eachRequiredArrayIsNeeded() {
		for (String key : new String[]{"topFeatures", "productImages", "logos"}) {
			// The lazy pattern stops at the first ] that is followed by a comma or the end,
			// because none of the arrays holds a nested ]. For "logos", the last key, it matches
			// up to the end and leaves productImages' trailing comma, which the second replaceAll
			// strips.
			String without = REQUIRED.replaceAll("\"" + key + "\":\\[.*?\\](,|$)", "").replaceAll(",$", "");
			try {
				parse(without);
				// Reached only when parse returns, so a missing key that is silently accepted
				// fails the test.
				fail("parsed without " + key);
			} catch (JSONException expected) {
				// the screen shows the parse alert
			}
		}
	}

	@Test
	public void withOnlyTheRequiredArraysTheOptionalPartsAreEmptyAndTheUnitsOne() throws JSONException {
		DetailedProduct product = parse(REQUIRED);
		// The empty value and the literal string "null" are both dropped from the advantages.
		assertEquals(List.of("IP67"), product.getAdvantagesList());
		// shown media: a URL, not a logo, not a 3D model
		assertEquals(1, product.getMediaListFiltered().size());
		assertEquals("https://i.example/a.png", product.getMediaListFiltered().get(0).getMediaUrl());
		// The UL logo has an empty assetUrl and is dropped, so only CE is left.
		assertEquals(1, product.getLogoListFiltered().size());
		assertEquals("CE", product.getLogoListFiltered().get(0).asset);
		assertTrue(product.getTechDataGroupList().isEmpty());
		assertTrue(product.getApprovalList().isEmpty());
		// With no packagingUnit key the unit is 1.
		assertEquals(1, product.getPackagingUnitInt());
		List<CommercialData> commercial = product.getCommercialDataList();
		// Only packaging unit and minimum order appear, so the absent weight and GTIN add no rows.
		assertEquals(2, commercial.size());
		assertEquals(R.string.detailed_search_item_data_packagingUnit, commercial.get(0).stringId);
		assertEquals("1", commercial.get(0).value);
		assertEquals(R.string.detailed_search_item_data_minimumOrderQuantity, commercial.get(1).stringId);
	}

	@Test
	public void optionalFieldsAreReadAsStringsOrNumbers() throws JSONException {
		DetailedProduct product = parse(REQUIRED + ",\"packagingUnit\":\"12 pcs\",\"minimumOrderQuantity\":0,"
				+ "\"netWeightPerPiece\":4.5,\"gtin\":\"4055100000001\",\"countryOfOrigin\":null,"
				+ "\"technicalDataGroups\":[{\"label\":\"<b>General</b>\",\"values\":[{\"label\":\"Pitch\",\"langSpecificKey\":\"TD_PITCH\",\"techValue\":\"5.08 mm\"}]}],"
				+ "\"approvals\":[{\"sortNo\":2,\"name\":\"VDE\"},{\"sortNo\":1,\"name\":\"cULus\"}]");
		// "12 pcs" yields 12 from its leading number, and the commercial row shows "12" rather
		// than the raw string.
		assertEquals(12, product.getPackagingUnitInt());
		// unit, net weight, minimum order (0 counts as 1), GTIN; a JSON null is left out
		assertEquals(List.of("12", "4.5", "1", "4055100000001"),
				product.getCommercialDataList().stream().map(data -> data.value).collect(Collectors.toList()));
		TechDataGroup group = product.getTechDataGroupList().get(0);
		assertEquals("<b>General</b>", group.label);
		assertEquals("5.08 mm", group.itemList.get(0).techValue);
		// VDE has sortNo 2 but comes first, so the list is not sorted ascending by sortNo.
		assertEquals("VDE", product.getApprovalList().get(0).name);
	}
}
