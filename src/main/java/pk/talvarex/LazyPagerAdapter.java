/*
 * Supplies a ViewPager with full-screen pages, one per URL, each a gallery_view whose
 * TouchImageView gets its URL through imageLoader. Every page that is built also installs a
 * page-change listener on the pager. That listener passes each selected position to all callbacks
 * added through addPagePositionListener, in the order they were added.
 */
package pk.talvarex;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

// For displaying Full Screen Thumbnails
public class LazyPagerAdapter extends PagerAdapter {

    private Activity activity;
    private String[] urls = {""};
    private static LayoutInflater inflater = null;
    public  ImageLoader imageLoader;
    List<pagePositionListener> callbackFunctions;
    public LazyPagerAdapter(Activity a, ArrayList<String> d) {
        activity = a;
        callbackFunctions = new ArrayList<pagePositionListener>();
        // The URLs are copied into an array here, so editing the list afterwards does not change
        // the page count.
        urls = d.toArray(new String[d.size()]);
        imageLoader = new ImageLoader(activity.getApplicationContext());
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        // A fresh view is inflated for each page and nothing is recycled; destroyItem removes it
        // from the pager again.
        View viewResponse = inflater.inflate(R.layout.gallery_view, null);
        TouchImageView image = (TouchImageView)viewResponse.findViewById(R.id.thumbnail_gallery_image);
        image.setMaxZoom(4.0f);

        imageLoader.DisplayImage(urls[position], image);
        ((ViewPager) container).addView(viewResponse, 0);

        /* Notify the registered listeners when a page gets selected */
        ((ViewPager) container).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // setOnPageChangeListener keeps a single listener, so each page that is built replaces
            // the previous listener with an equivalent one, and callbacks fire once per selection.
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                for (pagePositionListener callbackFunction: callbackFunctions){
                    callbackFunction.pageSelected(position);
                }
            }
        });
        // The page view itself is the key object, which is why isViewFromObject compares by
        // identity.
        return viewResponse;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    public interface pagePositionListener{
        public void pageSelected(int pos);
    }

    /**
     * Registers a listener. Listeners are never removed, and one added twice is called twice per
     * page change.
     */
    public void addPagePositionListener(pagePositionListener callbackFunction){
        callbackFunctions.add(callbackFunction);
    }
}
