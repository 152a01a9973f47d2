package com.galrelio.library.gamestats;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Static helpers that keep one serialized object in the app-private file SAVE_FILE_NAME. Each save
 * replaces the previous contents.
 */
public class GameStatsManager {
	
	public static String SAVE_FILE_NAME = "GAME_STATISTICS";
	
	private GameStatsManager() {}
	
	/**
	 * Saves game data
	 * @param context
	 * @param savedGameData
	 */
	public static void save(Context context, Object savedGameData) {
		ObjectOutputStream objectOut = null;
		try {
			// Written beside the old statistics, which it replaces only once it is complete.
			FileOutputStream fileOut = context.openFileOutput(SAVE_FILE_NAME + ".tmp", Context.MODE_PRIVATE);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(savedGameData);
			// Forces the written bytes to storage before close, so a save survives the process
			// dying right afterwards.
			objectOut.flush();
			fileOut.getFD().sync();
			context.getFileStreamPath(SAVE_FILE_NAME + ".tmp").renameTo(context.getFileStreamPath(SAVE_FILE_NAME));
		} catch(Exception e) {
			Log.d("mng", "saved error 1");
			e.printStackTrace();
		} finally {
			if(objectOut != null) {
				try {
					objectOut.close();
				} catch(Exception e) {
					Log.d("mng", "saved error 2");
				}
			}
		}
	}
	
	/**
	 * Informs is saved data exists
	 * @param context
	 */
	public static boolean hasData(Context context) {
		// Only checks that the file opens. It returns true even when the contents would fail to
		// deserialize in load.
		try {
			FileInputStream fileIn = context.getApplicationContext().openFileInput(SAVE_FILE_NAME); 
			fileIn.close();
			return true;
		} catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * Loads saved game data. return IS object to be cast in corresponding type. NULL if none found.
	 * @param context
	 */
	public static Object load(Context context) {
		// Any failure (no file, a damaged stream, an unknown class) leaves this null, so callers
		// cannot tell a missing save from an unreadable one.
		Object loadedGame = null;
		ObjectInputStream objectIn = null;
		FileInputStream fileIn = null;
		try {
			fileIn = context.getApplicationContext().openFileInput(SAVE_FILE_NAME); 
			objectIn =  new ObjectInputStream(fileIn);
			loadedGame = objectIn.readObject();
		} catch(Exception e) {
		} finally {
			if(objectIn != null)
				try { objectIn.close(); } catch( Exception ee ) {}
			else if(fileIn != null)
				try { fileIn.close(); } catch( Exception ee ) {}
		}
		return loadedGame;
	}

	/**
	 * Erases current save data
	 * @param context
	 */
	public static void clear(Context context) {
		try{
			File dir = context.getApplicationContext().getFilesDir();
			File file = new File(dir, SAVE_FILE_NAME);
			// The delete result is ignored, so clearing when no save exists is not an error.
			file.delete();
		} catch ( Exception e ) {}
	}
}
