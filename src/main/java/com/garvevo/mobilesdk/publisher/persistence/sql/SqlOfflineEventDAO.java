/*
 * Saves, lists and deletes offline events as rows of table offline_events, with each method
 * synchronized on this DAO. Events are listed oldest first, so a caller can handle them in the
 * order they were stored and then delete each one by the id that save gave it.
 */
package com.garvevo.mobilesdk.publisher.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.model.internal.OfflineEvent;
import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.persistence.OfflineEventDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline events are rows of table offline_events; the type is stored by its name.
 */
public class SqlOfflineEventDAO implements OfflineEventDAO {

  private SQLiteDatabase db;

  public SqlOfflineEventDAO(DatabaseManager databaseManager) {
    db = databaseManager.getWritableDatabase();
  }

  /**
   * Stores the event as a new row and gives it the row's id.
   */
  @Override
  public synchronized OfflineEvent save(OfflineEvent event) throws DAOException {
    try {
      ContentValues values = new ContentValues();
      values.put("url", event.getUrl());
      // Stored as a long; getOfflineEvents sorts by this column first.
      values.put("timestamp", Long.valueOf(event.getTimestamp()));
      // A null type is stored as null instead of failing on name().
      values.put("type", event.getOfflineEventType() == null ? null : event.getOfflineEventType()
          .name());
      long id = db.insert("offline_events", null, values);
      if (id < 0) {
        throw new DAOException(ErrorCause.UNDEFINED, "Could not save offline event.");
      }
      event.setId(id);
      return event;
    } catch (DAOException e) {
      throw e;
    } catch (Exception e) {
      throw new DAOException(ErrorCause.UNDEFINED, "Could not save offline event.", e);
    }
  }

  /**
   * @return the stored events, oldest first; an empty list when there are none.
   */
  @Override
  public synchronized List<OfflineEvent> getOfflineEvents() throws DAOException {
    Cursor cursor = null;
    try {
      // _id breaks ties between events stored in the same millisecond, which keeps insertion
      // order.
      cursor = db.query("offline_events", null, null, null, null, null, "timestamp, _id");
      List<OfflineEvent> events = new ArrayList<OfflineEvent>();
      if (cursor.moveToFirst()) {
        do {
          events.add(ObjectMapper.mapOfflineEvent(cursor));
        } while (cursor.moveToNext());
      }
      cursor.close();
      return events;
    } catch (Exception e) {
      if (cursor != null) {
        cursor.close();
      }
      throw new DAOException(ErrorCause.UNDEFINED, "Could not read offline events.", e);
    }
  }

  @Override
  public synchronized void delete(OfflineEvent offlineEvent) throws DAOException {
    try {
      // Matched by the id that save set; an event that was already deleted removes nothing and
      // throws nothing.
      db.delete("offline_events", "_id=?", new String[] { String.valueOf(offlineEvent.getId()) });
    } catch (Exception e) {
      throw new DAOException(ErrorCause.UNDEFINED, "Could not delete offline event.", e);
    }
  }
}
