/*
 * A minimal library item keyed by a string id and a data type, set by the two-argument constructor
 * or by Gson. The no-argument constructor leaves both unset. Because sourceId is transient, it is
 * not serialized and stays 0 until setSourceId is called.
 */
package app.library.item;

import app.model.LibraryItem;
import com.google.gson.annotations.SerializedName;

public class SourceItem implements LibraryItem {

    @SerializedName("id")
    private String id;

    @SerializedName("dataType")
    private int dataType;

    private transient int sourceId;

    public SourceItem() {
        sourceId = 0;
    }

    @Override public int getDataType() { return dataType; }
    @Override public int getSourceId() { return sourceId; }

    @Override
    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public String getArtUrl(int width, int height) {
        return null;
    }

    @Override public String getKey() { return id; }

    public SourceItem(String id, int dataType) {
        this.id = id;
        this.dataType = dataType;
        this.sourceId = 0;
    }
}
