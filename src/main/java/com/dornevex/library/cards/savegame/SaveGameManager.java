/*
 * Stores one serialized object per file name in the app's private storage and reads it back, and
 * turns short card codes into rank and suit values. The one-argument overloads all use
 * SAVE_FILE_NAME, so they act on the same file. saveGame writes it, hasSavedGame tests that it can
 * be opened, getSavedGame reads it back and clearSavedGame deletes it. decodeSuit needs the rank
 * from decodeRank first, because a ten moves the suit letter one place to the right.
 */
package com.dornevex.library.cards.savegame;

import android.content.Context;

import com.dornevex.library.cards.Card;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SaveGameManager {

    /**
     * This is the default name for the one-argument overloads; it is a non-final static, so
     * changing it redirects every later call of them.
     */
    public static String SAVE_FILE_NAME = "SAVED_GAME";

    /**
     * The object must be Serializable for writeObject to work; any exception is printed and
     * swallowed, so the caller gets no signal and the rename does not run.
     */
    public static void saveGame(Context context, Object object, String filename) {
        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        try {
            // The save is written beside the old one, which it replaces only once it is complete.
            fos = context.openFileOutput(filename + ".tmp", Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            out.writeObject(object);
            out.flush();
            // Syncing before the rename makes the bytes reach storage first, so the renamed file
            // holds the full object.
            fos.getFD().sync();
            context.getFileStreamPath(filename + ".tmp").renameTo(context.getFileStreamPath(filename));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                // Closing the object stream also closes fos beneath it.
                if (out != null) {
                    out.close();
                }
            }
            catch (Exception ignored) {}
        }
    }

    public static void saveGame(Context context, Object object) {
        saveGame(context, object, SAVE_FILE_NAME);
    }

    /**
     * Presence is tested by opening the file; any exception, a missing file included, gives false.
     */
    public static boolean hasSavedGame(Context context, String filename) {
        try {
            FileInputStream fis = context.getApplicationContext().openFileInput(filename);
            fis.close();
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public static boolean hasSavedGame(Context context) {
        return hasSavedGame(context, SAVE_FILE_NAME);
    }

    /**
     * Returns null if the file is missing, unreadable or not a valid serialized object; callers
     * must cast the result.
     */
    public static Object getSavedGame(Context context, String filename) {
        FileInputStream fis = null;
        ObjectInputStream in = null;
        Object object = null;
        try {
            fis = context.getApplicationContext().openFileInput(filename);
            in = new ObjectInputStream(fis);
            object = in.readObject();
        }
        catch (Exception ignored) {}
        finally {
            try {
                // in wraps fis, so closing in closes both; fis is closed on its own only when the
                // ObjectInputStream constructor failed.
                if (in != null) {
                    in.close();
                }
                else if (fis != null) {
                    fis.close();
                }
            }
            catch (Exception ignored) {}
        }
        return object;
    }

    public static Object getSavedGame(Context context) {
        return getSavedGame(context, SAVE_FILE_NAME);
    }

    /**
     * Any exception and a false result from delete are both ignored, so clearing a file that does
     * not exist does nothing.
     */
    public static void clearSavedGame(Context context, String filename) {
        try {
            File dir = context.getApplicationContext().getFilesDir();
            File file = new File(dir, filename);
            file.delete();
        } catch (Exception e) { }
    }

    public static void clearSavedGame(Context context) {
        clearSavedGame(context, SAVE_FILE_NAME);
    }

    // The first character of a card code gives the rank; '1' stands for the ten ("10"), '_' for a joker.
    public static int decodeRank(String cardCode) {
        int rank = 0;
        // An empty code or an unlisted first character leaves rank at 0.
        if (cardCode.length() > 0) {
            char rankChar = cardCode.charAt(0);
            switch (rankChar) {
                case '2' : rank  = Card.TWO; break;
                case '3' : rank  = Card.THREE; break;
                case '4' : rank  = Card.FOUR; break;
                case '5' : rank  = Card.FIVE; break;
                case '6' : rank  = Card.SIX; break;
                case '7' : rank  = Card.SEVEN; break;
                case '8' : rank  = Card.EIGHT; break;
                case '9' : rank  = Card.NINE; break;
                case '1' : rank  = Card.TEN; break;
                case 'J' : rank  = Card.JACK; break;
                case 'Q' : rank  = Card.QUEEN; break;
                case 'K' : rank  = Card.KING; break;
                case 'A' : rank  = Card.ACE; break;
                case '_' : rank  = Card.JOKER; break;
            }
        }
        return rank;
    }

    // The suit character follows the rank, which takes two characters for the ten.
    public static int decodeSuit(int rank, String cardCode) {
        // JOKER only for a joker, 0 for a code too short or an unknown suit letter, otherwise 1
        // to 4 for P, O, E, C.
        int suit = Card.JOKER;
        if (rank != Card.JOKER) {
            char suitChar;
            // For "KC" the suit letter is at index 1; for "10C" the rank is TEN, so it is read at
            // index 2.
            if (rank != Card.TEN) {
                if (cardCode.length() < 2) return 0;
                suitChar = cardCode.charAt(1);
            }
            else {
                if (cardCode.length() < 3) return 0;
                suitChar = cardCode.charAt(2);
            }
            switch (suitChar) {
                case 'P' : suit  = Card.CLUB; break;
                case 'O' : suit  = Card.DIAMOND; break;
                case 'E' : suit  = Card.SPADE; break;
                case 'C' : suit  = Card.HEART; break;
                default : suit  = 0; break;
            }
        }
        return suit;
    }
}
