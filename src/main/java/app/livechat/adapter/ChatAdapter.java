/*
 * Binds a list of ChatItem objects to rows inflated from item_chat, filling each row's single text
 * view from the item's nickname and content. The adapter holds the caller's list itself, so
 * whoever adds chat lines must also call this adapter's notify methods for them to show.
 */
package app.livechat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.com.velmedor.sdk.R;

/** Shows each chat line as "nickname: content". */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.Holder> {
    private final List<ChatItem> items;
    private final LayoutInflater inflater;

    public ChatAdapter(List<ChatItem> items, Context context) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            text = view.findViewById(R.id.text_chat);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ChatItem item = items.get(position);
        // Plain string concatenation, so a null nickname or content prints as the text "null", for
        // example "null: hi".
        holder.text.setText(item.nickname + ": " + item.content);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
