/*
 * A mutable record for one place in a result list, filled field by field through setters and read
 * back through getters. No method does more than store or return a value, except setIsFavorite,
 * which turns an int flag into the boolean that isFavorite reports. Ratings are kept as the
 * strings received rather than as numbers. The logo is held twice: as a fetched Bitmap and as the
 * URL it came from.
 */
package pk.talvarex;

import android.graphics.Bitmap;

/**
 * One place of a result list. Text fields start as "" and the user rating as "0", because callers
 * compare them with equals("") or parse them.
 */
public class NearPlaces
{
	/**
	 * The empty-string defaults keep getters from returning null unless a setter is passed null,
	 * since each setter stores its argument as given.
	 */
	private String id="",name="",address="",distance="",phone="",latLng="";
	private String logoUrl="",catId="",catName="",groupName="",subCatId="",subCatName="";
	/**
	 * userRating and avgRating start as "0", so parsing them gives a number even before any rating
	 * is set.
	 */
	private String chalo_url="",placeType="",userRating="0",avgRating="0",userComment="";
	private String placeEmail="",creatorEmail="",logoDetail="";
	/**
	 * Unlike the strings, logo has no default: getLogo returns null until setLogo is called,
	 * whatever logoUrl holds.
	 */
	private Bitmap logo;
	private boolean hasATM=false;
	private boolean favorite=false;

	public String getID()
	{
		return id;
	}

	public void setID(String id)
	{
		this.id=id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name=name;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address=address;
	}

	public String getDistance()
	{
		return distance;
	}

	public void setDistance(String distance)
	{
		this.distance=distance;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone=phone;
	}

	// "lat,lng"
	public String getLatLng()
	{
		return latLng;
	}

	public void setLatLng(String latLng)
	{
		this.latLng=latLng;
	}

	public Bitmap getLogo()
	{
		return logo;
	}

	public void setLogo(Bitmap logo)
	{
		this.logo=logo;
	}

	public String getLogoUrl()
	{
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl)
	{
		this.logoUrl=logoUrl;
	}

	/**
	 * getCattId returns catId, the value stored by setCatId.
	 */
	public String getCattId()
	{
		return catId;
	}

	public void setCatId(String catId)
	{
		this.catId=catId;
	}

	public void setCatName(String catName)
	{
		this.catName=catName;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName=groupName;
	}

	public void setSubCatId(String subCatId)
	{
		this.subCatId=subCatId;
	}

	public String getSubCatName()
	{
		return subCatName;
	}

	public void setSubCatName(String subCatName)
	{
		this.subCatName=subCatName;
	}

	public void setHasATM(boolean hasATM)
	{
		this.hasATM=hasATM;
	}

	public String getChalo_url()
	{
		return chalo_url;
	}

	public void setChalo_url(String chalo_url)
	{
		this.chalo_url=chalo_url;
	}

	public String getPlaceType()
	{
		return placeType;
	}

	public void setPlaceType(String placeType)
	{
		this.placeType=placeType;
	}

	public boolean isFavorite()
	{
		return favorite;
	}

	// 1 marks a favourite, 0 not
	public void setIsFavorite(int isFavorite)
	{
		// Only exactly 1 sets the flag. For example, setIsFavorite(1) gives true, while 0, 2 or -1
		// all give false.
		favorite=(isFavorite==1);
	}

	public String getUserRating()
	{
		return userRating;
	}

	public void setUserRating(String userRating)
	{
		this.userRating=userRating;
	}

	public String getAvgRating()
	{
		return avgRating;
	}

	/**
	 * setAverageRating writes the field that getAvgRating reads.
	 */
	public void setAverageRating(String avgRating)
	{
		this.avgRating=avgRating;
	}

	public String getUserComment()
	{
		return userComment;
	}

	public void setUserComment(String userComment)
	{
		this.userComment=userComment;
	}

	public void setPlaceEmail(String placeEmail)
	{
		this.placeEmail=placeEmail;
	}

	public void setCreatorEmail(String creatorEmail)
	{
		this.creatorEmail=creatorEmail;
	}

	public void setLogoDetail(String logoDetail)
	{
		this.logoDetail=logoDetail;
	}
}
