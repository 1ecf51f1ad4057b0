/*
 * Shows every audio file on the device, or only files named .mp3 when the filter setting is on.
 * Each file gets a checkbox that marks whether it belongs to the playlist named in the start
 * intent. Songs come from MediaStore sorted by lower-cased title. Checkbox state comes from
 * comparing normalized names with the stored playlist rows. Covers load on a background thread
 * into an array the adapter already holds, and a Handler on the main thread refreshes the list
 * when they are done. On destroy the playback service reloads its playlists so the edits take
 * effect.
 */
package ahc.pidev.carlos.audiohovercontroller.playlist;

import ahc.pidev.carlos.audiohovercontroller.R;
import ahc.pidev.carlos.audiohovercontroller.main_package.BackgroundControl;
import ahc.pidev.carlos.audiohovercontroller.main_package.MainActivity;
import ahc.pidev.carlos.audiohovercontroller.settings.UtilSettings;
import ahc.pidev.carlos.audiohovercontroller.songlist.SongItem;
import ahc.pidev.carlos.audiohovercontroller.util.TextComparator;
import ahc.pidev.carlos.audiohovercontroller.util.UtilIO;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileDescriptor;
import java.util.Arrays;

public class PlayListSongsClass extends Activity {

    CustomList adapter;
    RelativeLayout bg_lay;
    String playlistname;
    Handler updated_covers;
    TextView tv_title;
    int px;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_songs_layout);

        bg_lay=(RelativeLayout)findViewById(R.id.background_pl);
        bg_lay.setBackgroundColor(getResources().getColor(UtilIO.getBackgorundColor(this)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(MainActivity.context.myColors[UtilIO.getColor(this)]));
        }

        // The playlist name extra is required; both PlayListClass paths that open this activity
        // set it.
        playlistname=getIntent().getExtras().getString(PlayListClass.PLAYLIST_NAME_KEY);
        tv_title=(TextView)findViewById(R.id.textViewTitle);
        tv_title.setText("Playlist " +playlistname);
        tv_title.setTextColor(Color.parseColor(UtilSettings.htmlColor[UtilIO.getColor(this)]));

        final SongItem[] songItemList =getAudioList();

        // Created in onCreate, so it is bound to the main looper and notifyDataSetChanged runs on
        // the UI thread even when the cover thread sends the message.
        updated_covers=new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                adapter.notifyDataSetChanged();
            }
        };

        // Cover thumbnail size: 64dp in pixels, for example 128 px at density 2.0.
        px=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,64, getResources().getDisplayMetrics());

        final String[] songNames=getNames(songItemList);

        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                setImgs(songItemList);
            }
        });

        boolean []checked=new boolean[songNames.length];
        String[] playlistSavedSongs=UtilIO.getSongList(this,playlistname);

        // Compares every song with every saved row, so the cost is songs times saved rows. A song
        // is checked if any row equals its normalized name.
        for(int i=0;i<songNames.length;i++){
            String dbSongName= TextComparator.getDatabaseWritable(songNames[i]);

            for(int j=0;j<playlistSavedSongs.length;j++){
                if(dbSongName.compareTo(playlistSavedSongs[j])==0)
                    checked[i]=true;
            }
        }

        adapter=new CustomList(this, playlistname, songNames, checked);
        ListView lv=(ListView)findViewById(R.id.lv_songs);

        lv.setAdapter(adapter);
        // The cover thread hands its images to the adapter, so it starts once the adapter exists.
        t.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BackgroundControl.context.updatePlaylists();
    }

    public String[] getNames(SongItem[] list){
        String[] ret=new String[list.length];

        for(int i=0;i<list.length;i++)
            ret[i]=list[i].getName();

        return ret;
    }

    public long[] getAlbumIds(SongItem[] list){
        long[] ret=new long[list.length];

        for(int i=0;i<list.length;i++)
            ret[i]=list[i].getAlbumId();

        return ret;
    }

    private SongItem[] getAudioList() {
        Cursor mCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.ALBUM_ID},
                UtilIO.getMp3FilterEnabled(this) ? MediaStore.MediaColumns.DISPLAY_NAME.toLowerCase() + " LIKE '%.mp3'" : null, null,
                "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC");
        SongItem []songs=new SongItem[mCursor.getCount()];

        int i = 0;
        if (mCursor.moveToFirst()) {
            do {
                String nameSong = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                // Rows with a null name are skipped, so the array can end in empty slots. copyOf
                // trims it to i, for example 10 rows with 2 null names give 8 songs.
                if (nameSong != null) {

                    songs[i]=new SongItem(nameSong,mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID)));
                    i++;
                }

            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return Arrays.copyOf(songs,i);
    }


    /**
     * Returns a px-square scaled cover, or null when the album has no art or any step throws.
     */
    public Bitmap getAlbumart(Long album_id)
    {
        Bitmap bm = null;
        try
        {
            final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

            ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");

            if (pfd != null)
            {
                FileDescriptor fd = pfd.getFileDescriptor();
                bm= Bitmap.createScaledBitmap(BitmapFactory.decodeFileDescriptor(fd),px,px,true);
                pfd.close();
            }
        } catch (Exception e) {
        }
        return bm;
    }

    public void setImgs(SongItem[] songList){
        long[] albumIds=getAlbumIds(songList);

        Bitmap[] images=new Bitmap[albumIds.length];
        // The empty array is handed over before filling, so the adapter can show covers as they
        // arrive.
        adapter.setImages(images);
        int counter=0;
        for(int i=0;i<albumIds.length;i++) {
            images[i]=getAlbumart(albumIds[i]);
            if(++counter==0) {

                updated_covers.obtainMessage().sendToTarget();
            }
        }

        // One refresh after every cover has been tried shows all loaded images.
        updated_covers.obtainMessage().sendToTarget();
    }

}
