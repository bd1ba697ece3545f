package app.library;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.model.Track;

/**
 * Provides convenience methods for common utilities on library data.
 */
public class LibraryUtils {


   // ------------------------------------------------------------------------
   // METHODS FOR SORTING BY SEARCH TERM
   //
   // Used for sorting results from a search term;
   // dereferences where the term occurs, best content match, size, etc.
   // ------------------------------------------------------------------------


   /**
    * Sort method used to order items in a list by the search term entered.
    * The term is tested against the song title, then the artist name,
    * and finally against the words of the album name.
    * @param a    Track item.
    * @param b    Track item.
    * @param term search term.
    * @return     score difference.
    */
   public static int compareByQuery(Track a, Track b, String term) {
      // search only lowercase entities
      String aName  = a.getTrackTitle().toLowerCase();
      // Titles and artist names are lowercased but term is not; callers pass a lowercase term.
      String bName  = b.getTrackTitle().toLowerCase();
      int comparison = 0;

      // test song title
      if ( (comparison = compareContainment(aName, bName, term)) == -2 || comparison == 2 ) {
         return comparison;
      }
      if (comparison == 1) {
         String[] words = bName.split(" ");
         comparison = wordMatchScore(words, term);
         words = aName.split(" ");
         comparison -= wordMatchScore(words, term);
         return comparison;
      }

      // test artist name
      aName = a.getArtistName().toLowerCase();
      bName = b.getArtistName().toLowerCase();

      if ( (comparison = compareContainment(aName, bName, term)) == -2 || comparison == 2 ) {
         return comparison;
      }
      if (comparison == 1) {
         String[] words = bName.split(" ");
         comparison = wordMatchScore(words, term);
         words = aName.split(" ");
         comparison -= wordMatchScore(words, term);
         return comparison;
      }
      // compare words in album name
      return ( wordMatchScore(b.getAlbumName().split(" "), term) - wordMatchScore(a.getAlbumName().split(" "), term) );
   }

   /**
    * Test which term contains the search term.
    * @param a     name (which may be song name or group name).
    * @param b     name.
    * @param term  search term.
    * @return      2 = b precedes a
    *             -2 = a precedes b
    *              1 = compare substring term
    *              0 = neither contains search term
    */
   private static int compareContainment(String a, String b, String term) {
      return compareFlags(a.contains(term), b.contains(term));
   }

   /**
    * Compare the content of two measured sets of words.
    * @param a     words.
    * @param b     words.
    * @param term  search term.
    * @return      score difference.
    */
   public static int compareWordMatch(String a, String b, String term) {
      return ( wordMatchScore(b.split(" "), term) - wordMatchScore(a.split(" "), term) );
   }

   /**
    * Get a score summing the closeness of a search term to an entire set of words.
    * @param sets  string segments.
    * @param term  search term.
    * @return      score.
    */
   private static int wordMatchScore(String[] sets, String term) {
      // Example: words ["the","love","song"], term "love": minPos 0 gives 10000, first match at
      // word 2 gives 980, one hit gives 1, full-word match gives 10, so the total is 10991. No
      // match at all scores 0.
      float minPos = 100.f; // min position of term within word
      float matchPos = 100.f; // position of complete word in lookup
      float wordHits = 0.f;
      float pcMax = 0.f; // percentage match for collective word
      int ct = 0; // counting total
      for (String set: sets) {
         ct++;
         // Each word is lowercased here but the term is used as given, so the term must be
         // lowercase to match.
         int pos = set.toLowerCase().indexOf(term);
         if (pos >= 0) {
            wordHits++; // increase total matches
            float percentage = (float) term.length() / set.length();

            if (pos < minPos) {
               minPos = (float) pos; // record min for all words
            }
            if (percentage > pcMax) {
               pcMax = percentage; // max percentage
            }
            // ct is 1-based, so matchPos records the index of the first matching word.
            if (matchPos > ct) { // only set to first pos
               matchPos = (float) ct;
            }
         }
      }

      float pcAggregate = 100.f;
      // Weights are ordered so the position inside a word dominates, then which word matches
      // first, then hit count, then how much of the word the term covers.
      int totalScore = (int)( (((pcAggregate - minPos + 0.f)   / 100.f) * 10000.f) + // sort by earliest position within a word
              (((pcAggregate - matchPos + 0.f) / 100.f) * 1000.f) +  // sort by earliest matching word
              (wordHits * pcAggregate / 100.f) +                     // sort by most matching words
              (pcMax * 10.f)                                         // sort by word length
      );
      return totalScore;
   }

   /**
    * Test if the string starts with a letter from A to Z.
    * @param name string to be tested.
    * @return TRUE if the first character is a letter.
    */
   public static boolean startsWithLetter(String name) {
      final String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
      // Needs at least one character. Only ASCII A to Z count, so accented or non-Latin first
      // letters return false.
      final String test = name.substring(0,1).toUpperCase(Locale.ROOT);
      return letters.contains(test); // case sensitive
   }

   /**
    * Check if argument is NULL, has a length, or starts with a character other than a letter.
    * If so, then prefix with a special character to move sort order.
    * @param name    String that may be empty or start with a non-letter.
    * @param unknown Term to be used if the name is empty.
    * @return        Process and handled name.
    */
   public static String sortKeyOrDefault(String name, String unknown) {
      // Check if the name is not empty but starts outside of letters
      if (name != null && name.length() > 0 && !startsWithLetter(name)) {
         // prefix with a null character so the name sorts first
         name = '\0' + name;
      }
      // Return the name unless it is null or zero-length
      return (name != null && name.length() != 0) ? name : unknown;
   }


   // ------------------------------------------------------------------------
   // METHODS FOR RETRIEVING CONTENT
   // ------------------------------------------------------------------------


   /**
    * Query the local media database.
    * @param context       {@link Context} parent or app context.
    * @param uri           {@link Uri} to be queried.
    * @param projection    Columns at the base URI to be included.
    * @param selection     Terms.
    * @param selectionArgs Term string array.
    * @param sortOrder     Column used to order the results.
    * @return              {@link Cursor} with query results.
    */
   public static Cursor queryCursor(Context context, Uri uri, String[] projection, String selection,
                                    String[] selectionArgs, String sortOrder) {
      if (uri != null) {
         Cursor cursor = null;

         try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
         }
         catch (Exception e) {
            // Any failure of the query is logged and reported as null, the same as an empty
            // result.
            Log.e("LibraryUtils", "Get cursor failed, uri: " + uri, e);
            return null;
         }
         // A non-null result has at least one row, is positioned on the first row, and must be
         // closed by the caller.
         if (cursor != null && cursor.getCount() > 0) {
            if ( !cursor.moveToFirst() ) {
               cursor.close();
            }
            return cursor;
         }
         if (cursor != null) {
            cursor.close();
         }
      }
      return null;
   }


   /**
    * Returns the distinct values of column 0 in cursor order; the list is empty when the query
    * fails or finds nothing.
    */
   public static List<Long> queryIds(Context context, Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
      Cursor cursor = queryCursor(context, uri, projection, selection, selectionArgs, sortOrder);
      List<Long> ids = new ArrayList<Long>();
      if (cursor != null) {
         readIds(ids, cursor);
         cursor.close();
      }
      return ids;
   }

   /**
    * Reads before moving, so the cursor must already sit on a row, as queryCursor leaves it.
    */
   private static void readIds(List<Long> ids, Cursor cursor) {
      Long id;
      do {
         // The duplicate check scans the list, so cost grows with the square of the row count.
         if (!ids.contains( (id = cursor.getLong(0)))) {
            ids.add(id);
         }
      } while (cursor.moveToNext());
   }

   /**
    * Both true gives 1, both false gives 0, only b gives 2, only a gives -2; positive results put
    * b first.
    */
   private static int compareFlags(boolean a, boolean b) {
      if (a == b) {
         return (a) ? 1 : 0;
      } else {
         return (!a) ? 2 : -2;
      }
   }
}
