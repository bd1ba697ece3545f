package app.model;

/**
 * An entry of a music source's library: a track, album, artist, playlist, genre or a bare
 * reference to one of them.
 */
public interface LibraryItem {

    /**
     * @return the key of the item, unique among the items of its data type in its source.
     */
    String getKey();

    /**
     * @return the kind of item: 100 track, 101 artist, 102 album, 103 playlist, 104 genre.
     */
    int getDataType();

    /**
     * @return the id of the music source the item comes from.
     */
    int getSourceId();

    void setSourceId(int sourceId);

    /**
     * @return the address of the item's art, or null when it has none.
     */
    String getArtUrl(int width, int height);
}
