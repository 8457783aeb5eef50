package app.livechat.adapter;

/** A line shown in the chat list. */
public class ChatItem {
    public String nickname, content, replyTo, createDate;

    public ChatItem(String nickname, String content, String replyTo, String createDate) {
        this.nickname = nickname;
        this.content = content;
        this.replyTo = replyTo;
        this.createDate = createDate;
    }
}
