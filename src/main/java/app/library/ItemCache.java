package app.library;

import app.model.MediaItem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Base class to be used for caching lists of items from the library;
 * contains methods for storing and retrieving items from the cache.
 * @param <T>   Item class.
 */
public class ItemCache<T extends MediaItem> {

    /**
     * Cache of items.
     */
    protected Hashtable<Long, T> itemsById = null;

    /**
     * Sorted array of IDs which define the order.
     */
    protected List<Long> orderedIds = null;

    /**
     * Semaphore for sequentially loading items.
     */
    protected Semaphore lock = null;

    /**
     * Number of items added to the cache since it was last cleared.
     */
    protected int count = 0;


    /**
     * Class constructor.
     */
    public ItemCache() {
        itemsById = new Hashtable<Long,T>();
        orderedIds = new ArrayList<Long>();
        lock = new Semaphore(1,false);
    }


    /**
     * Adds an item to the end of the cache.
     * @param item  {@link MediaItem} object.
     */
    public void add(T item) {
        // A repeated id replaces the stored item but is appended to orderedIds again, so it
        // appears twice in the order.
        long id = Long.parseLong(item.getId());
        itemsById.put(id, item);
        orderedIds.add(id);
        // While items arrive only through add and insertSorted, count equals orderedIds.size();
        // insertSorted uses count as its list bound.
        count++;
    }

    /**
     * Adds a collection of ordered items to the cache.
     * @param items list.
     */
    public void addAll(List<T> items) {
        for (T item : items) {
            add(item);
        }
    }


    /**
     * Dump the contents of the cache.
     */
    public void clear() {
        itemsById.clear();
        orderedIds.clear();
        count = 0;
    }


    /**
     * Fetches an individual item directly from the cache.
     * @param id    Long integer id.
     * @return      Requested {@link MediaItem} object.
     */
    public T getById(Long id) {
        // Unknown ids give null. A null id makes Hashtable throw NullPointerException.
        if (itemsById.containsKey(id)) {
            return itemsById.get(id);
        }
        return null;
    }

    /**
     * Resolves all cached IDs in their stored order.
     * @return      List of {@link MediaItem} objects, or null if interrupted.
     */
    public <U> List<U> getAll() {
        List<U> items = null;
        try {
            // If the wait is interrupted, nothing is resolved and getAll returns null rather than
            // an empty list, so callers must handle null.
            lock.acquire();
            items = resolveIds(orderedIds);
            lock.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Resolves the given IDs against this cache.
     * @param ids   List of long integers matching IDs in the cache.
     * @return      List of objects cast to type U.
     */
    public <U> List<U> resolveIds(List<Long> ids) {
        // Never null: null or empty ids give an empty list.
        List<U> items = new ArrayList<U>();

        if ( ids != null && ids.size() > 0 ) {
            List<Long> order = new ArrayList<Long>(ids);
            for (long id : order) {
                T item = getById(id);
                // Ids missing from the cache are skipped, so the result can be shorter than ids.
                if (item != null) {
                    // add directly to list since it's already in order.
                    items.add((U) item);
                }
            }
        }
        return items;
    }

    /**
     * Clears the cache and allocates memory for a known number of items.
     * @param cacheSize Number of expected entities.
     */
    public void resetWithCapacity(int cacheSize) {
        // The old collections are emptied before being replaced, so anyone still holding them sees
        // them empty.
        if (itemsById != null)  { itemsById.clear(); }
        if (orderedIds != null) { orderedIds.clear(); }

        // A negative cacheSize makes these constructors throw IllegalArgumentException; zero is
        // allowed.
        itemsById = new Hashtable<>(cacheSize);
        orderedIds = new ArrayList<>(cacheSize);

        count = 0;
    }

    /**
     * Checks if the cache contains any items.
     * @return  TRUE if cache contains no object.
     */
    public boolean isEmpty() {
        return (orderedIds == null || orderedIds.size() <= 0);
    }
}
