/*
 * Supplies the app's SQLite database by copying the bundled chalo.db from the assets to the app's
 * database path the first time it is missing. The constructor fills the static path fields and
 * then runs the copy, and it shares the Navigator.dbNotFound flag with the rest of the app.
 * onCreate does nothing because the schema comes with the copied file. onUpgrade adds the
 * countries table to a version-1 database, and backupDB copies the file to the root of external
 * storage.
 */
package pk.talvarex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("SdCardPath")
public class DatabaseHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME="chalo.db";
	/**
	 * SQLiteOpenHelper runs onUpgrade when the file's stored version is below this number, on the
	 * first getReadableDatabase or getWritableDatabase call.
	 */
	private static int DATABASE_VERSION = 10;
	
	//Section New Countries Related Queries
	private static String create_table_countries="CREATE TABLE COUNTRIES(CountryId INTEGER PRIMARY KEY, CountryName TEXT)";
	private static String alter_table_cities="ALTER TABLE CITIES ADD COLUMN CountryId INTEGER DEFAULT 1";
	private static String insert_country_pakistan="INSERT INTO COUNTRIES(CountryId , CountryName) VALUES(1,'Pakistan')";
	private static Context myContext;
	private static File dbDir;
	private static File dbFile;

	public DatabaseHelper(Context context)throws IOException
	{
		super(context,DATABASE_NAME,null,DATABASE_VERSION);
		myContext=context;
		dbFile=context.getDatabasePath(DATABASE_NAME);
		dbDir=dbFile.getParentFile();
		createDatabaseIfNotExists(context);
	}

	// Copies the bundled database from the assets when it is not yet on the device
	public static  void createDatabaseIfNotExists(Context context) throws IOException
	{
		// Relies on dbDir and dbFile, which the constructor sets, so it must run only after a
		// helper has been constructed.
		if(!dbDir.exists())
		{
			dbDir.mkdir();
			Navigator.dbNotFound=true;
		}
		else if(!dbFile.exists())
		{
			Navigator.dbNotFound=true;
		}
		if(Navigator.dbNotFound)
		{
			InputStream in=context.getAssets().open(DATABASE_NAME);
			OutputStream outdb=new FileOutputStream(dbFile);
			byte[] buff=new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while( (length=in.read(buff))>0)
			{
				outdb.write(buff,0,length);
			}
			outdb.flush();
			outdb.close();
			in.close();
			// copied once: a later helper (for backupDB) must not overwrite the live database
			Navigator.dbNotFound=false;
		}
	}
	
	public boolean backupDB()
	{
		InputStream input=null;
		OutputStream output=null;
		try
	    {
			input=new FileInputStream(dbFile);
			// Writes "chalo.db" at the root of external storage, replacing any earlier backup.
			String outPutPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+DATABASE_NAME;
			output=new FileOutputStream(outPutPath);
			byte[] buff=new byte[1024];
			int length;
			while( (length=input.read(buff))>0)
			{
				output.write(buff,0,length);
			}
			output.flush();
			output.close();
			input.close();	
			return true;
	    }
		catch(IOException e)
		{
			// On failure, closes whichever streams were opened, ignores errors from closing, and
			// returns false.
			e.printStackTrace();
			try
			{
				if(input!=null) input.close();
				if(output!=null) output.close();
			}
			catch(IOException closeError)
			{
			}
			return false;
		}		
	}
	
	@Override
    public void onCreate(SQLiteDatabase db)
	{		
		
    }
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Checks the database's own stored version, not oldVersion, so only a version-1 file is
		// changed. The added CountryId defaults to 1, which links existing cities to the country
		// row inserted next.
		if(db.getVersion()==1)
		{
			db.execSQL(create_table_countries);
			db.execSQL(alter_table_cities);
			db.execSQL(insert_country_pakistan);
			db.setVersion(newVersion);
		}
	}
	
}
