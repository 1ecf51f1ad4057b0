/*
 * Reads and writes the app's settings in the private "Preferences" store, and manages playlists in
 * the PLAYLISTSONG table, where each row pairs one playlist name with one song. Every getter
 * returns a fixed default when its key was never stored, and setSettings writes all keys together
 * from a UtilSettings. Each database method builds its own PlayListsSQLiteHelper at version 1 and
 * closes the database before returning. A playlist exists only through its rows, so it has no
 * separate record to create or delete.
 */
package ahc.pidev.carlos.audiohovercontroller.util;

import ahc.pidev.carlos.audiohovercontroller.R;
import ahc.pidev.carlos.audiohovercontroller.playlist.PlayListsSQLiteHelper;
import ahc.pidev.carlos.audiohovercontroller.settings.UtilSettings;

import android.app.Activity;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UtilIO {
	
	// settings
	public static final int CLARO = R.color.bg_claro;
	public static final int OSCURO = R.color.bg_oscuro;

	public static final int VIBRATOR_LENGTH_DEFAULT = 500;
	public static final int CROSSFADE_DELAY_DEFAULT = 3;
	public static final int SHAKE_COUNT_DEFAULT = 3;
	
	// playlist database
	public static final String PLAYLIST_DB = "PLAYLIST_DATABASE";
	
	// shared preferences
	private static final String PREFS = "Preferences";

	// shared preferences properties
	private static final String STYLE_KEY = "style_key";
	private static final String MP3_FILTER = "mp3Filter";
	private static final String INTERNET_KEY = "internetKey";
	private static final String CROSSFADE_DELAY = "crossfadeDelay";
	private static final String SHAKE_COUNT = "shakeCount";
	private static final String VOICE_RECON = "reconocimientoVoz";
	private static final String COLOR_KEY = "colorkey";

	
	/**
	 * Returns the resource id stored under the style key, or CLARO when nothing has been saved
	 * yet.
	 */
	public static int getBackgorundColor(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		
		if (settings.contains(STYLE_KEY)) {
			return settings.getInt(STYLE_KEY, CLARO);
		} else {
			return CLARO;
		}
	}
	
	// 1 for any stored style other than the light one, 0 otherwise
	public static int getStyle(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		
		if (settings.contains(STYLE_KEY)) {
			int color = getBackgorundColor(activity);
			
			if (color != CLARO) {
				return 1;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}
	
	/**
	 * Falls back to 5 when no interface colour has been stored. The Service overload below reads
	 * the same store, so both give the same value.
	 */
	public static int getColor(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		
		if (settings.contains(COLOR_KEY)) {
			return settings.getInt(COLOR_KEY, 5);
		} else {
			return 5;
		}
	}

	public static int getColor(Service service) {
		SharedPreferences settings = service.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		
		if (settings.contains(COLOR_KEY)) {
			return settings.getInt(COLOR_KEY, 5);
		} else {
			return 5;
		}
	}
	
	/**
	 * The filter counts as enabled until a false value is saved. The Activity overload shares the
	 * same key.
	 */
	public static boolean getMp3FilterEnabled(Service service) {
		SharedPreferences settings = service.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		
		if (settings.contains(MP3_FILTER)) {
			return settings.getBoolean(MP3_FILTER, true);
		} else {
			return true;
		}
	}
	
	public static boolean getMp3FilterEnabled(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		
		if (settings.contains(MP3_FILTER)) {
			return settings.getBoolean(MP3_FILTER, true);
		} else {
			return true;
		}
	}
	
	/**
	 * Returns CROSSFADE_DELAY_DEFAULT (3) only when the key is absent; the 0 passed to getInt is
	 * reached only if the key disappears between the two calls.
	 */
	public static int getCrossfadeDelay(Service service) {
		SharedPreferences settings = service.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		
		if (settings.contains(CROSSFADE_DELAY)) {
			return settings.getInt(CROSSFADE_DELAY, 0);
		} else {
			return CROSSFADE_DELAY_DEFAULT;
		}
	}
	
	public static int getCrossfadeDelay(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		
		if (settings.contains(CROSSFADE_DELAY)) {
			return settings.getInt(CROSSFADE_DELAY, 0);
		} else {
			return CROSSFADE_DELAY_DEFAULT;
		}
	}
	
	/**
	 * Returns SHAKE_COUNT_DEFAULT (3) when nothing is stored. Otherwise it returns the saved count
	 * unchanged, with no range check.
	 */
	public static int getShakeCount(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		
		if (settings.contains(SHAKE_COUNT)) {
			return settings.getInt(SHAKE_COUNT, 0);
		} else {
			return SHAKE_COUNT_DEFAULT;
		}
	}
	
	public static int getShakeCount(Service service) {
		SharedPreferences settings = service.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		
		if (settings.contains(SHAKE_COUNT)) {
			return settings.getInt(SHAKE_COUNT, 0);
		} else {
			return SHAKE_COUNT_DEFAULT;
		}
	}

	/**
	 * Voice recognition counts as on until a false value is saved.
	 */
	public static boolean getReconVoice(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		
		if (settings.contains(VOICE_RECON)) {
			return settings.getBoolean(VOICE_RECON, true);
		} else {
			return true;
		}
	}
	
	public static boolean getReconVoice(Service service) {
		SharedPreferences settings = service.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		
		if (settings.contains(VOICE_RECON)) {
			return settings.getBoolean(VOICE_RECON, true);
		} else {
			return true;
		}
	}
	
	/**
	 * Stages all seven keys in one editor so they are committed together. commit writes
	 * synchronously, and the method returns true whatever commit reports.
	 */
	public static boolean setSettings(UtilSettings settings, Activity activity) {
		SharedPreferences settingsSP = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settingsSP.edit();

		editor.putInt(STYLE_KEY, settings.getStyle());
		editor.putInt(CROSSFADE_DELAY, settings.getCrossfadeDelay());
		editor.putInt(SHAKE_COUNT, settings.getShakeCount());
		editor.putBoolean(MP3_FILTER, settings.getMp3Enabled());
		editor.putInt(INTERNET_KEY, settings.getInternetEnabled());
		editor.putBoolean(VOICE_RECON, settings.getReconVoice());
		editor.putInt(COLOR_KEY, settings.getColorInterface());

		editor.commit();
		return true;
	}
	
	/**
	 * Adds the pair without checking for duplicates, so calling it twice stores two identical
	 * rows; existsRow can check first. A null name or song is stored as the text "null" because of
	 * String.valueOf.
	 */
	public static void insert(Context cx, String playlist, String song) {
		PlayListsSQLiteHelper pldbh = new PlayListsSQLiteHelper(cx, PLAYLIST_DB, null, 1);
		SQLiteDatabase db = pldbh.getWritableDatabase();
		
		if (db != null) {
			db.execSQL("INSERT INTO PLAYLISTSONG (playlist, song) VALUES (?, ?)",
					new Object[] { String.valueOf(playlist), String.valueOf(song) });
			db.close();
		}
	}
	
	/**
	 * Starts as true and becomes false when the count is 0 or no database is opened. A count(*)
	 * query always returns exactly one row, so moveToFirst and getInt(0) are valid.
	 */
	public static boolean existsRow(Context cx, String playlist, String song) {
		boolean exists = true;
		PlayListsSQLiteHelper pldbh = new PlayListsSQLiteHelper(cx, PLAYLIST_DB, null, 1);
		SQLiteDatabase db = pldbh.getWritableDatabase();
		
		if (db != null) {
			Cursor mCount= db.rawQuery("select count(*) from PLAYLISTSONG where playlist=? and song=?",
					new String[] { String.valueOf(playlist), String.valueOf(song) });
			mCount.moveToFirst();
			int count= mCount.getInt(0);
			mCount.close();
			db.close();
			
			if (count == 0) {
				exists = false;
			}
			
		} else {
			exists = false;
		}
		
		return exists;
	}
	
	/**
	 * A playlist is reported as existing when at least one row carries its name, so an emptied
	 * playlist no longer exists.
	 */
	public static boolean existsPlaylist(Context cx, String playlist) {
		boolean exists = true;
		PlayListsSQLiteHelper pldbh = new PlayListsSQLiteHelper(cx, PLAYLIST_DB, null, 1);
		SQLiteDatabase db = pldbh.getWritableDatabase();
		
		if (db != null) {
			Cursor mCount= db.rawQuery("select count(*) from PLAYLISTSONG where playlist=?",
					new String[] { String.valueOf(playlist) });
			mCount.moveToFirst();
			int count= mCount.getInt(0);
			mCount.close();
			db.close();
			
			if (count == 0) {
				exists = false;
			}
			
		} else {
			exists = false;
		}
		
		return exists;
	}
	
	// returns a list of the current playlists
	public static String[] getPlaylists(Context cx) {
		String[] result;
		PlayListsSQLiteHelper pldbh = new PlayListsSQLiteHelper(cx, PLAYLIST_DB, null, 1);
		SQLiteDatabase db = pldbh.getReadableDatabase();
		
		if (db != null) {
			String[] columns = new String[1];
			columns[0] = "playlist";
			Cursor cursor = db.query(true, "PLAYLISTSONG", columns, null, null, null, null, "LOWER (playlist) ASC", null);
			result = new String[cursor.getCount()];
			
			int index = 0;
			if (cursor.moveToFirst()) {
				do {
					result[index] = cursor.getString(cursor.getColumnIndexOrThrow("playlist"));
					index++;
				} while (cursor.moveToNext());
			}
			
			cursor.close();
			db.close();
		} else {
			result = new String[0];
		}
		
		return result;
	}


	// returns the songs of a playlist, or of all playlists if playlist is null
	public static String[] getSongList(Context cx, String playlist) {
		String[] result;
		PlayListsSQLiteHelper pldbh = new PlayListsSQLiteHelper(cx, PLAYLIST_DB, null, 1);
		SQLiteDatabase db = pldbh.getReadableDatabase();
		
		if (db != null) {
			String[] columns = new String[1];
			columns[0] = "song";
			
			
			Cursor cursor = db.query(true, "PLAYLISTSONG", columns, (playlist == null ? null : "playlist=?"), (playlist == null ? null : new String[] { playlist }), null, null, "LOWER (playlist) ASC", null);
			result = new String[cursor.getCount()];
			
			int index = 0;
			if (cursor.moveToFirst()) {
				do {
					result[index] = cursor.getString(cursor.getColumnIndexOrThrow("song"));
					index++;
				} while (cursor.moveToNext());
			}
			
			cursor.close();
			db.close();
		} else {
			result = new String[0];
		}
		
		return result;
	}

	/**
	 * Deletes every row of the playlist, which also removes the name from getPlaylists.
	 */
	public static void removePlaylist(Context cx, String playlist) {
		PlayListsSQLiteHelper pldbh = new PlayListsSQLiteHelper(cx, PLAYLIST_DB, null, 1);
		SQLiteDatabase db = pldbh.getWritableDatabase();
		
		if (db != null) {
			db.execSQL("DELETE FROM PLAYLISTSONG WHERE playlist=?", new Object[] { String.valueOf(playlist) });
			db.close();
		}
	}
	
	/**
	 * Removes all rows matching the pair, including duplicates left by insert.
	 */
	public static void removeSong(Context cx, String playlist, String song) {
		PlayListsSQLiteHelper pldbh = new PlayListsSQLiteHelper(cx, PLAYLIST_DB, null, 1);
		SQLiteDatabase db = pldbh.getWritableDatabase();
		
		if (db != null) {
			db.execSQL("DELETE FROM PLAYLISTSONG WHERE (playlist=? and song=?)",
					new Object[] { String.valueOf(playlist), String.valueOf(song) });
			db.close();
		}
	}
	
	/**
	 * Renames by rewriting the playlist column of every matching row. If newName is already in
	 * use, the two playlists merge, and a song present in both then has two identical rows.
	 */
	public static void updatePlaylistName(Context cx, String oldName, String newName) {
		PlayListsSQLiteHelper pldbh = new PlayListsSQLiteHelper(cx, PLAYLIST_DB, null, 1);
	    SQLiteDatabase db = pldbh.getWritableDatabase();
	    
	    if (db != null) {
		    ContentValues values = new ContentValues();
		    values.put("playlist", newName);
		        db.update("PLAYLISTSONG", values, "playlist=?", new String[] { String.valueOf(oldName) });
			db.close();
	    }
	}
}
