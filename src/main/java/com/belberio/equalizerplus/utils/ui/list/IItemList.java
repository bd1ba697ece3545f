package com.belberio.equalizerplus.utils.ui.list;

/**
 * Use to create a wrapper for any object we want to display in a list. Most of
 * the time, when we need to display information in a classical list, the
 * element contains 2 informations to be displayed and their was no reason to
 * create a specific view to display just those 2 informations. In that case the
 * best way is to use the class CustomAdapter. Therefore of course this is
 * transparent for the object we want to display but we have to implement this
 * interface to create a wrapper for the object.
 */
public interface IItemList {

    /**
     * @return the first string used for the list
     */
    public String getText1();

    /**
     * @return the second string used for the list
     */
    public String getText2();

    /**
     * @return the thirdString used for the list
     */
    public String getText3();

    /**
     * @return the string used for the indexer
     */
    public String getStringToIndex();

    /**
     * @return the id used to find the first occurrence of the object. Try to
     * use this method as less as possible ( we need an index )
     */
    public Long getId();

    /**
     * @return the url of the first image
     */
    public String getImage();

}
