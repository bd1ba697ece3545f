/*
 * Holds one fast-scroll index entry: the section label, its zero-based section number and the
 * position of its first item.
 */
package com.belberio.equalizerplus.utils.ui.list;

public class CustomIndexerInfos {

    public String index;
    public int section;
    /**
     * Entries are added in ascending position order, which the section lookups rely on.
     */
    public int position;

	/*-------------------------------------------------------------------------
	LIFECYCLE
	-------------------------------------------------------------------------*/

    public CustomIndexerInfos(String index, int section, int position) {

        this.index = index;
        this.section = section;
        this.position = position;
    }
}
