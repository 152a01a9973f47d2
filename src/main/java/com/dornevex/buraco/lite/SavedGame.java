/*
 * Holds a snapshot of a game in progress (piles, hands and melds as strings, per-round scores and
 * the rule preferences) and turns it to and from a byte array with standard Java serialization.
 * Both directions log the error and return null instead of throwing on I/O or class errors, so
 * callers must check the result.
 */
package com.dornevex.buraco.lite;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SavedGame implements Serializable {

	/**
	 * A fixed version id lets saves whose field set differs still load, but changing the type of
	 * an existing field makes older saves unreadable.
	 */
	private static final long serialVersionUID = 1L;

	public String discardPile;
	public String potTop;
	public String potBottom;
	public int turn;
	public int firstPlayer;
	public boolean mustBuy = false;
	public String stock;
	public String[] playersCards;
	public String[] playerMelds;
	public String[] rivalMelds;
	public boolean playerGotPot = false;
	public boolean rivalGotPot = false;
	public int roundNum;
	public int[] pointsPlayerPerRound;
	public int[] pointsRivalPerRound;
	public boolean hasRoundFinished = false;
	public boolean rivalWentOut = false;
	public boolean playerWentOut = false;

	// preferences
	public int prefNumPlayers;
	public int prefDirection;
	public int aiType;
	public int prefTotalPoints;
	/**
	 * Field initializers do not run during deserialization, so a field missing from an older
	 * stream comes back as false or 0, not the value set here.
	 */
	public boolean prefAllowJoker = true;
	public boolean prefAllowGroup = true;
	public boolean prefOpenDiscard = true;
	public boolean prefDiscardFirstAuto = true;
	public boolean pref2AWorth500 = true;
	public boolean prefAAWorth1000 = true;
	public boolean prefAllowAA = true;
	public int prefAceUsage = 0;
	public boolean prefAllowHalfCleanRuns = true;
	public int prefGoOutCond = 0;
	public int prefMinPointsToMeldLowScore = 0;
	public int prefMinPointsToMeldHighScore = 0;

	public byte[] serialize() {
		ObjectOutput out = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			out = new ObjectOutputStream(bos);
			// Closing the stream flushes its buffer, which is why the bytes are taken from bos
			// only after close.
			out.writeObject(this);
			out.close();
			// Get the bytes of the serialized object
			byte[] buf = bos.toByteArray();

			return buf;
		} catch (IOException ioe) {
			Log.e("serializeObject", "error", ioe);

			return null;
		}
	}

	public static SavedGame deserialize(byte[] b) {
		ObjectInputStream in;
		try {
			in = new ObjectInputStream(new ByteArrayInputStream(b));
			SavedGame obj = (SavedGame) in.readObject();
			in.close();

			return obj;
		} catch (ClassNotFoundException cnfe) {
			Log.e("deserializeObject", "class not found error", cnfe);

			return null;
		} catch (IOException ioe) {
			Log.e("deserializeObject", "io error", ioe);

			return null;
		}
	}

}
