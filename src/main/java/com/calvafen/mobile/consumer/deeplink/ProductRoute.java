/*
 * Opens product detail for the id in a link's path. It uses createIntentForProductId when the
 * fragment is "save", and otherwise createIntentWithSource with null as its third argument.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;

public class ProductRoute extends DeepLinkRoute
{
	private final String fragment;
	private final String productId;

	public ProductRoute(Uri uri)
	{
		if (!hostOf(uri).equalsIgnoreCase("product"))
			throw new IllegalArgumentException("Resource type isn't product");
		this.fragment = fragmentOf(uri);
		this.productId = pathOf(uri);
		// pathOf returns null only for a null path; a path of "/" still gives "/" as the id.
		if (this.productId == null)
			throw new IllegalArgumentException("No product ID");
	}

	@Override
	public Intent createIntent(Context context)
	{
		return fragment.equalsIgnoreCase("save") ?
				       ProductDetailActivity.createIntentForProductId(context, productId) :
				       ProductDetailActivity.createIntentWithSource(context, productId, null);
	}

	public String getProductId()
	{
		return productId;
	}

	@Override
	protected String getRouteName()
	{
		// A path of "/42" with fragment save gives "product/42#save".
		return "product/" + productId + "#" + fragment;
	}
}
