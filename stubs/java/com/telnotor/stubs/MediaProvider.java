// Stand-in for the device's gallery (the MediaStore provider, authority media): whoever registers it adds files
// with add(collection, path); a query on an item's Uri answers its _data path.
package com.telnotor.stubs;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

public class MediaProvider extends ReadOnlyProvider {
	private final Map<Uri, String> items = new HashMap<Uri, String>();

	public synchronized Uri add(Uri collection, String path) {
		Uri item = Uri.withAppendedPath(collection, String.valueOf(items.size() + 1));
		items.put(item, path);
		return item;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (projection == null)
			projection = new String[] { MediaStore.MediaColumns.DATA };
		MatrixCursor c = new MatrixCursor(projection);
		String path = items.get(uri);
		if (path != null) {
			Object[] row = new Object[projection.length];
			for (int i = 0; i < row.length; i++)
				if (MediaStore.MediaColumns.DATA.equals(projection[i]))
					row[i] = path;
			c.addRow(row);
		}
		return c;
	}
}
