package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone's media library, the provider behind the "media" authority. It answers
 * MediaStore.Audio.Media.EXTERNAL_CONTENT_URI from an SQLite table filled by scanning a music
 * folder, applying the caller's projection, selection and sort order, and serves album art at
 * content://media/external/audio/albumart/ALBUM_ID. It also plays the phone's audio decoder: each
 * file it scans gets a duration for Robolectric's MediaPlayer.
 */
public class MediaLibrary extends ContentProvider {

    private SQLiteDatabase db;
    private final Map<Long, File> albumArt = new HashMap<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT,"
                + " title TEXT, album_id INTEGER, album TEXT)");
        return true;
    }

    /**
     * Each sub-folder of the music folder is an album, named after the folder; a picture in it is
     * the album's art and every other file is a song, titled by its name without the extension.
     * A file with no audio data plays for three minutes, any other for its length at 128 kbit/s.
     */
    public MediaLibrary scan(File music) {
        File[] albums = music.listFiles(File::isDirectory);
        Arrays.sort(albums);
        for (int a = 0; a < albums.length; a++) {
            long albumId = a + 1;
            File[] files = albums[a].listFiles(File::isFile);
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                if (name.matches("(?i).*\\.(png|jpe?g)")) {
                    albumArt.put(albumId, file);
                    continue;
                }
                ContentValues song = new ContentValues();
                song.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
                song.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
                song.put(MediaStore.Audio.Media.TITLE, name.replaceFirst("\\.[^.]*$", ""));
                song.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
                song.put(MediaStore.Audio.Media.ALBUM, albums[a].getName());
                db.insert("audio", null, song);
                int duration = file.length() == 0 ? 180_000 : (int) (file.length() / 16);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                        new ShadowMediaPlayer.MediaInfo(duration, 0));
            }
        }
        return this;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File art = albumArt.get(ContentUris.parseId(uri));
        if (art == null) throw new FileNotFoundException("No album art at " + uri);
        return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The media library is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media library is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media library is read-only");
    }
}
