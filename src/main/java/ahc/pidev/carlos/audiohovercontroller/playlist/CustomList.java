/*
 * Builds one row per song with its title, an optional cover and a checkbox that adds or removes
 * the song from the named playlist in storage. The checked array comes from the caller and is
 * written on every toggle, so it keeps matching the stored rows as the list scrolls. Covers show
 * only after setImages, and the array given there may still be filling in on another thread.
 */
package ahc.pidev.carlos.audiohovercontroller.playlist;

import ahc.pidev.carlos.audiohovercontroller.R;
import ahc.pidev.carlos.audiohovercontroller.util.TextComparator;
import ahc.pidev.carlos.audiohovercontroller.util.UtilIO;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomList extends ArrayAdapter<String>{
    private boolean loaded=false;
    private final String[] songs;
    private final boolean[] checked;
    private Bitmap[] images;
    private final Activity context;
    CheckBox ch_sel;
    String playlistName;
    public CustomList(Activity context, String playlistName, String[] songs, boolean[] checked) {
        super(context, R.layout.song_listview_item, songs);
        this.context = context;
        this.songs = songs;
        this.checked=checked;
        this.playlistName=playlistName;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the recycled view is not used, so each row gets
        // its own checkbox and listener.
        View rowView = context.getLayoutInflater().inflate(R.layout.song_listview_item, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.song_title);
        txtTitle.setText(songs[position]);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.imageCoverView);

        // Until setImages runs, images is null and the loaded flag keeps it from being read.
        if(loaded&&images[position]!=null)
            imageView.setImageBitmap(images[position]);


        ch_sel=(CheckBox)rowView.findViewById(R.id.checkBoxSongLv);
        // The state is restored before the listener is attached, so restoring it does not touch
        // the database.
        ch_sel.setChecked(checked[position]);
        ch_sel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The action follows the stored row rather than isChecked: an existing row is
                // removed, otherwise one is inserted. The name is normalized with
                // getDatabaseWritable to match the stored form.
                if(UtilIO.existsRow(context,playlistName,TextComparator.getDatabaseWritable(songs[position]))){
                    UtilIO.removeSong(context,playlistName,TextComparator.getDatabaseWritable(songs[position]));
                    checked[position]=false;
                }else{
                    UtilIO.insert(context,playlistName,TextComparator.getDatabaseWritable(songs[position]));
                    checked[position]=true;

                }
            }
        });
        return rowView;
    }

     /**
      * The array is kept by reference, so covers written into it later appear on the next getView.
      */
     public void setImages(Bitmap[] images){
         this.images=images;
         this.loaded=true;
     }

}
