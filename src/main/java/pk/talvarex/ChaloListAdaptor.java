/*
 * Shows one text row per string in the caller's list, which is held by reference, not copied. Rows
 * are recycled with a ViewHolder tagged on each view. getItem and getItemId return "" and 0 for
 * every position, so callers must look up rows in their own list.
 */
package pk.talvarex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ChaloListAdaptor extends BaseAdapter
{
	private LayoutInflater mInflater;
	ArrayList<String> listOfItems=new ArrayList<String>();
	private Context cntxt;
	public ChaloListAdaptor(Context context,ArrayList<String> myItems)
	{	
			mInflater = LayoutInflater.from(context);
			listOfItems=myItems;
			cntxt=context;
	}

	@Override
	public int getCount()
	{
		return listOfItems.size();
	}

	@Override
	public Object getItem(int position) {
		return "";
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{	
	  ViewHolder holder;
	
		if (convertView == null)
		{
			// The holder is stored as the view's tag, so recycled rows skip the findViewById
			// lookups.
			convertView = mInflater.inflate(R.layout.addplace_type_list_item, null);
			holder = new ViewHolder();
			holder.placeTypeImage = (ImageView) convertView.findViewById(R.id.placeTypeImage);
			holder.placeTypeText = (TextView) convertView.findViewById(R.id.placeTypeText);
			holder.placeTypeSeperator=(TextView)convertView.findViewById(R.id.placeTypeSeperator);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.placeTypeText.setText(listOfItems.get(position));
		// The separator colour is set on every row, because a recycled view would otherwise keep
		// its previous colour. Only the "Multan" row gets white.
		if(listOfItems.get(position).equals("Multan"))
		holder.placeTypeSeperator.setBackgroundColor(cntxt.getResources().getColor(R.color.white));
		else
			holder.placeTypeSeperator.setBackgroundColor(cntxt.getResources().getColor(R.color.lightblue));
		// The image is hidden on every row.
		holder.placeTypeImage.setVisibility(View.GONE);
		return convertView;
	}

	class ViewHolder
	{
		ImageView placeTypeImage;
		TextView placeTypeText;
		TextView placeTypeSeperator;
	}
	
}
