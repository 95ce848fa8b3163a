/*
 * Lists topic messages, one row per message showing author, date and body. The backing list is
 * kept from the constructor, and refreshAdapter clears and refills it in place.
 */
package za.co.cysato.gt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.entity.TopicMessage;

public class TopicConversationAdapter extends BaseAdapter {
    private static final String TAG = TopicConversationAdapter.class.getSimpleName();
    private List<TopicMessage> _items;
    private LayoutInflater inflater;

    public TopicConversationAdapter(List<TopicMessage> items, Context context) {
        _items = items;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
     return _items.size();
    }

    public Object getItem(int aPosition) {
        return _items != null ? _items.get(aPosition) : null;
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int anId) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. The three text views are looked up again on every
        // bind, since no holder caches them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.topicmessagelistitem, null);
        }

        ((TextView)convertView.findViewById(R.id.userText)).setText("Post by "+_items.get(position).getUser());
        ((TextView)convertView.findViewById(R.id.dateText)).setText(_items.get(position).getDateTime());
        ((TextView)convertView.findViewById(R.id.messageText)).setText(_items.get(position).getMessage());

        return convertView;
    }

    /**
     * The list given to the constructor is the one cleared and refilled, so passing that same list
     * here would leave the adapter empty.
     */
    public synchronized void refreshAdapter(List<TopicMessage> items) {
        _items.clear();
        _items.addAll(items);
        this.notifyDataSetChanged();
    }
}
