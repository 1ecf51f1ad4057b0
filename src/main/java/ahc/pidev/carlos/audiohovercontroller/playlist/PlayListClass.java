/*
 * Lists the stored playlists, plays a tapped one from its first song, and offers create, rename,
 * edit and delete. Create and rename share the InputPlaylistName dialog. The static playlistName
 * tells the dialog and onDialogMessage which case applies: null means new, a name means rename.
 * Delete stores its target there for the confirm dialog. New and edited playlists open
 * PlayListSongsClass for a result. When that returns, this activity restarts itself, so the list
 * is read again from storage. The static context points at the most recently created instance.
 */
package ahc.pidev.carlos.audiohovercontroller.playlist;

import ahc.pidev.carlos.audiohovercontroller.R;
import ahc.pidev.carlos.audiohovercontroller.main_package.BackgroundControl;
import ahc.pidev.carlos.audiohovercontroller.main_package.MainActivity;
import ahc.pidev.carlos.audiohovercontroller.settings.UtilSettings;
import ahc.pidev.carlos.audiohovercontroller.util.UtilIO;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class PlayListClass extends Activity implements InputPlaylistName.Communicator{

    ImageButton add_playlist;
    RelativeLayout bg_lay;
    /**
     * The colour index from UtilIO.getColor picks a drawable here and also indexes myColors and
     * UtilSettings.htmlColor, so reordering one list changes which colour each setting gets.
     */
    int[] addbtnColor={R.drawable.lay_red_addbtnf,R.drawable.lay_pink_addbtnf, R.drawable.lay_purple_addbtnf, R.drawable.lay_deeppurple_addbtnf, R.drawable.lay_indigo_addbtnf,  R.drawable.lay_blue_addbtnf, R.drawable.lay_teal_addbtnf,
            R.drawable.lay_green_addbtnf, R.drawable.lay_lightgreen_addbtnf, R.drawable.lay_lime_addbtnf, R.drawable.lay_yellow_addbtnf,  R.drawable.lay_orange_addbtnf, R.drawable.lay_deeporange_addbtnf
            ,R. drawable.lay_brown_addbtnf, R.drawable.lay_bluegrey_addbtnf};

    public static PlayListClass context;
    Bundle savedInstanceState;

    public static final String PLAYLIST_NAME_KEY="playlist_name_key";
    /**
     * Shared with InputPlaylistName and the delete dialog and set just before either is shown.
     */
    public static String playlistName=null;
    TextView tv;
    InputPlaylistName myDialog;
    ListView lv;
    ArrayList<String> playlistNames;
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_layout);

        bg_lay = (RelativeLayout) findViewById(R.id.background);
        bg_lay.setBackgroundColor(getResources().getColor(UtilIO.getBackgorundColor(this)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Reads MainActivity.context, so the main activity must already have been created.
            window.setStatusBarColor(getResources().getColor(MainActivity.context.myColors[UtilIO.getColor(this)]));
        }

        this.savedInstanceState=savedInstanceState;

        tv = (TextView) findViewById(R.id.playlistTitle);
        tv.setTextColor(Color.parseColor(UtilSettings.htmlColor[UtilIO.getColor(this)]));

        lv=(ListView)findViewById(R.id.listView);
        playlistNames = new ArrayList<String>(Arrays.asList(UtilIO.getPlaylists(this))); //lista out-of-the-box mutable.

        adapter=new ArrayAdapter<String>(this, R.layout.playlistlayout, playlistNames);
        lv.setAdapter(adapter);
        registerForContextMenu(lv);


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The playlist name comes from the row text. setPlaylist has to run before
                // playSong(0) so playback starts at the first song of that playlist.
                String name= ((TextView)view).getText().toString();
                BackgroundControl.context.setPlaylist(name);
                BackgroundControl.context.playSong(0);
            }
        });
        add_playlist=(ImageButton)findViewById(R.id.btn_agregar_playlist);
        add_playlist.setImageResource(addbtnColor[UtilIO.getColor(this)]);
        add_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager=getFragmentManager();
                myDialog=new InputPlaylistName();
                // Reset to null so the dialog is treated as a new playlist even if an earlier
                // rename or delete left a name here.
                PlayListClass.playlistName=null;
                myDialog.show(manager,"InputPlayListName");
            }
        });

        context=this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result code, restarting the activity so a playlist just created or edited
        // shows up.
        Intent i=new Intent(this,PlayListClass.class);
        startActivity(i);
        finish();
    }

    public static final int CODE_RETURN_KEY=1231;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if(v.getId()==R.id.listView){
            //establecer titulo
            AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)menuInfo;
            // info.position indexes a fresh UtilIO.getPlaylists array, so it must keep the same
            // order as the adapter's list.
            menu.setHeaderTitle(getString(R.string.options) +" playlist " +UtilIO.getPlaylists(this)[info.position]);

            String[] esp_menu={"Renombrar","Editar","Eliminar"};
            String[] eng_menu={"Rename","Edit","Delete"};
            String[] fr_menu={"Renommer","Éditer","Éliminer"};
            // English is the default and Spanish or French follow the device language. Item ids 0
            // to 2 are the array indexes.
            menuItems=eng_menu;
            if(Locale.getDefault().getLanguage().compareTo("es")==0)
                menuItems=esp_menu;
            if(Locale.getDefault().getLanguage().compareTo("fr")==0)
                menuItems=fr_menu;

            for(int i=0;i<menuItems.length;i++)
                menu.add(Menu.NONE, i, i, menuItems[i]);


        }
    }

    String[] menuItems;
    //context menu
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        String listItemName=UtilIO.getPlaylists(this)[info.position];

        // Items are matched by title against menuItems as built in onCreateContextMenu, so both
        // must use the same language.
        if(item.getTitle().toString().compareTo(menuItems[0])==0){
            //RENAME
            do_rename(listItemName);
        }
        if(item.getTitle().toString().compareTo(menuItems[1])==0){
            //EDIT
            do_edit(listItemName);
        }
        if(item.getTitle().toString().compareTo(menuItems[2])==0){
            //DELETE
            do_delete(listItemName);
        }

        return true;
    }

    private void do_rename(String playlistName){
        // Setting the old name makes the shared dialog report a rename instead of a new playlist.
        PlayListClass.playlistName=playlistName;
        FragmentManager manager=getFragmentManager();

        myDialog=new InputPlaylistName();
        myDialog.show(manager,"InputPlayListName");
    }

    private void do_edit(String playlistName){
        Intent i=new Intent(this,PlayListSongsClass.class);
        i.putExtra(PlayListClass.PLAYLIST_NAME_KEY,playlistName);
        startActivityForResult(i,CODE_RETURN_KEY);
    }

    private void do_delete(String playlistName){
        // The confirm dialog reads its target from this static field.
        PlayListClass.playlistName=playlistName;
        FragmentManager fm = getFragmentManager();
        DeletePlaylistConfirmDialog deletePlaylistConfirmDialog= new DeletePlaylistConfirmDialog();
        deletePlaylistConfirmDialog.show(fm,"Delete Playlist Confirm Dialog");
    }

    //null old name: new playlist, otherwise rename the playlist with the old name.
    @Override
    public void onDialogMessage(String oldName, String message) {
        if(oldName==null){
            Intent i=new Intent(this,PlayListSongsClass.class);
            i.putExtra(PlayListClass.PLAYLIST_NAME_KEY,message);
            // A new playlist only exists once songs are saved in PlayListSongsClass, and its
            // result restarts this list.
            startActivityForResult(i,CODE_RETURN_KEY);
        }else{
            // Renames in storage first, then mirrors the change in the in-memory list and re-sorts
            // it in the stored, case-insensitive order so the view matches.
            UtilIO.updatePlaylistName(this,oldName,message);

            // Sorting inside the loop runs only for the matching entry, since a rename leaves one
            // entry equal to oldName.
            for(int i=0;i<playlistNames.size();i++)
                if(playlistNames.get(i).compareTo(oldName)==0){
                    playlistNames.set(i,message);
                    Collections.sort(playlistNames, String.CASE_INSENSITIVE_ORDER);

                }

                refresh();

            // Lets the playback service reload its playlists after a rename, still on the renamed
            // playlist if it was playing.
            if(BackgroundControl.context.currentPlaylist.compareTo(oldName)==0)
                BackgroundControl.context.currentPlaylist=message;
            BackgroundControl.context.updatePlaylists();
        }
    }

    /**
     * Redraws the list after playlistNames has been changed in place.
     */
    public void refresh(){
        adapter.notifyDataSetChanged();
    }

}
