/*
 * Turns a list of items into clickable Block views, leaving out bus items, and colors each block
 * by when it starts compared with the current moment: already started, later today, or on a later
 * day. The start comes from joining an item's date and from-time and parsing them with one shared
 * formatter. Each bound view carries its Item as its tag, and both kinds of click go to the
 * listener given at construction, which can read that tag back.
 */
package za.co.cysato.gt.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.entity.Item;
import za.co.cysato.gt.ui.widget.block.Block;

public class BlockViewAdapter extends BaseAdapter {

    private static final String TAG = BlockViewAdapter.class.getSimpleName();
    /**
     * The list passed to the constructor, not a copy; bus items are removed from it in place, so
     * the caller's list shrinks as well.
     */
    private List<Item> _items;
    private Context _context;
    private BlockClickListener _listener;
    private SimpleDateFormat _sdf;

    public BlockViewAdapter(List<Item> items, Context context, BlockClickListener listener) {
        _items = items;
        _context = context;
        _listener = listener;
        // Iterator.remove is used because removing through the list inside a for-each loop would
        // throw ConcurrentModificationException.
        Iterator<Item> iterator = _items.iterator();
        while (iterator.hasNext()) {
            if(iterator.next().getItemType() == Item.ItemType.BUS) iterator.remove();
        }
        // Locale.ENGLISH keeps parsing independent of the device locale; the pattern expects a
        // yyyy/MM/dd date part, a space, and a 24-hour HH:mm time.
        _sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public Object getItem(int position) {
        return _items != null ? _items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = new Block(_context);
        }

        Item listItem = _items.get(position);

        // itemDate takes the parsed start while now stays at call time; both use the default time
        // zone for the same-day check below.
        Calendar itemDate = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        itemDate.setTime(getDate(listItem));

        // Strictly after, so a start equal to the current millisecond is not yet passed. For
        // example, at 10:00 a start of 09:30 today is PASSED, 14:00 today is NEAR, and any time on
        // a later day is GOOD.
        if (now.after(itemDate)) { // block in past
            convertView.setBackgroundResource(R.drawable.list_item_heat_passed);
            ((Block) convertView).setState(Block.State.PASSED);
            ((Block) convertView).setText(listItem.getName());
        } else if (itemDate.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) && itemDate.get(Calendar.MONTH) == now.get(Calendar.MONTH) && itemDate.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            // later today
            convertView.setBackgroundResource(R.drawable.list_item_heat_mild);
            ((Block) convertView).setState(Block.State.NEAR);
            ((Block) convertView).setText(listItem.getName());
        } else { // all go for future blocks
            convertView.setBackgroundResource(R.drawable.list_item_heat_good);
            ((Block) convertView).setState(Block.State.GOOD);
            ((Block) convertView).setText(listItem.getName());
        }

        ((Block) convertView).setText(listItem.getName());
        ((Block) convertView).setTextSize(20);

        // The Item tag is how the click listener learns which item was tapped, since getItemId
        // returns 0 for every row.
        convertView.setTag(listItem);
        // New listener objects are made on every bind and replace any left on a recycled view.
        convertView.setOnClickListener(getOnClickListener());
        convertView.setOnLongClickListener(getOnLongClickListener());

        return convertView;
    }

    private Date getDate(Item item) {

        // Falls back to the current time when parsing fails. That moment is taken after now in
        // getView, so such an item normally lands in the later-today branch.
        Date returnDate = new Date();

        try {
            // A null date or from-time is joined as the text "null", which fails inside the try
            // and is logged rather than thrown.
            returnDate = _sdf.parse(item.getDate() + " " + item.getFromData1());
        } catch (Exception e) {
            Log.e(TAG, "ERROR", e);
        }

        return returnDate;
    }

    private View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _listener.onBlockClick(v);
            }
        };
    }

    private View.OnLongClickListener getOnLongClickListener() {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                _listener.onBlockLongClick(v);
                // Returning true consumes the long press, so no ordinary click is also delivered
                // for it.
                return true;
            }
        };
    }

    /**
     * Clears and refills the same list instance held since construction, leaving out bus items as
     * the constructor does.
     */
    public synchronized void refreshAdapter(List<Item> items) {
        // The argument must not be the adapter's own list, because this clear would empty it
        // before the loop reads it.
        _items.clear();
        for (Item item : items) {
            if(item.getItemType() != Item.ItemType.BUS) _items.add(item);
        }
        notifyDataSetChanged();
    }

    public interface BlockClickListener {
        void onBlockClick(View v);

        void onBlockLongClick(View v);
    }
}
