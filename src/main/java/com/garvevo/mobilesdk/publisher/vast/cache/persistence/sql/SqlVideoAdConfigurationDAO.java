/*
 * Keeps one row per ad configuration signature in VideoAdCaches. Each row holds the whole
 * GarvevoVideoConfiguration as a Java-serialized blob next to its caching limit and on/off flag.
 * addConfiguration writes through a private ObjectMapper that serializes the configuration, and
 * getAllConfigurations reads every row back, deserializing each blob. Because the signature is the
 * table's primary key and inserts replace on conflict, storing a config with an existing signature
 * overwrites the earlier row. Any failure, including a blob that no longer deserializes, surfaces
 * as DAOException and fails the whole read instead of skipping that row.
 */
package com.garvevo.mobilesdk.publisher.vast.cache.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.vast.GarvevoVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.VideoAdConfigurationDAO;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CacheableConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SqlVideoAdConfigurationDAO implements VideoAdConfigurationDAO {
    private SQLiteDatabase db;

    public SqlVideoAdConfigurationDAO(SQLiteOpenHelper helper) {
        db = helper.getWritableDatabase();
    }

    @Override
    public List<CacheableConfig> getAllConfigurations() throws DAOException {
        Cursor cursor = null;
        try {
            // No selection is given, so every configuration row is returned.
            cursor = db.query("VideoAdCaches", null, null, null, null, null, null);
            List<CacheableConfig> result = new ArrayList<CacheableConfig>();
            if (cursor.moveToFirst()) {
                do  {
                    result.add(mapper.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return result;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            throw new DAOException(ErrorCause.UNDEFINED, "Could not retrieve configuration by signature.", e);
        }
    }

    @Override
    public void addConfiguration(CacheableConfig config) throws DAOException {
        try {
            // CONFLICT_REPLACE removes the existing row with the same AdConfigurationSignature and
            // inserts the new one; a result of -1 still means SQLite could not write the row.
            if (db.insertWithOnConflict("VideoAdCaches", null, mapper.toContentValues(config), SQLiteDatabase.CONFLICT_REPLACE) < 0) {
                throw new DAOException(ErrorCause.UNDEFINED, "Could not store configuration.");
            }
        } catch (Exception e) {
            throw new DAOException(ErrorCause.UNDEFINED, "Could not store configuration.", e);
        }
    }

    private ObjectMapper<CacheableConfig> mapper = new ObjectMapper<CacheableConfig>() {

        @Override
        public CacheableConfig fromCursor(Cursor row) throws IOException, ClassNotFoundException {
            CacheableConfig result = new CacheableConfig();
            // The signature is the primary key, so it is what an insert-with-replace matches
            // against.
            result.setAdConfigSignature(row.getString(row.getColumnIndex("AdConfigurationSignature")));
            // The blob must hold an GarvevoVideoConfiguration written by serializeConfiguration. A
            // class change that breaks serialization compatibility makes older rows fail here with
            // an IOException.
            byte[] configurationContent = row.getBlob(row.getColumnIndex("SerializedAdConfiguration"));
            GarvevoVideoConfiguration configuration = deserializeConfiguration(configurationContent);
            result.setConfiguration(configuration);
            result.setMaxNumberOfCachedAds(row.getInt(row.getColumnIndex("MaxNrOfAdsForConfig")));
            // The flag is stored in an INTEGER column, and any positive value reads back as
            // enabled: true -> 1 -> 1 > 0 -> true.
            result.setIsCachingActive(row.getInt(row.getColumnIndex("CachingEnabledForConfig")) > 0);
            return result;
        }

        @Override
        public ContentValues toContentValues(CacheableConfig source) throws IOException {
            ContentValues result = new ContentValues();
            result.put("AdConfigurationSignature", source.getAdConfigSignature());
            result.put("SerializedAdConfiguration", serializeConfiguration(source.getConfiguration()));
            result.put("MaxNrOfAdsForConfig", source.getMaxNumberOfCachedAds());
            // SQLite stores the Boolean as 1 or 0 in the INTEGER column that fromCursor compares
            // against zero.
            result.put("CachingEnabledForConfig", source.isCachingActive());
            return result;
        }

        // Writes the configuration to memory with standard Java serialization and returns the
        // bytes for the blob column; the configuration's class and the objects it references must
        // be Serializable, or writeObject throws NotSerializableException.
        private byte[] serializeConfiguration(GarvevoVideoConfiguration configuration) throws IOException {
            ByteArrayOutputStream serializationStream = new ByteArrayOutputStream();
            ObjectOutput output = new ObjectOutputStream(serializationStream);
            output.writeObject(configuration);
            byte[] outputAsByteArray = serializationStream.toByteArray();
            output.close();
            serializationStream.close();
            return outputAsByteArray;
        }

        // Reverses serializeConfiguration. The cast throws ClassCastException if the blob holds
        // another type, and a null blob makes the ByteArrayInputStream constructor throw; the
        // caller wraps either in DAOException.
        private GarvevoVideoConfiguration deserializeConfiguration(byte[] serializedConfiguration) throws IOException, ClassNotFoundException {
            ByteArrayInputStream bis = new ByteArrayInputStream(serializedConfiguration);
            ObjectInput in = new ObjectInputStream(bis);
            GarvevoVideoConfiguration result = (GarvevoVideoConfiguration) in.readObject();
            bis.close();
            in.close();
            return result;
        }
    };
}
