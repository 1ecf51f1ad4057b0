package ahc.pidev.carlos.audiohovercontroller.songlist;

/**
 * Used by SongsListClass, Represents a song
 */
public class SongItem {

    private String nameSong;
    /**
     * Holds the album id used to look up cover art, not a bitmap.
     */
    private long bm;
    public SongItem(String songName, long song_id){
        this.nameSong=songName;
        bm = song_id;
    }

    public String getName(){
        return nameSong;
    }

    public long getBitmap(){
        return bm;
    }
}
