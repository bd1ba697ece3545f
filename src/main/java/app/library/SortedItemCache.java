package app.library;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.model.MediaItem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Item cache which insert items in a sorted position, and implements options for
 * matching items in this cache with a Cursor on load.
 * @param <T>   Item class.
 */
public class SortedItemCache<T extends MediaItem> extends ItemCache<T> {


   /**
    * Query IDs and return the cached items in the order of the result set.
    * @param context       Parent or application context.
    * @param uri           Base item URI to be extended.
    * @param projection    String to extend the search.
    * @param selection     Optional selection statement.
    * @param selectionArgs Array of search terms to include.
    * @param sortOrder     Column by which the list should be indexed.
    */
   public <U> List<U> queryItems(final Context context, final Uri uri, String[] projection,
                                 String selection, String[] selectionArgs, String sortOrder) {

      Cursor cursor = LibraryUtils.queryCursor(context, uri, projection,
                                               selection, selectionArgs, sortOrder);
      List<U> itemList = new ArrayList<U>();

      if (cursor != null) {
         fillFromCursor(itemList, cursor);
      }
      return itemList;
   }


   /**
    * Insert an item into the cache at its sorted position.
    * @param item     {@link MediaItem} instance.
    * @param position Position to start searching from.
    * @return         Position in list for the inserted item.
    */
   public int insertSorted(T item, int position) {
      // Scans forward only, starting at position, and never compares items before it. The result
      // is ordered only when items arrive already in precedes order. While count > 0, position
      // must be below count or get throws.
      if (count > 0) {
         Long id = orderedIds.get(position);
         T other = itemsById.get(id);
         // The scan stops at an equal item (precedes false), so the new item lands before existing
         // equal ones. Example: order [A, C], insert B from 0: A precedes B, C does not, so B goes
         // in at 1.
         while (other != null && other.precedes(item)) {
            position++;
            if (position < count) {
               id = orderedIds.get(position);
               other = itemsById.get(id);
            }
            else {
               other = null;
            }
         }
      }
      long id = Long.parseLong(item.getId());
      itemsById.put(id, item);
      orderedIds.add(position, id);
      count++;
      return position;
   }

   /**
    * Insert an item in a list sorted by its index property.
    * @param item    Item to be inserted.
    * @param list    Sorted list receiving the item.
    * @param lastPos Position to start searching from.
    * @return        The index position for this item.
    */
   public <U> int insertIntoList(T item, List<U> list, int lastPos) {
      MediaItem fetched = null;

      // For an empty list lastPos is used unchanged and must be 0 for the add to succeed.
      if (list.size() > 0) {
         // check the last inserted position
         int position = lastPos;
         try {
            // Elements of list must be MediaItem; a failed cast is printed and the scan continues.
            fetched = (MediaItem) list.get(position);
         }
         catch (Exception e){ e.printStackTrace(); }
         while (fetched != null && fetched.precedes(item)) {
            position++;
            if (position < list.size()) {
               try {
                  fetched = (MediaItem) list.get(position);
               }
               catch (Exception e){ e.printStackTrace(); }
            }
            else {
               fetched = null;
            }
         }
         lastPos = position;
      }
      try {
         list.add(lastPos, (U) item);
      }
      catch (Exception e) { e.printStackTrace(); }

      return lastPos;
   }

   public void loadFromCursor(Class<T> sample, Cursor cursor,
                              Hashtable<Long,Integer> position, boolean external) {
      int insertPosition = 0;
      // Starts from the first row whatever the cursor's current position.
      if (!cursor.moveToFirst()) {
         cursor = null;
      }
      try {
         // lock the cache during iteration
         lock.acquire();
         while (cursor != null) {
            try {
               // sample needs an accessible no-argument constructor; rows whose item cannot be
               // created are skipped.
               T item = sample.newInstance();
               item.readFromCursor(cursor, external);

               // if a reference table is not given, add all tracks to library,
               // otherwise only add tracks with a set index property
               if (position == null || position.containsKey(Long.parseLong(item.getId())) == true) {
                  // if a position has been set use index, otherwise just indicate that this should be added.
                  int index = -1;
                  boolean exclude = false;
                  if (position != null) {
                     // set indexed order
                     index = position.get(Long.parseLong(item.getId()));
                     // An index of 0 in the table excludes the item, and its entry is left in the
                     // table.
                     if (index == 0) { // i.e. (int) false => 0
                        exclude = true;
                     }
                  }
                  if (exclude == false) {
                     item.setIndex(index);
                     // insert sorted and keep the position for the next insertion
                     insertPosition = insertSorted(item, insertPosition);

                     if (position != null) {
                        // Removing matched ids leaves only unmatched ones in the caller's table,
                        // and a repeated id later in the cursor fails the containsKey check and is
                        // skipped.
                        position.remove(Long.parseLong(item.getId()));
                     }
                  }
               }
            }
            catch (InstantiationException e) { e.printStackTrace(); }
            catch (IllegalAccessException e) { e.printStackTrace(); }

            if (!cursor.moveToNext()) {
               cursor.close();
               cursor = null;
            }
         }
         lock.release();
      }
      catch (InterruptedException e ) { e.printStackTrace(); }
   }

   /**
    * Insert objects from this cache into a corresponding list of results of
    * a query from {@link LibraryUtils}, using the _ID column as a reference.
    * NOTE: this object must be sorted before the function is iterated.
    * @param items  A List of types U which want to be probing for items and copying them.
    * @param cursor Cursor containing the orders of those results.
    */
   public <U> void fillFromCursor( List<U> items, Cursor cursor ) {
      // The cursor must already sit on a row; this method closes it when done. Ids not in the
      // cache are skipped.
      int pos = 0;
      long id = 0L;
      T item  = null;
      while (cursor != null) {
         id = cursor.getLong(0);
         item = this.getById(id);
         if (item != null) {
            pos = this.insertIntoList(item, items, pos);
         }
         if (!cursor.moveToNext()) {
            cursor.close();
            cursor = null;
         }
      }
   }


   /**
    * Re-initializes the cache by running a select query.
    * @param context    Application or class {@link Context}.
    * @param sample     Media item to conserve type for sorting.
    * @param uri        Root URI for media query.
    * @param projection Select statement.
    */
   public void reloadFromQuery(final Context context, Class<T> sample,
                               Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder,
                               Hashtable<Long,Integer> positions) {

      Cursor cursor = LibraryUtils.queryCursor(context, uri, projection,
              selection, selectionArgs, sortOrder);

      // Capacity follows the row count; a failed query gives 0 and still empties the cache.
      int clen = 0;
      if (cursor != null) {
         clen = cursor.getCount();
      }
      // clear/reset all content
      resetWithCapacity(clen);

      if (cursor != null) {
         // transfer each cursor element to the cache
         loadFromCursor(sample, cursor, positions, true);
      }
   }

   /**
    * Probe for and remove an item by ID.
    * @param id ID of the item to be removed.
    */
   public void removeById(Long id) {
      if (orderedIds.contains(id)) {
         // id is a Long, so this calls remove(Object) and deletes the first matching value, not
         // the element at an index.
         orderedIds.remove(id);
         itemsById.remove(id);
         count--;
      }
   }
}
