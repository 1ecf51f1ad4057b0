package ahc.pidev.carlos.audiohovercontroller.songlist;

/**
 * Used by SongsListClass, Represents a song
 */
public class SongItem {

    private String nameSong;
    /**
     * The album id used to look up cover art.
     */
    private long albumId;
    public SongItem(String songName, long albumId){
        this.nameSong=songName;
        this.albumId = albumId;
    }

    public String getName(){
        return nameSong;
    }

    public long getAlbumId(){
        return albumId;
    }
}
