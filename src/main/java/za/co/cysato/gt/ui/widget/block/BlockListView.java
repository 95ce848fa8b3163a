package za.co.cysato.gt.ui.widget.block;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.ScrollView;

import za.co.cysato.gt.ui.adapter.BlockViewAdapter;

/**
 * Scrolling container holding a single BlockView; setAdapter replaces it with a new one each time
 * it is called.
 */
public class BlockListView extends ScrollView {
    private Context _context;
    private DataSetObserver _observer;

    public BlockListView(Context context, AttributeSet as){
        super(context, as);
        _context = context;
    }

    public void setAdapter(BlockViewAdapter adapter){
        BlockView block = new BlockView(_context, adapter);
        // Stores a fresh observer from the block, not the one the block registered with the
        // adapter.
        _observer = block.getDataSetObserver();
        removeAllViews();
        addView(block);
    }

    public DataSetObserver getDataSetObserver(){
        return _observer;
    }

}
