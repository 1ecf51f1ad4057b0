/*
 * Opens the playlist database and creates its single PLAYLISTSONG table, where each row records
 * one song in one playlist and both columns are required text. The public constants name the table
 * and columns for callers building queries. Database name, factory and version come from the
 * caller.
 */
package ahc.pidev.carlos.audiohovercontroller.playlist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PlayListsSQLiteHelper extends SQLiteOpenHelper{

    String tablePlaylistSong="CREATE TABLE PLAYLISTSONG (playlist TEXT NOT NULL," +
            " song TEXT NOT NULL); ";

    public static final String db_tableName="PLAYLISTSONG";
    public static final String playlistRow="playlist",songRow="song";

    public PlayListsSQLiteHelper(Context cx, String nombre, SQLiteDatabase.CursorFactory factory, int version){
        super(cx,nombre,factory,version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(tablePlaylistSong);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
