/*
 * Builds the RenranixQuery for a song, album or artist item, filling artist, album and title as
 * far as that item type has them, and keying it by data type and id.
 */
package app.cache;

import app.model.MediaItem;
import app.library.item.AlbumItem;
import app.library.item.ArtistItem;
import app.library.item.SongItem;
import app.renranix.drawer.RenranixQuery;

public class CoverEntry extends RenranixQuery {

    private CoverEntry(String id, String artist, String album, String title) {
        super(id, artist, album, title);
    }

    public static CoverEntry of(MediaItem item) {
        if (item instanceof SongItem) {
            SongItem song = (SongItem) item;
            return new CoverEntry(makeKey(song), song.getArtistName(), song.getAlbumName(), song.getTrackTitle());
        }
        if (item instanceof AlbumItem) {
            AlbumItem album = (AlbumItem) item;
            return new CoverEntry(makeKey(album), album.getArtistName(), album.getAlbumName(), null);
        }
        if (item instanceof ArtistItem) {
            ArtistItem artist = (ArtistItem) item;
            return new CoverEntry(makeKey(artist), artist.getArtistName(), null, null);
        }
        throw new IllegalArgumentException("Unsupported data: " + item);
    }

    /**
     * Joins data type and id with a dash, for example type 101 and id 42 give "101-42", so equal
     * ids of different types get distinct keys.
     */
    private static String makeKey(MediaItem item) {
        return item.getDataType() + "-" + item.getId();
    }
}
