package ahc.pidev.carlos.audiohovercontroller.songlist;

import ahc.pidev.carlos.audiohovercontroller.R;
import ahc.pidev.carlos.audiohovercontroller.main_package.BackgroundControl;
import ahc.pidev.carlos.audiohovercontroller.main_package.MainActivity;
import ahc.pidev.carlos.audiohovercontroller.util.TextComparator;
import ahc.pidev.carlos.audiohovercontroller.util.UtilIO;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class displays a searchable list with all the songs in the device. By selecting one song the player starts playing that song
 */
public class SongsListClass extends Activity{
    ListView lv;//store the listview
    RelativeLayout bg_lay; //reference to the background of the activity
    CustomSongList adapter; //store the songs name, bitmaps and show them in the layout
    String[] songNames;//the songs names
    EditText et;
    int textlength=0;
    Handler updated_covers;//receive the album covers and updates the listview
    private ArrayList<String> array_sort= new ArrayList<String>();// used to store the current searched songs
    int px;

    //shows the songs in the device and let you select them by textedit box filtering
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.songlist_layout);

        //change the background
        bg_lay= (RelativeLayout) findViewById(R.id.background_song);
        bg_lay.setBackgroundColor(getResources().getColor(UtilIO.getBackgorundColor(this)));
        //change the statusbar color
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();// clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);// update the status bar color
            window.setStatusBarColor(getResources().getColor(MainActivity.context.myColors[UtilIO.getColor(this)]));
        }




        //getting the songs names and bitmaps
        final SongItem[] songItemList = getAudioList();

        // Created in onCreate, so it handles messages on the UI thread; the background cover
        // loader uses it to request list refreshes.
        updated_covers = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                adapter.notifyDataSetChanged();
            }
        };

        // 64 dp converted to pixels for the cover size, e.g. 128 px at a density of 2.0.
        px = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());



        //getting the songs names
        songNames=getNames(songItemList);



        //getting the saved songs from database
        boolean[] checked= new boolean[songNames.length];
        String[] playlistSavedSongs = UtilIO.getSongList(this,null);

        for (int i=0;i<songNames.length;i++){
            String dbSongName= TextComparator.getDatabaseWritable(songNames[i]);
            for (int j =0;j<playlistSavedSongs.length;j++){
                if(dbSongName.compareTo(playlistSavedSongs[j])==0)
                    checked[i]=true;
            }
        }


        //making a custom listview to put the songnames and bitmaps in a listview
        adapter=new CustomSongList(this,songNames);
        lv = (ListView) findViewById(R.id.lv_songs);
        lv.setAdapter(adapter);
        // Covers are loaded off the UI thread because each one opens and decodes a file. They
        // are handed to the adapter, so the loader starts once the adapter exists.
        new Thread(new Runnable() {
            public void run() {
                setImgs(songItemList);
            }
        }).start();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // A click always plays from the full song list.
                BackgroundControl.context.removedPlaylist();
                //get the text value from the song
                String name=((TextView)view.findViewById(R.id.song_title)).getText().toString();
                //play the selected song
                BackgroundControl.context.playSong(getPositionByName(name));
            }
        });

        //a editText to filter the songs
        et=(EditText)findViewById(R.id.searchBar);
        // Style 0 uses the dark text colors; any other value uses the light ones.
        if(UtilIO.getStyle(this)==0){
            et.setTextColor(getResources().getColor(R.color.dark_text));
            et.setHintTextColor(getResources().getColor(R.color.dark_hint));
        }else{
            et.setTextColor(getResources().getColor(R.color.light_text));
            et.setHintTextColor(getResources().getColor(R.color.light_hint));
        }


        //to activate the filter we catch the text_changed event on the textEdit and filtered the values
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textlength = et.getText().length();
                array_sort.clear();
                for (int i = 0; i < songNames.length; i++) {
                    // Names shorter than the query cannot contain it, so they are skipped before
                    // the case-insensitive substring test. For example, the query "ab" matches
                    // "Cabin.mp3".
                    if (textlength <= songNames[i].length()) {
                        if(songNames[i].toLowerCase().contains(et.getText().toString().toLowerCase()))
                            array_sort.add(songNames[i]);
                    }

                }
                String[] aux= array_sort.toArray(new String[array_sort.size()]);
                // A new adapter is built from the matches, and it starts without covers.
                adapter=new CustomSongList(SongsListClass.this,aux);
                lv = (ListView) findViewById(R.id.lv_songs);
                lv.setAdapter(adapter);

            }
        });
        //end of filterbox
    }

    /**
     * Get the songNames from a SongItem Array
     * @param list
     * @return
     */
    public String[] getNames(SongItem[] list){
        // Keeps the order of list, so ret[i] belongs to list[i].
        String[] ret= new String[list.length];
        for (int i=0;i<list.length;i++){
            ret[i]=list[i].getName();
        }
        return ret;
    }

    /**
     * Get the album ids of a SongItem Array
     * @param list
     * @return
     */
    public long[] getAlbumIds(SongItem[] list){
        long[] ret= new long[list.length];
        for (int i=0;i<list.length;i++){
            ret[i]=list[i].getAlbumId();
        }
        return ret;
    }

    /**
     * Get the albumart of all the songs in the SongItem array
     * Updates the listview each 10 songs
     * @param songList
     */
    public void setImgs(SongItem[] songList){
        long[] albumIds =getAlbumIds(songList);
        // images[i] is the cover for songList[i], or null when the album has no art or it fails to
        // load.
        Bitmap[] images = new Bitmap[albumIds.length];
        // Handed over before loading, so each refresh shows the covers loaded so far.
        adapter.setImages(images);
        int counter=0;
        for (int i=0;i<albumIds.length;i++){
            images[i]=getAlbumart(albumIds[i]);
            counter++;
            // Posts a refresh every 10 covers. For example, 25 songs give refreshes after 10 and
            // 20, plus one after the loop.
            if(counter>=10){
                updated_covers.obtainMessage().sendToTarget();
                counter=0;
            }
        }
        updated_covers.obtainMessage().sendToTarget();
    }

    /**
     * Returns the names and album ids of the audio files in the device
     */
   private SongItem[] getAudioList() {
        // With the mp3 filter on, only display names ending in .mp3 are returned. Rows are sorted
        // by title, ignoring case.
        Cursor mCursor = getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Media.DISPLAY_NAME,
                                MediaStore.Audio.Media.ALBUM_ID},
                        UtilIO.getMp3FilterEnabled(this)? MediaStore.Audio.Media.DISPLAY_NAME.toLowerCase() + " LIKE '%.mp3'" : null,
                        null,
                        "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC");

        // Sized for every row. Rows with a null display name are skipped, and the array is trimmed
        // to i at the end.
        SongItem[] songs = new SongItem[mCursor.getCount()];
        String nameSong;
        int i=0;
        if (mCursor.moveToFirst()) {
            do {
                nameSong = mCursor.getString(mCursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                if(nameSong!=null){
                songs[i]= new SongItem(nameSong,mCursor.getLong(mCursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
                i++;
                }
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        // Drops the unused tail, e.g. 12 rows with 2 null names give 10 items.
        return Arrays.copyOf(songs, i);

    }

    /**
     * Gets the album art bitmap from the album id
     * @param album_id
     * @return
     */
    public Bitmap getAlbumart(Long album_id)
    {
        Bitmap bm = null;
        try
        {
            final Uri sArtworkUri = Uri
                    .parse("content://media/external/audio/albumart");

            // Album art is looked up by appending the album id to the artwork content path.
            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

            ParcelFileDescriptor pfd = getContentResolver()
                    .openFileDescriptor(uri, "r");

            if (pfd != null)
            {
                FileDescriptor fd = pfd.getFileDescriptor();
                bm = BitmapFactory.decodeFileDescriptor(fd);
                pfd.close();
                // Scaled to a px by px square, whatever the original aspect ratio.
                bm = Bitmap.createScaledBitmap(bm, px,
                        px, true);
            }
        } catch (Exception e) {
        }

        return bm;
    }

    /**
     * Returns the position in the songList by passing the songname
     * @param songName
     * @return
     */
    public int getPositionByName(String songName){
        // Compares against the first column of each songList entry. When no exact match is found
        // it returns 0, so an unknown name plays the first song.
        int counter =0;
        for(String[] s: BackgroundControl.context.songList){
            if( songName.compareTo(s[0])==0)
                return counter;

            counter++;
        }
        return 0;
    }
}
