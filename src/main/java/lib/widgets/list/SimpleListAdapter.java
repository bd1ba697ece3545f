package lib.widgets.list;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over a plain list of items: subclasses make the rows; the items are added,
 * read and cleared here. Changing the items does not notify the list: the caller does.
 *
 * @param <T> the kind of item listed
 */
public abstract class SimpleListAdapter<T> extends BaseAdapter {

    private final List<T> items = new ArrayList<T>();

    public void add(T item) {
        items.add(item);
    }

    public void addAll(Collection<? extends T> newItems) {
        items.addAll(newItems);
    }

    public void clear() {
        items.clear();
    }

    /**
     * @return the adapter's own list: a change to it changes the rows.
     */
    public List<T> getItemList() {
        return items;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
