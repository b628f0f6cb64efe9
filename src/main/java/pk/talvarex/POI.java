package pk.talvarex;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A point of interest near a route (GetPOIs reply). Its marker shows the name as title and the
 * sub-category as snippet, with the brand icon when the sub-category is a known brand.
 */
public class POI
{
	public MarkerOptions poiMarker;

	public POI(Context context,String index,String name,String lat,String lng,String categoryId,
			String subCategoryId,String subCategoryName,String groupId,String groupName)
	{
		poiMarker=new MarkerOptions()
				.position(new LatLng(Double.parseDouble(lat),Double.parseDouble(lng)))
				.title(name)
				.snippet(subCategoryName)
				.icon(BitmapDescriptorFactory.fromResource(Navigator.findGroupResource(categoryId,subCategoryName,groupName,R.drawable.marker_other)));
	}
}
