/*
 * Keeps statistics as a list of named StatsTab objects plus an unnamed defaultTab that is not in
 * the list. Methods without a tab argument act on defaultTab. The overloads that take a tab name
 * scan tabs for the first tab with an equal name and return false or null when none matches,
 * before delegating to StatsTab. serialize and deserialize turn the whole object graph into bytes
 * with Java serialization and back again, logging failures and returning null.
 */
package com.galrelio.library.gamestats;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class GameStatsData implements Serializable {

	/**
	 * Bytes saved by serialize() only deserialize while this value stays the same; a mismatch
	 * fails as an IOException and deserialize() returns null.
	 */
	private static final long serialVersionUID = 1L;

	public ArrayList<StatsTab> tabs = new ArrayList<StatsTab>();
	/**
	 * The empty name keeps defaultTab apart from the named tabs; a named tab called "" could still
	 * be created separately.
	 */
	public StatsTab defaultTab = new StatsTab("");
	
	/**
	 * Unlike clearData(), this also discards every named tab and replaces defaultTab, removing its
	 * groups as well as its values.
	 */
	public void reset() {
		final int size = tabs.size();
		for(int i = 0; i < size; i++) {
			tabs.get(i).reset();
		}
		tabs.clear();
		defaultTab = new StatsTab("");
	}
	
	/**
	 * Keeps all tabs and groups and calls clearValues on each tab, including defaultTab.
	 */
	public void clearData() {
		final int size = tabs.size();
		for(int i = 0; i < size; i++) {
			tabs.get(i).clearValues();
		}
		defaultTab.clearValues();
	}
	
	/**
	 * Returns false for a name already used, so tab names stay unique; a null name throws
	 * NullPointerException at equals.
	 */
	public boolean createTab(String mName) {
		final int size = tabs.size();
		for(int i = 0; i < size; i++) {
			if(mName.equals(tabs.get(i).name))
				return false;
		}
		return tabs.add(new StatsTab(mName));
	}
	
	/**
	 * Removes the first tab with that name; because createTab prevents duplicates, that is the
	 * only one.
	 */
	public boolean removeTab(String mName) {
		final int size = tabs.size();
		for(int i = 0; i < size; i++) {
			if(mName.equals(tabs.get(i).name)) {
				return tabs.remove(i) != null;
			}
		}
		return false;
	}

	public boolean createGroup(String mName) {
		return defaultTab.addGroup(new StatsGroup(mName));
	}
	
	/**
	 * The group is added only if the named tab exists; otherwise false is returned without
	 * creating a tab.
	 */
	public boolean createGroup(String mName, String mTab) {
		
		StatsTab tab = null;
		
		final int size = tabs.size();
		for(int i = 0; i < size; i++) {
			if(mTab.equals(tabs.get(i).name)) {
				tab = tabs.get(i);
				break;
			}
		}
		
		if(tab == null)
			return false;
		
		return tab.addGroup(new StatsGroup(mName));
	}

	public boolean removeGroup(String mName) {
		return defaultTab.removeGroup(mName);
	}
	
	public boolean removeGroup(String mName, String mTab) {
		
		StatsTab tab = null;
		
		final int size = tabs.size();
		for(int i = 0; i < size; i++) {
			if(mTab.equals(tabs.get(i).name)) {
				tab = tabs.get(i);
				break;
			}
		}
		
		if(tab == null)
			return false;
		
		return tab.removeGroup(mName);
	}

	/**
	 * The float and String overloads differ only in the StatsValue constructor used; whether the
	 * group must exist is decided by StatsTab.addValue.
	 */
	public boolean addValue(String mGroupName, String mValueName, float mValue) {
		return defaultTab.addValue(mGroupName, new StatsValue(mValueName, mValue));
	}
	
	public boolean addValue(String mGroupName, String mValueName, String mValue) {
		return defaultTab.addValue(mGroupName, new StatsValue(mValueName, mValue));
	}

	public StatsValue getValue(String mGroupName, String mValueName) {
		return defaultTab.getValue(mGroupName, mValueName);
	}
	
	public boolean addValue(String mGroupName, String mValueName, float mValue, String mTab) {
		
		StatsTab tab = null;
		
		final int size = tabs.size();
		for(int i = 0; i < size; i++) {
			if(mTab.equals(tabs.get(i).name)) {
				tab = tabs.get(i);
				break;
			}
		}
		
		if(tab == null)
			return false;
		
		return tab.addValue(mGroupName, new StatsValue(mValueName, mValue));
	}

	public boolean addValue(String mGroupName, String mValueName, String mValue, String mTab) {
		
		StatsTab tab = null;
		
		final int size = tabs.size();
		for(int i = 0; i < size; i++) {
			if(mTab.equals(tabs.get(i).name)) {
				tab = tabs.get(i);
				break;
			}
		}
		
		if(tab == null)
			return false;
		
		return tab.addValue(mGroupName, new StatsValue(mValueName, mValue));
	}
	
	/**
	 * Returns null when no tab has that name, and otherwise whatever StatsTab.getValue returns.
	 */
	public StatsValue getValue(String mGroupName, String mValueName, String mTab) {
		
		StatsTab tab = null;
		
		final int size = tabs.size();
		for(int i = 0; i < size; i++) {
			if(mTab.equals(tabs.get(i).name)) {
				tab = tabs.get(i);
				break;
			}
		}
		
		if(tab == null)
			return null;
		
		return tab.getValue(mGroupName, mValueName);
	}

	
	
	
	/**
	 * Writes this object and everything it references, so StatsTab and the objects it holds must
	 * be Serializable; returns null if an IOException occurs.
	 */
	public byte[] serialize() {
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] array = null;
		
		try {
			ObjectOutput out = new ObjectOutputStream(bos);
			out.writeObject(this);
			// Closing flushes the object stream into bos, so toByteArray is read only after close.
			out.close();

			// Get the bytes of the serialized object
			array = bos.toByteArray();

		} catch (IOException ioe) {
			Log.e("serializeObject", "error", ioe);
		}
		
		return array;
	}
	
	/**
	 * Returns null for bytes that cannot be read or that name an unknown class; callers such as
	 * the activity above replace a null result with a new instance.
	 */
	public static GameStatsData deserialize(byte[] b) {
		
		GameStatsData obj = null;
		
		try {
			ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(b));
			obj = (GameStatsData) is.readObject();
			is.close();
		} catch (ClassNotFoundException cnfe) {
			Log.e("deserializeObject", "class not found error", cnfe);
		} catch (IOException ioe) {
			Log.e("deserializeObject", "io error", ioe);
		}
		
		return obj;
	}
}
