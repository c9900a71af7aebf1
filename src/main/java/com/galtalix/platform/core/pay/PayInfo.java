/*
 * Carries one purchase between the game, a pay connection and PayManager. The game sets productId
 * and gameOrderNO, and PayManager copies all three fields into the order it posts.
 */
package com.galtalix.platform.core.pay;

public class PayInfo {
    private String productId;
    private String gameOrderNO;
    private String sdkOrderNO;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getGameOrderNO() {
        return gameOrderNO;
    }

    public void setGameOrderNO(String gameOrderNO) {
        this.gameOrderNO = gameOrderNO;
    }

    public String getSdkOrderNO() {
        return sdkOrderNO;
    }

    public void setSdkOrderNO(String sdkOrderNO) {
        this.sdkOrderNO = sdkOrderNO;
    }
}
