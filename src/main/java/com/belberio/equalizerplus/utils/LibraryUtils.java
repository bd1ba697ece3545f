package com.belberio.equalizerplus.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.belberio.equalizerplus.utils.ui.list.IItemList;

import java.util.ArrayList;
import java.util.Locale;

public class LibraryUtils
{
	private static final String TAG = "LibraryUtils";

	private static final String SET_CHAR = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * test if the first char is valid
	 * @param chaine
	 * @return test result
	 */
	public static boolean firstCharValide(String chaine) {
		// Only ASCII A to Z count, so digits, punctuation and accented letters fail. A null or
		// empty string throws, so callers must check the length first.
		return (SET_CHAR.contains(chaine.substring(0, 1).toUpperCase(Locale.ROOT)));
	}
	
	/**
	 * convert time in ms to string for ex:2:34
	 * the method will ignore ms
	 */
	public static String formatTimeMSToString(int ms) {
    	// Truncates to whole seconds and never rolls minutes into hours. For example, 154999 ms
    	// gives 154 s and "2:34", and 3725000 ms gives "62:05".
    	int sec = (int)(ms*0.001f);
    	int i = sec%60;
    	int j = sec/60;
    	// Seconds are zero-padded to two digits; minutes are not.
    	String s = ""+i;
    	if(s.length()==1) 
    		s ="0"+s;
    	return "" + j + ":" + s;
    }
    
    /**
     * format name to display, for ex if the string is longer than nbCharMax
     * @param chaineToFormat input string
     * @param defaultValue if the input string is null, return the defaultvalue
     * @return formatted string
     */
    public static String formatStringItemToDisplay(String chaineToFormat, String defaultValue, int nbCharMax) {
    	String chaineFormatted = defaultValue;
    	if(chaineToFormat!=null)
    		chaineFormatted = chaineToFormat;
		// Throws if both inputs are null. A string of exactly nbCharMax is kept whole, and a
		// longer one ends up nbCharMax + 3 long. For example, with 5, "Equalizer" becomes
		// "Equal...".
		int i = chaineFormatted.length();
		if(i>nbCharMax)
		{
			chaineFormatted = chaineFormatted.substring(0, nbCharMax);
			chaineFormatted += "...";
		}
    	return chaineFormatted;
    }
    
    /**
     * format name for library
     * @param chaineToFormat input string
     * @param defaultValue if the input string is null, return the defaultvalue
     * @return formatted string
     */
    public static String formatStringItem(String chaineToFormat, String defaultValue) {
    	// Names not starting with A to Z get a leading NUL, so in a plain string comparison they
    	// order before every letter name.
    	if(chaineToFormat!=null)
    		if(chaineToFormat.length()>0)
	    		if(!firstCharValide(chaineToFormat))
	    			chaineToFormat = "\0" + chaineToFormat;
    	// Null or empty input falls back to defaultValue, which is returned without the first-char
    	// check.
    	if(chaineToFormat==null || chaineToFormat.length()==0)
    		chaineToFormat = defaultValue;
    	return chaineToFormat;
    }
    
    /**
     * get a cursor from a particular uri
     * @param context
     * @param uri uri request
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @return cursor of the result, if null => no results
     */
    public static Cursor getCursor(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    	// Returns a cursor already on its first row, or null for a null uri, a failed query or
    	// zero rows. An empty cursor is closed here, and the caller must close a returned one.
    	Cursor cursor = null;
    	if(uri!=null)
    	{
    		try {
		        cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	return null;
		    }
	        if( cursor != null && cursor.getCount() > 0 ) {
	            cursor.moveToFirst();
	            return cursor;
	        }
	        if(cursor!=null)
	        	cursor.close();
    	}
    	return null;
    }
    
    /**
     * get a cursor from a particular uri
     * @param context
     * @param uri uri request
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @return cursor of the result, if null => no results
     */
    public static Cursor getCursorUsingContentResolver(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    	// Same contract as getCursor, except a failed query is logged through LogUtils instead of
    	// printed.
    	Cursor cursor = null;
    	if(uri!=null)
    	{
    		try {
		        cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
		    } catch (Exception e) {
		    	LogUtils.logError(TAG, e.getLocalizedMessage());
		    	return null;
		    }
	        if( cursor != null && cursor.getCount() > 0 ) {
	            cursor.moveToFirst();
	            return cursor;
	        }
	        if(cursor!=null)
	        	cursor.close();
    	}
    	return null;
    }
    
    /**
     * convert a table of objects implementing IItemList to ArrayList of IItemList 
     * @param objectsList list of object to convert
     * @return converted ArrayList
     */
	public static <E extends IItemList> ArrayList<IItemList> convertEToItemsList(ArrayList<E> objectsList)
	{
		// Never returns null; a null input gives an empty list.
		ArrayList<IItemList> converted = new ArrayList<IItemList>();
    	if(objectsList!=null)
		{
    		for(E object:objectsList)
    		{
    			converted.add(object);
    		}
		}
    	return converted;
	}

    /**
     * convert an ArrayList of IItemList into an ArrayList of E
     * @param objectsList list of object to convert
     * @return converted ArrayList
     */
	@SuppressWarnings("unchecked")
	public static <E extends IItemList> ArrayList<E> convertItemsListToE(ArrayList<IItemList> objectsList)
	{
		ArrayList<E> converted = new ArrayList<E>();
    	// Casts are unchecked, so an element of another IItemList type only fails where it is
    	// later used as E. A null list throws, unlike convertEToItemsList.
    	for(IItemList object:objectsList)
    	{
    		converted.add((E)object);
    	}
    	return converted;
	}
    
    /**
     * get ids from internal and external
     * @param appContext application context
     * @param uriInternal uri of internal request
     * @param uriExternal uri of external request
     * @param projection projection used for internal and external
     * @param selection filter used for internal and external
     * @param selectionArgs selection arguments used for internal and external
     * @param sortOrder sort order used for internal and external
     * @return list of ids
     */
    public static ArrayList<Long> getIds(Context appContext, Uri uriInternal, Uri uriExternal, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
		// Both sources use the same arguments. Ids are read from column 0, so the projection must
		// put the id first.
		Cursor internalCursor = LibraryUtils.getCursor(appContext,
				uriInternal,
				projection,
				selection,
				selectionArgs,
				sortOrder);
		Cursor externalCursor = LibraryUtils.getCursor(appContext,
				uriExternal,
				projection,
				selection,
				selectionArgs,
				sortOrder);

		ArrayList<Long> ids = new ArrayList<Long>();
		if(internalCursor!=null)
		{
			// Internal ids come first, and an id found in both sources is kept once.
			getIdsFromCursor(ids, internalCursor);
			internalCursor.close();
		}
		
		if(externalCursor!=null)
		{
			getIdsFromCursor(ids, externalCursor);
			externalCursor.close();
		}
		return ids;
    }
    
    /**
     * Expects a cursor already on its first row, as getCursor returns. Duplicates are skipped with
     * a linear contains check.
     */
    private static void getIdsFromCursor(ArrayList<Long> ids, Cursor cursor)
    {
		do
		{
			Long id = cursor.getLong(0);
			if(!ids.contains(id))
				ids.add(id);
		}while(cursor.moveToNext());
    }
}
