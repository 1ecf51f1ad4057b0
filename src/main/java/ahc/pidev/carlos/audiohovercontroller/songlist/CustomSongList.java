/*
 * Adapter that fills each list row from R.layout.song_item with the song name at that position
 * and, once setImages has supplied a bitmap array, the matching cover. getView inflates a new row
 * on every call, so covers written into the array later appear on the next refresh.
 */
package ahc.pidev.carlos.audiohovercontroller.songlist;

import ahc.pidev.carlos.audiohovercontroller.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomSongList extends ArrayAdapter<String>{
    TextView txtTitle;
    private Bitmap[] images;
    final Activity context;
    private final String[] songs;
    private boolean loaded = false;
    public CustomSongList(Activity context, String[] songs)
    {
        super(context, R.layout.song_listview_item, songs);
        this.context = context;
        this.songs = songs;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.song_item, null, true);
        txtTitle = (TextView) rowView.findViewById(R.id.song_title);
        //make it unable to get focus
        txtTitle.setFocusable(false);
        txtTitle.setText(songs[position]);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.imageCoverView);
        //make it unable to get focus
        imageView.setFocusable(false);
        // loaded keeps the still-null images array from being read before setImages; the array is
        // indexed by list position, so it must be at least as long as songs.
        if (loaded && images[position] != null) imageView.setImageBitmap(images[position]);
        return rowView;
    }

    public void setImages(Bitmap[] images){
        this.images = images;
        loaded = true;
    }
}
