/*
 * Finds items by id in ISearchable lists, and ranks category ids by their position in
 * CohorteFactory.COHORTE_CATEGORIES_ID.
 */
package com.belberio.equalizerplus.cohorte.utils;

import java.util.ArrayList;

public class CohorteUtils {

   /**
    * Scans the list in order and returns the first element whose id matches. A null or empty list,
    * or a null or empty id, gives null.
    */
   public static <E extends ISearchable> E getWithId(ArrayList<E> list, String id)  {
       if( list == null || list.isEmpty() || id == null || id.isEmpty() ) {
           return null;
       }
       for(E e:list) {
           if(e.getId().equals(id)) {
               return e;
           }
       }
       return null;
   }

    // Categories are listed by increasing weight: the one found later wins
    public static String categorieWithMaxWeight(String categorie1,String categorie2) {
        // Example: with "categorieEarnPoint" and "categorieNoPurchase", the loop meets
        // categorieNoPurchase first, which is categorie2, so categorie1 is returned. If neither id
        // is in the array, categorie1 is returned.
        String maxCategorie = categorie1;
        for(String categorie:CohorteFactory.COHORTE_CATEGORIES_ID) {
            if( categorie.equals(categorie1) ) {
                maxCategorie = categorie2;
                break;
            } else if( categorie.equals(categorie2) ) {
                maxCategorie = categorie1;
                break;
            }
        }
        return maxCategorie;
    }


}
