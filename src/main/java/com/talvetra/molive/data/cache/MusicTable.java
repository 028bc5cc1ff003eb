/*
 * Maps MusicEntity objects to rows of the live_music table and back through the app's
 * ContentResolver, at the LIVE_MUSIC_URI kept in tableUri. createTableSql supplies the schema.
 * queryRaw turns cursor rows into entities, and insertRaw writes a fresh row. updateRaw rewrites
 * every matching row after a query shows that at least one exists. getPrimaryValue exposes the
 * entity's id, the value of F_ID, which is the column name the constructor passes to the
 * superclass. Only queryRaw holds the inherited LOCK; inserts and updates run without it.
 */
package com.talvetra.molive.data.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.talvetra.molive.data.entity.MusicEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class MusicTable extends EntityTable<MusicEntity, Serializable> {

	/**
	 * Each name is the schema column, the cursor lookup key and the ContentValues key at once, so
	 * it must match in all three places.
	 */
	public static final String COLUMN_ID = "F_ID";

	public static final String COLUMN_TITLE = "F_TITLE";
	public static final String COLUMN_ALBUM = "F_ALBUM";
	public static final String COLUMN_ARTIST = "F_ARTIST";
	public static final String COLUMN_TYPE = "F_TYPE";
	public static final String COLUMN_URL = "F_URL";
	public static final String COLUMN_PATH = "F_PATH";
	public static final String COLUMN_LYRIC_URL = "F_LYRIC_URL";
	public static final String COLUMN_LYRIC_PATH = "F_LYRIC_PATH";
	public static final String COLUMN_DISPLAY_NAME = "F_DISPLAY_NAME";
	public static final String COLUMN_YEAR = "F_YEAR";
	public static final String COLUMN_DURATION = "F_DURATION";
	public static final String COLUMN_SIZE = "F_SIZE";
	public static final String COLUMN_STATE = "F_STATE";
	/**
	 * tableUri and tableName are assigned after super returns, and createTableSql, queryRaw,
	 * insertEntity and updateRaw read them when they are called.
	 */
	public MusicTable(Context context) {
		super(context, COLUMN_ID);
		tableUri = LIVE_MUSIC_URI;
		tableName = "live_music";
	}

	/**
	 * Builds, for example, create table live_music(_id integer primary key AUTOINCREMENT,userid
	 * text unique,F_ID text,...,F_STATE integer); userid carries the unique constraint while F_ID
	 * does not.
	 */
	@Override
	public String createTableSql() {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("create table ");
		sBuffer.append(tableName);
		sBuffer.append("(");
		sBuffer.append("_id integer primary key AUTOINCREMENT,");
		sBuffer.append("userid text unique,");
		sBuffer.append(COLUMN_ID + " text,");
		sBuffer.append(COLUMN_TITLE + " text,");
		sBuffer.append(COLUMN_ALBUM + " text,");
		sBuffer.append(COLUMN_ARTIST + " text,");
		sBuffer.append(COLUMN_TYPE + " integer,");
		sBuffer.append(COLUMN_URL + " text,");
		sBuffer.append(COLUMN_PATH + " text,");
		sBuffer.append(COLUMN_LYRIC_URL + " text,");
		sBuffer.append(COLUMN_LYRIC_PATH + " text,");
		sBuffer.append(COLUMN_DISPLAY_NAME + " text,");
		sBuffer.append(COLUMN_YEAR + " text,");
		sBuffer.append(COLUMN_DURATION + " integer,");
		// The type name long is not a SQLite type keyword, so by SQLite's affinity rules it gets
		// NUMERIC affinity, and whole numbers stay integers that getLong reads back.
		sBuffer.append(COLUMN_SIZE + " long,");
		// The last column has no trailing comma, so a column added after it needs a comma added
		// here.
		sBuffer.append(COLUMN_STATE + " integer");
		sBuffer.append(");");
		return sBuffer.toString();
	}


	@Override
	protected ArrayList<MusicEntity> queryRaw(String[] projection, String where, String[] whereArgs, String sortOrder) {
		// A query holds LOCK through both the read and the mapping, so two queries through this
		// lock never interleave.
		synchronized (LOCK) {
			log.debug("query!!!!");
			//查询数据
			ContentResolver cr = context.getContentResolver();
			// Values are looked up by column name, so the projection must include every column
			// read below, or be null to select them all.
			Cursor cursor = cr.query(tableUri,
					projection, where, whereArgs, sortOrder);

			ArrayList<MusicEntity> musicEntities = new ArrayList<MusicEntity>();

			// A null cursor skips the block and yields the empty list.
			if (cursor != null) {
				int total = cursor.getCount();
				// Returning early on zero rows lets the do-while below assume a current row,
				// because it reads before it moves.
				if (total < 1) {
					cursor.close();
					return musicEntities;
				}
				// This repeats the count already known to be at least one, so moveToFirst always
				// runs here and lands on the first row.
				int position = cursor.getCount();
				if (position > 0) {
					cursor.moveToFirst();
				}
				// Each pass maps one row. Three matching rows give a list of three entities in
				// cursor order, which follows sortOrder when one is given.
				do {
					MusicEntity entity = new MusicEntity();
					entity.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
					entity.setDisplayName(cursor.getString(cursor.getColumnIndex(MusicTable.COLUMN_DISPLAY_NAME)));
					entity.setAlbum(cursor.getString(cursor.getColumnIndex(MusicTable.COLUMN_ALBUM)));
					entity.setArtist(cursor.getString(cursor.getColumnIndex(MusicTable.COLUMN_ARTIST)));
					entity.setDuration(cursor.getInt(cursor.getColumnIndex(MusicTable.COLUMN_DURATION)));
					entity.setId(cursor.getString(cursor.getColumnIndex(MusicTable.COLUMN_ID)));
					entity.setLyricPath(cursor.getString(cursor.getColumnIndex(MusicTable.COLUMN_LYRIC_PATH)));
					entity.setLyricUrl(cursor.getString(cursor.getColumnIndex(MusicTable.COLUMN_LYRIC_URL)));
					entity.setPath(cursor.getString(cursor.getColumnIndex(MusicTable.COLUMN_PATH)));
					entity.setSize(cursor.getLong(cursor.getColumnIndex(MusicTable.COLUMN_SIZE)));
					entity.setState(cursor.getInt(cursor.getColumnIndex(MusicTable.COLUMN_STATE)));
					entity.setTitle(cursor.getString(cursor.getColumnIndex(MusicTable.COLUMN_TITLE)));
					entity.setType(cursor.getInt(cursor.getColumnIndex(MusicTable.COLUMN_TYPE)));
					entity.setUrl(cursor.getString(cursor.getColumnIndex(MusicTable.COLUMN_URL)));
					entity.setYear(cursor.getString(cursor.getColumnIndex(MusicTable.COLUMN_YEAR)));
					musicEntities.add(entity);
				} while (cursor.moveToNext());
				// The cursor is closed once the loop ends, and the entities keep the values
				// already read from it.
				cursor.close();
				log.debug("query done!!!!");
			}
			return musicEntities;
		}
	}

	/**
	 * Writes one new row holding every column except _id, which AUTOINCREMENT fills. ContentValues
	 * is keyed by name, so the put order need not match the schema.
	 */
	protected void insertEntity(MusicEntity entity) {
		log.debug("insert!!!! start ");
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("userid", entity.getUserId());
		values.put(MusicTable.COLUMN_ALBUM, entity.getAlbum());
		values.put(MusicTable.COLUMN_ARTIST, entity.getArtist());
		values.put(MusicTable.COLUMN_DISPLAY_NAME, entity.getDisplayName());
		values.put(MusicTable.COLUMN_DURATION, entity.getDuration());
		values.put(MusicTable.COLUMN_ID, entity.getId());
		values.put(MusicTable.COLUMN_LYRIC_PATH, entity.getLyricPath());
		values.put(MusicTable.COLUMN_LYRIC_URL, entity.getLyricUrl());
		values.put(MusicTable.COLUMN_PATH, entity.getPath());
		values.put(MusicTable.COLUMN_SIZE, entity.getSize());
		values.put(MusicTable.COLUMN_STATE, entity.getState());
		values.put(MusicTable.COLUMN_TITLE, entity.getTitle());
		values.put(MusicTable.COLUMN_TYPE, entity.getType());
		values.put(MusicTable.COLUMN_YEAR, entity.getYear());
		values.put(MusicTable.COLUMN_URL, entity.getUrl());
		// The Uri returned by insert is discarded, so the caller learns nothing about the new row.
		resolver.insert(tableUri, values);
		log.debug("insert!!!! done ");
	}

	/**
	 * Acts only when the where clause matches at least one row. It then overwrites every matching
	 * row with all of the entity's fields, userid and F_ID included, and never inserts a row that
	 * is missing.
	 */
	@Override
	protected void updateRaw(@NonNull MusicEntity entity,String where,String[] whereArgs) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(tableUri, null, where, whereArgs, null);
		log.debug("update!!!! (cursor == null)" + (cursor == null));
		if (cursor != null) {
			log.debug("update!!!! cursor.getCount() " + cursor.getCount());
			// getCount() >= 0 holds for any count, so moveToFirst alone decides. With zero matches
			// it returns false, and the else branch closes the cursor without writing.
			if (cursor.getCount() >= 0 && cursor.moveToFirst()) {
				log.debug("update!!!! cursor move to first ");
				ContentValues values = new ContentValues();
				values.put("userid", entity.getUserId());
				values.put(MusicTable.COLUMN_ALBUM, entity.getAlbum());
				values.put(MusicTable.COLUMN_ARTIST, entity.getArtist());
				values.put(MusicTable.COLUMN_DISPLAY_NAME, entity.getDisplayName());
				values.put(MusicTable.COLUMN_DURATION, entity.getDuration());
				values.put(MusicTable.COLUMN_ID, entity.getId());
				values.put(MusicTable.COLUMN_LYRIC_PATH, entity.getLyricPath());
				values.put(MusicTable.COLUMN_LYRIC_URL, entity.getLyricUrl());
				values.put(MusicTable.COLUMN_PATH, entity.getPath());
				values.put(MusicTable.COLUMN_SIZE, entity.getSize());
				values.put(MusicTable.COLUMN_STATE, entity.getState());
				values.put(MusicTable.COLUMN_TITLE, entity.getTitle());
				values.put(MusicTable.COLUMN_TYPE, entity.getType());
				values.put(MusicTable.COLUMN_YEAR, entity.getYear());
				values.put(MusicTable.COLUMN_URL, entity.getUrl());
				// The cursor is closed before the write. The update goes to LIVE_MUSIC_URI, the
				// same URI the constructor stores in tableUri.
				cursor.close();
				cr.update(LIVE_MUSIC_URI,values, where, whereArgs);
				log.debug("update!!!! done ");
			} else {
				cursor.close();
			}
		}
	}

	/**
	 * Returns the F_ID value that identifies a music row.
	 */
	protected String getId(@NonNull MusicEntity entity) {
		return entity.getId();
	}

	/**
	 * String implements Serializable, so the id is returned as the primary value without
	 * conversion.
	 */
	@Override
	protected Serializable getPrimaryValue(@NonNull MusicEntity entity) {
		return getId(entity);
	}

	/**
	 * Every insert the superclass requests goes straight to insertEntity.
	 */
	@Override
	protected void insertRaw(MusicEntity t) {
		insertEntity(t);
	}
}
