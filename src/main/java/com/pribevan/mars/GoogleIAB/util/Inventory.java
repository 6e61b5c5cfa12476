/*
 * Holds one inventory query's results: product details keyed by sku, where a later entry for the
 * same sku replaces the earlier one, and purchases in the order they were added. Only this package
 * can fill it, and getAllPurchases hands out a copy.
 */
package com.pribevan.mars.GoogleIAB.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: the products' details and the purchases not consumed yet.
 */
public class Inventory
{
	private final Map<String, SkuDetails> _details = new HashMap<String, SkuDetails>();
	private final List<Purchase> _purchases = new ArrayList<Purchase>();

	void AddSkuDetails(SkuDetails details)
	{
		_details.put(details.getSku(), details);
	}

	void AddPurchase(Purchase purchase)
	{
		_purchases.add(purchase);
	}

	public boolean hasDetails(String sku)
	{
		return _details.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku)
	{
		return _details.get(sku);
	}

	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<Purchase>(_purchases);
	}
}
