/*
 * Keeps library items in a Hashtable keyed by id plus an ArrayList of ids that holds their order,
 * so each item can be found both by id and by position. Loading builds one item per MediaStore
 * cursor row and inserts its id where the item's before() comparison says it belongs, so the list
 * stays ordered while rows from two cursors are merged. A single-permit semaphore guards reads and
 * writes of the id list, and nbItem tracks its length to bound index lookups. Lookups and the
 * cursor helpers return new ArrayLists holding the stored item objects.
 */
package com.belberio.equalizerplus.library;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.belberio.equalizerplus.utils.LibraryUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

public class CustomList<T extends CustomListItem> {

	/**
	 * Maps each id to its item; the list below holds the same ids in sorted order.
	 */
	private Hashtable<Long, T> table = null;
	private ArrayList<Long> list = null;
	private Semaphore semaphore = null;
	/**
	 * Number of ids in list, kept in step by init and each insert; getItemWithIndex checks indices
	 * against it.
	 */
	private int nbItem = 0;
	
	public CustomList() {
		table = new Hashtable<Long, T>();
		list = new ArrayList<Long>();
		semaphore = new Semaphore(1);
	}
	
	/**
	 * Presizes both collections for an expected number of items.
	 */
	public CustomList(int nbItems) {
		init(nbItems);
		semaphore = new Semaphore(1);
	}
	
	/**
	 * Replaces both collections with empty ones sized for nbItems, so any earlier contents are
	 * dropped; loadCustomListFromDB calls it before loading.
	 */
	public void init(int nbItems) {
		table = new Hashtable<Long, T>(nbItems);
		list = new ArrayList<Long>(nbItems);
		nbItem = 0;
	}
	
	/**
	 * Only fills item from the cursor's current row; nothing is added to this list.
	 */
	public void loadFromCursorSorted(Cursor cursor, T item, boolean isExternal) {
		item.loadFromCursor(cursor, isExternal);
	}
	
	public ArrayList<T> getItems() {
		ArrayList<T> items = null;
		
		try {
			semaphore.acquire();
			items = getItemsWithId(list);
			semaphore.release();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return items;
	}
	
	/**
	 * Returns null for an index outside 0..nbItem-1; the semaphore is held only while the id is
	 * read, and the item is then fetched from the table.
	 */
	public T getItemWithIndex(int index) {
		Long id = null;
		T item = null;
				
		if ((index<nbItem)&&(index>=0)) {
			try {
				semaphore.acquire();
				id = (Long)list.get(index);
				semaphore.release();
				item = getItemWithId(id);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return item;
	}
	
	public T getItemWithId(Long id) {
		T item = null;
		
		if (table.containsKey(id))
			item = table.get(id);
		
		return item;
	}
	
	/**
	 * Follows the order of ids and skips ids absent from the table; a null or empty argument gives
	 * an empty list.
	 */
	public ArrayList<T> getItemsWithId(ArrayList<Long> ids) {
		ArrayList<T> items = new ArrayList<T>();
		Iterator<Long> it = null;
		Long id = null;
		T item = null;
		
		if ((ids!=null)&&(ids.size()>0)) {
			it = ids.iterator();
			while (it.hasNext()) {
				id = (Long)it.next();
				item = getItemWithId(id);
				if (item!=null)
					items.add(item);
			}
		}
		
		return items;
	}
	
	/**
	 * Scans right from index while the stored item reports before(item), inserts there and returns
	 * that position, so a caller passing the previous result back in gets merge-like insertion for
	 * input that is already ordered. Example: items A, C, E and new D with index 1: C is before D
	 * so index becomes 2, E is not, so D goes in at 2 and 2 is returned. When the list is not
	 * empty, index must be below nbItem.
	 */
	public int insertItemFromCursorSorted(T item, int index) {
		Long id = null;
		T tmp = null;
		
		if (nbItem>0) {
			try {
				semaphore.acquire();	
				id = (Long) list.get(index);
				tmp = table.get(id);
				while ((tmp!=null)&&(tmp.before(item))) {
					index++;
					if (index<nbItem) {
						id = (Long) list.get(index);
						tmp = table.get(id);
					} else {
						tmp = null;
					}
				}
				semaphore.release();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		id = item.getId();
		try {
			semaphore.acquire();
			table.put(id, item);
			list.add(index, id);
			nbItem++;
			semaphore.release();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return index;
	}
	
	/**
	 * Same scan as the overload above, but on the caller's list, with no semaphore and no id
	 * table.
	 */
	public int insertItemFromCursorSorted(T item, ArrayList<T> items, int index) {
		T tmp = null;
		
		if (items.size()>0) {
			tmp = (T) items.get(index);
			while ((tmp!=null)&&(tmp.before(item))) {
				index++;
				if (index<items.size())
					tmp = (T) items.get(index);
				else
					tmp = null;
			}
		}
		
			items.add(index, item);
		
		return index;
	}
	
	/**
	 * Reads the current row before moving, so the cursor must already be on a row; only ids
	 * already in the table are added, each scanned from the start of the list, since the rows
	 * (a playlist's members) may come in any order. The cursor is closed at the end.
	 */
	public void insertItemsFromCursorSorted(ArrayList<T> items, Cursor cursor) {
		Long id = null;
		T tmp = null;
		
		while (cursor!=null) {
			id = cursor.getLong(0);
			tmp = table.get(id);
			if (tmp!=null) {
				insertItemFromCursorSorted(tmp, items, 0);
			}
			if (!cursor.moveToNext()) {
				cursor.close();
				cursor = null;
			}
		}
	}
	
	/**
	 * Builds one item per row with prototype's no-argument constructor. With idsPossible, only ids
	 * found there are kept, the stored value becomes the item's count, a value of 0 skips the row,
	 * and the id is removed after insertion, so later rows with the same id are skipped. Without
	 * it every row is inserted with count -1. index carries over from row to row, which relies on
	 * the cursor's sort order.
	 */
	public void insertItemsFromCursorSorted(Class<T> prototype, Cursor cursor, Hashtable<Long, Integer> idsPossible, boolean fromCur) {		
		T item = null;
		int count = -1;
		int index = 0;
		
		if (!cursor.moveToFirst())
			cursor = null;
		
		while (cursor!=null) {			
			try {
				item = (T) prototype.newInstance();
				item.loadFromCursor(cursor, fromCur);
				if ((idsPossible==null)||(idsPossible.containsKey(item.getId()))) {
					count = -1;
					if (idsPossible!=null) {
						count = ((Integer)idsPossible.get(item.getId())).intValue();
					}
					if (count!=0) {
						item.setCount(count);
						index = insertItemFromCursorSorted(item, index);
						if (idsPossible!=null) {
							idsPossible.remove(item.getId());
						}	
					}				
				}				
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}			
			if (!cursor.moveToNext()) {
				cursor.close();
				cursor = null;
			}
		}
	}
	
	/**
	 * Sizes the collections for both cursors together, then inserts external rows (flag true) and
	 * internal rows (flag false); each call restarts its scan at 0, merging internal rows into the
	 * ordered external ones. A null cursor is skipped.
	 */
	public void loadCustomListFromDB(Context context, Class<T> prototype, Uri uriIn, Uri uriEx, String[] projection, String where, String[] args, String orderBy, Hashtable<Long, Integer> idsPossible) {
		Cursor cExternal = LibraryUtils.getCursor(context, uriEx, projection, where, args, orderBy);
		Cursor cInternal = LibraryUtils.getCursor(context, uriIn, projection, where, args, orderBy);
		 	int nb = 0;							
		    if (cExternal!=null)
		    	nb = nb + cExternal.getCount();
		    if (cInternal!=null)
		    	nb = nb + cInternal.getCount();		    
		 init(nb);		    
		 if (cExternal!=null)
			 insertItemsFromCursorSorted(prototype, cExternal, idsPossible, true);
		 if (cInternal!=null)
			 insertItemsFromCursorSorted(prototype, cInternal, idsPossible, false);		 
	}
	
	/**
	 * Leaves this list unchanged: returns the stored items whose ids appear in column 0 of either
	 * cursor, in before() order.
	 */
	public ArrayList<T> getMusicFromDB(Context context, Uri uriIn, Uri uriEx, String[] projection, String where, String[] args, String orderBy) {
		Cursor cExternal = LibraryUtils.getCursor(context, uriEx, projection, where, args, orderBy);
		Cursor cInternal = LibraryUtils.getCursor(context, uriIn, projection, where, args, orderBy);
		ArrayList<T> musics = new ArrayList<T>();
		if (cExternal!=null)
			insertItemsFromCursorSorted(musics, cExternal);
		if (cInternal!=null)
			insertItemsFromCursorSorted(musics, cInternal);
		return musics;
	}
}
