/*
 * Holds one video's description as nineteen public strings, with no parsing or checks.
 */
package app.livechat.model;

/** A video as the vidShopItems call describes it. */
public class VideoInfo {
    /**
     * Values that look numeric, such as views, totalLength and startTime, stay text here, so
     * callers must parse them and cope with text that is not a number.
     */
    public String vidId, title, userId, thumbnail, status, views, type, plugin, location, description,
            profileNickname, username, release, totalLength, startTime, storeName, storeThumbImg, storeId, straight;

    /**
     * All arguments are positional strings in field order, so swapping two of them still compiles
     * and only shows up as wrong data on screen.
     */
    public VideoInfo(String vidId, String title, String userId, String thumbnail, String status, String views,
                     String type, String plugin, String location, String description, String profileNickname,
                     String username, String release, String totalLength, String startTime, String storeName,
                     String storeThumbImg, String storeId, String straight) {
        this.vidId = vidId;
        this.title = title;
        this.userId = userId;
        this.thumbnail = thumbnail;
        this.status = status;
        this.views = views;
        this.type = type;
        this.plugin = plugin;
        this.location = location;
        this.description = description;
        this.profileNickname = profileNickname;
        this.username = username;
        this.release = release;
        this.totalLength = totalLength;
        this.startTime = startTime;
        this.storeName = storeName;
        this.storeThumbImg = storeThumbImg;
        this.storeId = storeId;
        this.straight = straight;
    }
}
