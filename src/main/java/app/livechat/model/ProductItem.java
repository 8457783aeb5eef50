/*
 * Carries one listed product as public strings, stored exactly as passed.
 */
package app.livechat.model;

/** A product as the viditem call lists it. */
public class ProductItem {
    public String itemId, storeId, title, imageUrl, prePrice, price, startTime, endTime, push;

    /**
     * The argument order differs from CartItem's: storeId follows itemId, and title, imageUrl and
     * prePrice all come before price.
     */
    public ProductItem(String itemId, String storeId, String title, String imageUrl, String prePrice,
                       String price, String startTime, String endTime, String push) {
        this.itemId = itemId;
        this.storeId = storeId;
        this.title = title;
        this.imageUrl = imageUrl;
        this.prePrice = prePrice;
        this.price = price;
        this.startTime = startTime;
        this.endTime = endTime;
        this.push = push;
    }
}
