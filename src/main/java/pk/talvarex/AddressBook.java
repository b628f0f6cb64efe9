/*
 * Holds one parsed address record (city, scheme, phase, block, street and plot) and writes it into
 * the local SQLite tables through the shared Navigator.db. Setters take string values, parsing ids
 * with Integer.parseInt, and each insert method then stores whatever values were set last, so the
 * matching ids and names must be set before calling the insert. All database inserts reuse one
 * ContentValues object. Besides the tables, the record gathers plot labels in plotNames, adds near
 * places and friends to Navigator lists, and keeps fault, paging and coordinate strings for the
 * caller to read.
 */
package pk.talvarex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class AddressBook
{		
	public static String NoStreetString="No Street";
	public boolean cityChanged=false;
	public boolean error=false;
	public Integer placeId=0;
	public String placeName="";
	public String faultCode="";
	public String faultString="";	
	public String successString="";
	/**
	 * Shared by every insert method and cleared first in each, so keys from an earlier table never
	 * reach the next insert. The 4 is only a starting capacity; insertPlot puts eight keys and the
	 * map grows.
	 */
	private ContentValues values=new ContentValues(4);
	public int pageNumber=0;
	public int totalPages=0;
	/**
	 * These keep their last parsed value across inserts, so insertPlot writes whichever city,
	 * scheme, phase and block ids were set most recently.
	 */
	private int cityID=0,schemeID=0,phaseID=0,blockID=0;
	private String cityName="",schemeName="",phaseName="",blockName="";
	private String plotNumber="",streetName="";
	public String toLat="0",toLong="0",fromLat="0",fromLong="0";  
	public String poiLat="0",poiLong="0",poiName="";
	public String schemesAgainst="",phasesAgainst="",blocksAgainst="",streetsAgainst="",housesAgainst="";
	public String responseType="Fault";
		
	private Cursor result; 
	public static String NoPhase="No Phase";
	public static String NoBlock="No Block"; 
	public static String NoStreet="No Street";
	public ArrayList<String> plotNames=new ArrayList<String>();
	public AddressBook(Context context)
	{		
		// Reads the starting coordinates while holding the preferences object's lock, with "0" as
		// the default for each. notifyAll wakes any thread waiting on that same monitor.
		synchronized(Navigator.locationPrefs)
		{
			fromLat=Navigator.locationPrefs.getString("Lat", "0");
			fromLong=Navigator.locationPrefs.getString("Long", "0");
			Navigator.locationPrefs.notifyAll();
		 }
	}
	public String getHouseNumber()
	{
		return plotNumber;
	}

	public Integer getPlaceId()
	{
		return placeId;
	}

	public String getPlaceName()
	{
		return placeName;
	}

	/**
	 * The four ids are concatenated into the SQL, while street and plot are bound as parameters.
	 * Returns the open cursor only when at least one row matches, and the caller must close it.
	 * With no match the cursor is closed here and null is returned.
	 */
	public Cursor getLatLng(long cid,long schmid,long phsid,long blkid,String strtn,String plotn)
	{
       result =Navigator.db.rawQuery("SELECT Lat,Lng FROM PLOTS WHERE " +
    		                         "CityId="+cid+" and SchemeId="+schmid+
    		                         " and PhaseId="+phsid+" and BlockId="+blkid+
    		                         " and StreetName=? and Plot=?",
    		                         new String[]{String.valueOf(strtn),String.valueOf(plotn)});
		if(result.getCount()>0)
		{
			return result;
		}
		else
		{
			result.close();
			return null;
		}
	}

	public void insertBlock()
	{						
		values.clear();
		values.put("BlockId",blockID);
		values.put("BlockName",blockName);
		values.put("PhaseId",phaseID);
		Navigator.db.insert("BLOCKS",null,values);
	}

	public void insertCity()
	{	
			values.clear();			
			values.put("CityId",cityID);
			values.put("CityName",cityName);
			// The second argument is only used when the values are empty, and here they always
			// hold two keys.
			Navigator.db.insert("CITIES","CityID,CityName",values);
   	}

	public void insertHouse()
	{
	  	// Adds a display label without touching the database. For example, plot "12" on street "5"
	  	// gives "12 (5)", and an empty street gives just "12".
	  	if(streetName.length()>0)
	  	{
	   		plotNames.add(plotNumber+" ("+streetName+")");
		}
	  	else
	  	{
			plotNames.add(plotNumber);
		}
	  	// Clearing both fields means the next house starts empty, and an insertPlot called
	  	// afterwards would store empty street and plot values.
	  	plotNumber="";streetName="";
	}

	public void insertNearPlace(NearPlaces nearPlace)
	{
		Navigator.myPlaces.add(nearPlace);
	}
	
	public void insertFriends(Friends people)
	{
		Navigator.chaloFriends.add(people);
		
	}
	
	public void insertPhase()
	{		
		values.clear();					
		values.put("PhaseId",phaseID);
		values.put("PhaseName",phaseName);
		values.put("SchemeId",schemeID);
		Navigator.db.insert("PHASES","PhaseId,PhaseName,SchemeID",values);
	}
	
	public void insertPlot()
	{		
		values.clear();					
		values.put("CityId",cityID);
		values.put("SchemeId",schemeID); 				
		values.put("PhaseId",phaseID);
		values.put("BlockId",blockID); 				
		values.put("StreetName",streetName);
		values.put("Plot",plotNumber);
		// Coordinates are stored as the strings given to setToLat and setToLong, which default to
		// "0".
		values.put("Lat",toLat);
		values.put("Lng",toLong);
		Navigator.db.insert("PLOTS",null,values);
	}
	
	public void insertScheme()
	{		
		values.clear();					
		values.put("SchemeId",schemeID);
		values.put("SchemeName",schemeName);
		values.put("CityId",cityID);
		Navigator.db.insert("SCHEMES","SchemeId,SchemeName,CityID",values);
	}

	public void setBlockId(String blocksId)
	{
		// Like the other id setters, this throws NumberFormatException on text that is not an
		// integer.
		blockID=Integer.parseInt(blocksId);
	}

	public void setPlaceId(String placesId)
	{
		placeId=Integer.parseInt(placesId);
	}
	
	public void setPlaceName(String placeName)
	{
		this.placeName=placeName;
	}
	
	public void setBlockName(String blockName)
	{
		this.blockName=blockName;
	}
	
	public void setBlocksAgainst(String blocksAgainst)
	{
		this.blocksAgainst=blocksAgainst;
	}

	public void setCityFlag(boolean cityFlag)
	{
		cityChanged=cityFlag;
	};

	public void setCityId(String cityId)
	{
		cityID=Integer.parseInt(cityId);
	}
	
	public void setCityName(String cityName)
	{
		this.cityName=cityName;
	}

	public void setFaultCode(String faultCode)
	{
		this.faultCode=faultCode;
	}

	public void setFaultString(String faultString)
	{
		this.faultString=faultString;
		// Sets the error flag as a side effect. Nothing in this class clears it again.
		error=true;
	}

	public void setFromLat(String lat)
	{
		this.fromLat=lat;
	}

	public void setfromLong(String Long)
	{
		this.fromLong=Long;
	}

	
	public void setHouseAgainst(String housesAgainst)
	{
		this.housesAgainst=housesAgainst;
	}

	public void setHouseNumber(String houseNumber)
	{
		this.plotNumber=houseNumber;
	}
	
	public void setPagesInfo(String pgInfo)
	{
		// Expects "page:total"; for example, "2:7" gives pageNumber 2 and totalPages 7. Input
		// without a colon throws ArrayIndexOutOfBoundsException.
		String[] arrPages=pgInfo.split(":");
		this.pageNumber=Integer.valueOf(arrPages[0]);
		this.totalPages=Integer.valueOf(arrPages[1]);
	}

	public void setPhaseId(String phaseId)
	{
		phaseID=Integer.parseInt(phaseId);
	}
	
	public void setPhaseName(String phaseName)
	{
		this.phaseName=phaseName;
	}
	
	public void setPhasesAgainst(String phasesAgainst)
	{
		this.phasesAgainst=phasesAgainst;
	}
	
	public void setPoiLat(String Lat)
	{
		this.poiLat=Lat;
	}
	
	public void setPoiLong(String Long)
	{
		this.poiLong=Long;
	}
	
	public void setPoiName(String poiName)
	{
		this.poiName=poiName;
	}
	
	public void setResponseType(String respType)
	{
		this.responseType=respType;
	}
	
	public void setSchemeId(String schemeId)
	{
		schemeID=Integer.parseInt(schemeId);
	}
	
	public void setSchemeName(String schemeName)
	{
		this.schemeName=schemeName;
	}

	public void setSchemesAgainst(String schemesAgainst)
	{
		this.schemesAgainst=schemesAgainst;
	}

	public void setStreetAgainst(String streetsAgainst)
	{
		this.streetsAgainst=streetsAgainst;
	}

	public void setStreetName(String streetName)
	{
		// Replaces only the first "Other Streets", so "Other Streets" becomes "No Street". The
		// replacement is read from the non-final static field at call time.
		this.streetName=streetName.replaceFirst("Other Streets",NoStreetString);
	}

	public void setToLat(String Lat)
	{
		this.toLat=Lat;
	}

	public void setToLong(String Long)
	{
		this.toLong=Long;
	}
	
	public void addPoi()
	{
	}
	
	
	
}
