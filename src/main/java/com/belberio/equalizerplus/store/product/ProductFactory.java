/*
 * Builds the list of store products from ApplicationConfig ids and prices, picking the free or
 * premium catalog by the premium flag. Both catalogs start with a featured pack product that
 * carries discount price entries, followed by single-feature products. The dual-screen product is
 * added only when the device supports the Wi-Fi display feature. The free catalog uses its own
 * pack price and six discount tiers, while the premium one reuses the default price with two
 * tiers. Each call creates new Product objects, and list order is the order callers receive.
 */
package com.belberio.equalizerplus.store.product;

import android.content.Context;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.utils.WiFiDisplayHelper;

import java.util.ArrayList;
import java.util.List;

public class ProductFactory {

	public static List<Product> generate(Context context) {

		if (!ApplicationConfig.isPremiumApp) {
			return generateFree(context);
		} else {
			return generatePro(context);
		}
	}

	private static List<Product> generateFree(Context context) {

		// Holds five products, or six when the dual-screen product is available, which matches the
		// initial capacity.
		List<Product> products = new ArrayList<Product>(6);

		// The pack is the only featured product, and it uses packPrice rather than defaultPrice.
		Product packProduct = new Product(ApplicationConfig.idProductFullPack,
				ApplicationConfig.packPrice,
				context.getString(R.string.product_pack),
				context.getString(R.string.product_pack_description),
				R.drawable.store_product_pack, true);
		// Each tier has its own store id so it can be priced and bought on its own; the third
		// argument matches the tier in the id name, such as 30 for idProductFullPack30Discount.
		packProduct.addDiscount(new ProductPrice(
				ApplicationConfig.idProductFullPack30Discount,
				ApplicationConfig.packPriceDiscount30, 30));
		packProduct.addDiscount(new ProductPrice(
				ApplicationConfig.idProductFullPack40Discount,
				ApplicationConfig.packPriceDiscount40, 40));
		packProduct.addDiscount(new ProductPrice(
				ApplicationConfig.idProductFullPack50Discount,
				ApplicationConfig.packPriceDiscount50, 50));
		packProduct.addDiscount(new ProductPrice(
				ApplicationConfig.idProductFullPack60Discount,
				ApplicationConfig.packPriceDiscount60, 60));
		packProduct.addDiscount(new ProductPrice(
				ApplicationConfig.idProductFullPack80Discount,
				ApplicationConfig.packPriceDiscount80, 80));
		packProduct.addDiscount(new ProductPrice(
				ApplicationConfig.idProductFullPack90Discount,
				ApplicationConfig.packPriceDiscount90, 90));

		products.add(packProduct);

		products.add(new Product(ApplicationConfig.idProductFade,
				ApplicationConfig.defaultPrice,
				context.getString(R.string.product_fade),
				context.getString(R.string.product_fade_description),
				R.drawable.store_product_fade));

		products.add(new Product(ApplicationConfig.idProductBassBooster,
				ApplicationConfig.defaultPrice,
				context.getString(R.string.product_bassboost),
				context.getString(R.string.product_bassboost_description),
				R.drawable.store_product_bassboost));

		products.add(new Product(ApplicationConfig.idProductPresetSaver,
				ApplicationConfig.defaultPrice,
				context.getString(R.string.product_presetsaver),
				context.getString(R.string.product_presetsaver_description),
				R.drawable.store_product_presetsaver));

		// This is skipped on devices without the Wi-Fi display feature, so the visualizer's
		// position in the list moves by one from device to device.
		if (WiFiDisplayHelper.isWiFiDisplayFeatureAvailable(context))
			products.add(new Product(ApplicationConfig.idProductDualscreen,
					ApplicationConfig.defaultPrice,
					context.getString(R.string.product_dualscreen),
					context.getString(R.string.product_dualscreen_description),
					R.drawable.store_product_dualscreen));

		products.add(new Product(ApplicationConfig.idProductVisualizer,
				ApplicationConfig.defaultPrice,
				context.getString(R.string.product_visualizer),
				context.getString(R.string.product_visualizer_description),
				R.drawable.store_product_visualizer));

		return products;
	}

	private static List<Product> generatePro(Context context) {

		// A capacity of 5 covers the list without the dual-screen product; with it the list grows
		// to six.
		List<Product> products = new ArrayList<Product>(5);

		// Unlike the free catalog, the pack here starts at defaultPrice and has only the 30 and 70
		// tiers.
		Product packProduct = new Product(ApplicationConfig.idProductFullPack,
				ApplicationConfig.defaultPrice,
				context.getString(R.string.product_pack),
				context.getString(R.string.product_pack_description),
				R.drawable.store_product_pack, true);
		packProduct.addDiscount(new ProductPrice(
				ApplicationConfig.idProductFullPack30Discount,
				ApplicationConfig.defaultPriceDiscount30, 30));
		packProduct.addDiscount(new ProductPrice(
				ApplicationConfig.idProductFullPack70Discount,
				ApplicationConfig.defaultPriceDiscount70, 70));

		products.add(packProduct);

		// In this catalog the visualizer comes second, right after the pack, instead of last.
		Product vizualizerProduct = new Product(
				ApplicationConfig.idProductVisualizer,
				ApplicationConfig.defaultPrice,
				context.getString(R.string.product_visualizer),
				context.getString(R.string.product_visualizer_description),
				R.drawable.store_product_vizualizer_featured_pro);
		products.add(vizualizerProduct);

		products.add(new Product(ApplicationConfig.idProductFade,
				ApplicationConfig.defaultPrice,
				context.getString(R.string.product_fade),
				context.getString(R.string.product_fade_description),
				R.drawable.store_product_fade_pro));

		products.add(new Product(ApplicationConfig.idProductBassBooster,
				ApplicationConfig.defaultPrice,
				context.getString(R.string.product_bassboost),
				context.getString(R.string.product_bassboost_description),
				R.drawable.store_product_bassboost_pro));

		products.add(new Product(ApplicationConfig.idProductPresetSaver,
				ApplicationConfig.defaultPrice,
				context.getString(R.string.product_presetsaver),
				context.getString(R.string.product_presetsaver_description),
				R.drawable.store_product_presetsaver_pro));

		// As in the free catalog, this product is added last and only on supported devices.
		if (WiFiDisplayHelper.isWiFiDisplayFeatureAvailable(context))
			products.add(new Product(ApplicationConfig.idProductDualscreen,
					ApplicationConfig.defaultPrice,
					context.getString(R.string.product_dualscreen),
					context.getString(R.string.product_dualscreen_description),
					R.drawable.store_product_dualscreen_pro));

		return products;
	}
}
