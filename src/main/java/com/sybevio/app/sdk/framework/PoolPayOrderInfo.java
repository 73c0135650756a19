/*
 * Order answer: queryId is required in the server reply, and productId is "" when the reply has
 * none.
 */
package com.sybevio.app.sdk.framework;

public class PoolPayOrderInfo {
    private String queryId;
    private String productId;

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
