/*
 * Serves contact photos to other apps as read-only file descriptors. openFile reads a contact id
 * from the end of the URI and looks for a cached PNG of that photo on external storage. If the
 * cache is missing, it writes one from AppData, then opens the file. The other ContentProvider
 * operations are stubs that return 0 or null, so openFile is the only path that yields data. Once
 * a cache file exists it is opened as it stands and is never rewritten here.
 */
package teq.qDial;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import teq.common.Lib;

public class PhotoFromHomeProvider extends ContentProvider 
{
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
		return 0;
	}

	@Override
	public String getType(Uri uri) 
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		return null;
	}

	@Override
	public boolean onCreate() 
	{
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
	{
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, 
	  String[] selectionArgs) 
	{
		return 0;
	}
	
	@Override
	public ParcelFileDescriptor openFile (Uri uri, String mode)
	{
		Lib.Log("PhotoFromHomeProvider.openFile uri:" + uri.toString());
		
		// The id is the text after the last "/", so a URI ending in "/42" gives 42; a tail that is
		// not a number makes parseLong throw NumberFormatException.
		long conId = Long.parseLong(uri.toString().substring(uri.toString().lastIndexOf("/") + 1));
		
		String path = Environment.getExternalStorageDirectory().toString() + "/.qdialcache/photos/" + conId;
		File file = new File(path);
		// The contact is only looked up when the cache is absent; an existing file is served
		// without touching AppData.
		if (!file.exists())
		{
			Lib.Log("PhotoFromHomeProvider.openFile - Creating cache file:" + path);
			AppData appData = AppData.GetInstance(getContext());
			ContactData conData = appData.FindContact(conId);
			// A null return tells the caller there is no photo for this id.
			if (conData == null || conData.GetPhoto() == null)
			{
				Lib.Log("PhotoFromHomeProvider.openFile - contact data not found.");
				return null;
			}
			else
			{
				try 
				{
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					// The quality value of 100 has no effect for PNG, which is lossless.
					conData.GetPhoto().compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
				} 
				catch (Exception e) 
				{
					Lib.Log("PhotoFromHomeProvider.openFile - Unable to create cache file.");
					return null;
				}
			}
		}
		
		ParcelFileDescriptor pfd = null;
		try 
		{
			// The file is opened read-only, so callers can read the photo but cannot change the
			// cache.
			pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} 
		catch (FileNotFoundException e) 
		{
			// On failure pfd stays null, so the caller gets null just as in the no-photo case.
			Lib.Log("PhotoFromHomeProvider.openFile - Error open ParcelFileDescriptor.",e);
		}
		return pfd;
	}
}
