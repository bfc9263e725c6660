// Stand-in for the in-app billing helper's Purchase: the SKU of one purchase.
package com.telsalor.app.billing;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
