// Stand-in for the in-app billing helper's Inventory: the purchases the store holds, by SKU.
package com.telsalor.app.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    void clear() {
        purchases.clear();
    }
}
