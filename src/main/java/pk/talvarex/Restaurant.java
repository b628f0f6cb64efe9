/*
 * A holder for one restaurant's details, mostly public fields set directly. Each facility setter
 * calls addFacility, which grows one comma-separated label string.
 */
package pk.talvarex;

import java.util.ArrayList;

/**
 * The restaurant shown by RestaurantDetails (Navigator.restaurant). The facility setters append
 * a label to facitlities when the restaurant has it.
 */
public class Restaurant
{
	public String Id="",Name="",addressEntire="",addressSmall="",url="";
	public String Couisine="",Website="",costPerHead="",PaymentMethods="",Timings="";
	/**
	 * This starts as one empty phone, not an empty array, so reading Phones[0] does not fail.
	 */
	public String[] Phones={""};
	public String facitlities="";
	public boolean HomeDel=false,DineIn=false;
	public ArrayList<String> photosUrl=new ArrayList<String>();
	public ArrayList<String> menusUrl=new ArrayList<String>();

	private void addFacility(boolean has,String label)
	{
		if(has)
		{
			// The first label is added bare and later ones follow ", ". For example, Wifi then
			// Live music gives "Wifi, Live music". Calling the same setter twice with true repeats
			// its label, and passing false adds nothing.
			facitlities+=facitlities.equals("")?label:", "+label;
		}
	}

	public void setWifi(boolean wifi)
	{
		addFacility(wifi,"Wifi");
	}

	public void setOutDoorSeating(boolean outDoorSeating)
	{
		addFacility(outDoorSeating,"Outdoor seating");
	}

	public void setSmokingArea(boolean smokingArea)
	{
		addFacility(smokingArea,"Smoking area");
	}

	public void setLiveMusic(boolean liveMusic)
	{
		addFacility(liveMusic,"Live music");
	}

	public void setKidsPlayArea(boolean kidsPlayArea)
	{
		addFacility(kidsPlayArea,"Kids play area");
	}

	public void setAirCond(boolean airCond)
	{
		addFacility(airCond,"Air conditioned");
	}
}
