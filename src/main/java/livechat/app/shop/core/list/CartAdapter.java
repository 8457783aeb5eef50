/*
 * Binds the product sheet's CartItem list to two row kinds chosen per position: product rows from
 * item_cart and a plain row from item_powered. Product rows show prices formatted by AppLog with
 * the old price struck through, the review text and a Glide-loaded image. Their add-to-cart text
 * hands the tapped row to the ProductSheetFragment returned by getInstance.
 */
package livechat.app.shop.core.list;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import app.livechat.model.CartItem;
import app.livechat.ui.ProductSheetFragment;
import app.livechat.util.AppLog;
import tw.com.velmedor.sdk.DrawableIds;
import tw.com.velmedor.sdk.R;

/**
 * Rows of the product sheet. The trailing entry whose userId is "powered" is shown as a
 * "powered by" line, not as a product.
 */
public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int PRODUCT = 0, POWERED = 1;
    /**
     * The caller's list itself; changes to it need the matching notify call before the rows show
     * them.
     */
    private final List<CartItem> items;
    private final Context context;

    public CartAdapter(List<CartItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, price, prePrice, rating, addToCart;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.image_item);
            title = view.findViewById(R.id.text_item_title);
            price = view.findViewById(R.id.text_item_price);
            prePrice = view.findViewById(R.id.text_item_preprice);
            rating = view.findViewById(R.id.text_item_rating);
            addToCart = view.findViewById(R.id.text_add_cart);
        }
    }

    /** Redraws the row at this position. */
    public void setQuantity(int position) {
        // Only rebinds the row from the list, so the item must already hold its new quantity when
        // this is called.
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        return "powered".equals(items.get(position).userId) ? POWERED : PRODUCT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == POWERED) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the powered view;
            // onBindViewHolder skips it because it is not a Holder.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_powered, parent, false)) { };
        }
        return new Holder(inflater.inflate(R.layout.item_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof Holder)) return;
        Holder holder = (Holder) viewHolder;
        CartItem item = items.get(position);
        holder.title.setText(item.title);
        // For example, symbol "$" and price "1290" show "$1,290"; with the default empty symbol
        // the row reads "1,290".
        holder.price.setText(item.currencySymbol + AppLog.formatPrice(item.price));
        holder.prePrice.setText(item.currencySymbol + AppLog.formatPrice(item.prePrice));
        // OR-ing keeps the view's other paint flags, and setting it on every bind keeps recycled
        // rows struck through.
        holder.prePrice.setPaintFlags(holder.prePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.rating.setText("★ " + item.evaluates + " (" + item.evaluatesNumber + ")");
        Glide.with(context).load(item.imageUrl)
                .apply(new RequestOptions().error(DrawableIds.background)).into(holder.image);
        holder.addToCart.setOnClickListener(v -> {
            // The position is read at tap time, not captured from this bind, because rows may have
            // moved since.
            int at = holder.getAdapterPosition();
            ProductSheetFragment sheet = ProductSheetFragment.getInstance();
            sheet.addToCart(at, holder.image);
            // Runs after addToCart and passes the item's quantity, which CartItem starts at one.
            sheet.onItemRemoved(items.get(at).quantity);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
