/*
 * Binds a list of Comment objects to rows inflated from item_comment, each filling three text
 * views from the comment's userName, body and date.
 */
package livechat.app.shop.core.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.com.velmedor.sdk.R;

/** Rows of the comment sheet: user, text and date. */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.Holder> {
    private final List<Comment> comments;
    private final LayoutInflater inflater;

    public CommentAdapter(List<Comment> comments, Context context) {
        // Keeps the caller's list, so new comments need a notify call on this adapter to appear.
        this.comments = comments;
        inflater = LayoutInflater.from(context);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView user, body, date;

        Holder(View view) {
            super(view);
            user = view.findViewById(R.id.text_comment_user);
            body = view.findViewById(R.id.text_comment_body);
            date = view.findViewById(R.id.text_comment_date);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout parameters are applied.
        return new Holder(inflater.inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Comment comment = comments.get(position);
        holder.user.setText(comment.userName);
        holder.body.setText(comment.body);
        // The date string is shown as stored, with no formatting.
        holder.date.setText(comment.date);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }
}
