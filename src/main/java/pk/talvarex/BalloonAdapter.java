/*
 * Draws the whole info window for Google Maps markers. getInfoWindow inflates the balloon layout
 * on every call and fills in the marker's title and snippet. Because it always returns a view, the
 * map never falls back to getInfoContents.
 */
package pk.talvarex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class BalloonAdapter  implements GoogleMap.InfoWindowAdapter
{
        LayoutInflater inflater = null;
        private TextView textViewTitle;
        private TextView textViewDetails;
        Context context;
        public BalloonAdapter(LayoutInflater inflater,Context con) {
                this.inflater = inflater;
                context=con;
        }

    @Override
        public View getInfoWindow(Marker marker)
        {
                // A fresh view is built on every call, so settings from an earlier marker never
                // carry over.
                View v=inflater.inflate(R.layout.balloon, null);
                if(marker!=null)
                {
                		textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
                        textViewDetails = (TextView) v.findViewById(R.id.textViewDetails);
                        textViewTitle.setText(marker.getTitle());
                        
                        if(marker.getSnippet().equals(""))
                        {
                        	// Without details, the title gets a bottom margin scaled to the screen density
                        	LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        	Integer margin= 0;
                        	double screenDensity=this.context.getResources().getDisplayMetrics().density;
                        	// The margin is in raw pixels, chosen by density bucket. For example,
                        	// a density of 2.625 fails the 4.0 and 3.0 tests and gets 9. The last
                        	// branch catches everything below 1.0.
                        	if(screenDensity >= 4.0)
                                  margin=13;
                        	else if(screenDensity >= 3.0)
                                  margin=11;
                          	else if(screenDensity >= 2.0)
                                        margin=9;
                                else if(screenDensity >= 1.5)
                                        margin=8;
                                else if(screenDensity >= 1.0)
                                        margin=7;
                                else if(screenDensity < 1.0)
                                        margin=6;
                        	params.setMargins(0, 0, 0, margin);
                        	textViewTitle.setLayoutParams(params);
                        	textViewDetails.setVisibility(View.GONE);
                        }
                        else
                        {
                        	// Shows the details explicitly instead of relying on the layout's
                        	// default visibility.
                        	textViewDetails.setVisibility(View.VISIBLE);
                        }
                        // Runs in both branches, so a hidden details view still receives the empty
                        // snippet.
                        textViewDetails.setText(marker.getSnippet());
                }
                return v;
        }

        @Override
        public View getInfoContents(Marker marker) {
                return null;
        }
}
