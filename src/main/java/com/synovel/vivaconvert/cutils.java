package com.synovel.vivaconvert;

import android.database.Cursor;
import android.provider.BaseColumns;

/**
 * Static helpers that read typed values from a media store cursor by column name.
 */
public class cutils{
	 public cutils() {
	    }
	public static int getInt(Cursor cursor, String column)
    {
        // An unknown column name throws IllegalArgumentException rather than reading index -1.
        return cursor.getInt(
            cursor.getColumnIndexOrThrow(column));
    }
    
    // get the _id column value of the given cursor as a string
    public static String getId(Cursor cursor)
    {
        int idColumn = cursor.getColumnIndexOrThrow(BaseColumns._ID);
        return String.valueOf(cursor.getLong(idColumn));
    }
    
    // get file time (in formatted string) from given time column name
    public static String getTime(Cursor cursor, String column)
    {
        return DurationUtils.toFormattedTime(getInt(cursor, column));
    }
}
