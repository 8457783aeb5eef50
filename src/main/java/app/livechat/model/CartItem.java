/*
 * Holds one product as public strings set by the constructor; review counts, store item id,
 * scores, currency symbol and quantity start with defaults and are set later.
 */
package app.livechat.model;

/** A product of the video: a row of the product sheet and a timed popup of a recorded video. */
public class CartItem {
    public String userId, itemId, startTime, endTime, push, title, price, prePrice, imageUrl;
    /**
     * Both start as "0", so a product sheet row bound before setEvaluates reads "★ 0 (0)".
     */
    public String evaluates = "0", evaluatesNumber = "0";
    public String storeItemId = "";
    public String scores = "";
    public String currencySymbol = "";
    /**
     * Starts at one; the product sheet passes this value on when a row's add-to-cart text is
     * tapped.
     */
    public int quantity = 1;

    public CartItem(String userId, String itemId, String startTime, String endTime, String push,
                    String title, String price, String prePrice, String imageUrl) {
        this.userId = userId;
        this.itemId = itemId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.push = push;
        this.title = title;
        this.price = price;
        this.prePrice = prePrice;
        this.imageUrl = imageUrl;
    }

    public void setEvaluates(String evaluates, String evaluatesNumber) {
        this.evaluates = evaluates;
        this.evaluatesNumber = evaluatesNumber;
    }
}
