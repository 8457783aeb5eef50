/*
 * Holds one comment's id, text, date and author as strings stored as given.
 */
package livechat.app.shop.core.list;

/** A comment under a video. */
public class Comment {
    public String id, body, date, userId, userName;

    public Comment(String id, String body, String date, String userId, String userName) {
        this.id = id;
        this.body = body;
        this.date = date;
        this.userId = userId;
        this.userName = userName;
    }
}
