/*
 * Binds each tweet's text into a row inflated from item_tweet, and reports taps on the row's two
 * buttons to actionListener as an action type plus the row's adapter position. The list is kept by
 * reference, so items the owner appends to it are counted by getItemCount.
 */
package core.api;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavia.R;
import com.ixtavia.Tweet;

import java.util.List;

/** The timeline's rows: a tweet's text, Retweet (action type 2) and Like (3). */
public class TweetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ActionListener {
        void onAction(int actionType, int pos);
    }

    public ActionListener actionListener;
    private final List<Tweet> tweets;

    public TweetAdapter(List<Tweet> tweets) {
        this.tweets = tweets;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tweet, parent, false);
        // This is an anonymous subclass because RecyclerView.ViewHolder is abstract.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        // Listeners are attached once per holder, and the position is read at tap time, so a
        // recycled holder reports the row it now shows; that position can be NO_POSITION (-1)
        // while an update is pending.
        holder.itemView.findViewById(R.id.btn_retweet).setOnClickListener(
                v -> actionListener.onAction(2, holder.getBindingAdapterPosition()));
        holder.itemView.findViewById(R.id.btn_like).setOnClickListener(
                v -> actionListener.onAction(3, holder.getBindingAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.tv_text)).setText(tweets.get(position).getText());
    }

    @Override
    public int getItemCount() {
        return tweets.size();
    }
}
