/*
 * Lets CohorteUtils.getWithId find any element by its string id.
 */
package com.belberio.equalizerplus.cohorte.utils;

public interface ISearchable {
    public abstract String getId();
}
