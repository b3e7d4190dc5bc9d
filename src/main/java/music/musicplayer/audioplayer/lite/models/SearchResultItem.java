/*
 * A plain holder for one search row. Only type is fixed at construction; the search methods fill
 * the remaining fields that apply to that type.
 */
package music.musicplayer.audioplayer.lite.models;

/**
 * One row of the search results: 1 the Albums header, 2 the Songs header, 3 a song (id, title,
 * artist), 4 an album (album id, album, artist, art path).
 */
public class SearchResultItem {
    public final int type;
    public long id;
    public String title;
    public String album;
    public String artist;
    public String art;

    public SearchResultItem(int type) {
        this.type = type;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getArt() {
        return art;
    }
}
