package app.livechat.adapter;

/** A stored chat line; time is its place in the video in milliseconds. */
public class ChatMessage {
    public String id, nickname, content, createDate, username, time, replyTo, type;

    public ChatMessage(String id, String nickname, String content, String createDate, String username,
                       String time, String replyTo, String type) {
        this.id = id;
        this.nickname = nickname;
        this.content = content;
        this.createDate = createDate;
        this.username = username;
        this.time = time;
        this.replyTo = replyTo;
        this.type = type;
    }
}
