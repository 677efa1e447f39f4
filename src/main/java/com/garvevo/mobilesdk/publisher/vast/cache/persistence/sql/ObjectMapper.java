package com.garvevo.mobilesdk.publisher.vast.cache.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;

/** Maps from and to Cursor/ContentValues. */
public abstract class ObjectMapper<Mappable> {
	/** Instantiates a Mappable from a cursor. */
	public abstract Mappable fromCursor(Cursor cursor) throws Exception;

	/** Generates insertable ContentValues from an object. */
	public abstract ContentValues toContentValues(Mappable subject) throws Exception;
}
