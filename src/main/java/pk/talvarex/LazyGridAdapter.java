/*
 * Feeds a grid with one thumbnail cell per URL string. The count is the number of URLs, and each
 * cell is a thumbnail_view whose image view is handed to imageLoader with that position's URL.
 */
package pk.talvarex;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

// For displaying Thumbnails
public class LazyGridAdapter extends BaseAdapter {

    private Activity activity;
    private String[] data = {""};
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;

    public LazyGridAdapter(Activity a, ArrayList<String> d) {
        activity = a;
        // toArray copies the list, so later changes to d do not reach the grid.
        data = d.toArray(new String[d.size()]);
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return data.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        View viewResponse = convertView;
        // A recycled cell is reused as it is, and only a null convertView causes a new inflation;
        // the image is re-bound either way.
        if(viewResponse == null) {
            viewResponse = inflater.inflate(R.layout.thumbnail_view, null);
        }
        ImageView image = (ImageView)viewResponse.findViewById(R.id.thumbnail_gallery_image);
        imageLoader.DisplayImage(data[position], image);
        return viewResponse;
    }
}
