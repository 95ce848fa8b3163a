/*
 * Lists forum topics by name and description, one row each, over a list refreshed in place.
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
import za.co.cysato.gt.ui.entity.Topic;

public class TopicOverviewAdapter extends BaseAdapter {
    private static final String TAG = TopicOverviewAdapter.class.getSimpleName();
    private List<Topic> _items;
    private LayoutInflater inflater;

    public TopicOverviewAdapter(List<Topic> items, Context context) {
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
     * The row id is the topic's own id, so an item-click callback that receives the id gets the
     * topic id.
     */
    public long getItemId(int position) {
        return _items.get(position).getTopicId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their view, and only the two text fields are rewritten.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.topicoverviewlistitem, null);
        }

        ((TextView)convertView.findViewById(R.id.titleText)).setText(_items.get(position).getTopicName());
        ((TextView)convertView.findViewById(R.id.descriptionText)).setText(_items.get(position).getTopicDescription());

        return convertView;
    }

    /**
     * Clears and refills the list given to the constructor, then notifies the list to rebind. The
     * argument must be a different list from that one.
     */
    public synchronized void refreshAdapter(List<Topic> items) {
        _items.clear();
        _items.addAll(items);
        this.notifyDataSetChanged();
    }
}
