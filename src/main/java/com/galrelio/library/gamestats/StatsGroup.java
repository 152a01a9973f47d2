package com.galrelio.library.gamestats;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Group of values to display in Statistics Bar
 * 
 */
public class StatsGroup implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String name = "";
	public ArrayList<StatsValue> values = new ArrayList<StatsValue>();
	
	/**
	 * Creates group
	 * @param mName	Name of group
	 */
	public StatsGroup(String mName) {
		name = mName;
	}
	
	/**
	 * Adds value to end of list if no value with the same name was added before.<br /> 
	 * <label>
	 * 	<td>mValue</td>
	 * 	<td>the Value</td>
	 * </label>
	 * @return	true if value was added, false if not
	 */	
	public boolean addValue(StatsValue mValue) {
		// Names are unique within a group. A duplicate name is rejected even if its number
		// differs, and a null name on mValue throws.
		for(int i=0, n=values.size(); i<n; i++) {
			if(mValue.name.equals(values.get(i).name)) {
				return false;
			}
		}
		return values.add(mValue);
	}
	
	/**
	 * StatsValue does not override equals, so only the same instance is removed, not an
	 * equal-named copy.
	 */
	public boolean removeValue(StatsValue mValue) {
		return values.remove(mValue);
	}
	
	/**
	 * Gets the value with the given name<br />
	 * <label>
	 * 	<td>mName</td>
	 * 	<td>name of Value</td>
	 * </label>
	 * @return	the value, or null if none found
	 */
	public StatsValue getValue(String mName) {		
		for(int i=0, n=values.size(); i<n; i++) {
			if(mName.equals(values.get(i).name)) {
				return values.get(i);
			}
		}		
		return null;		
	}
	
	/**
	 * Get number of values in Group
	 */
	public int getNumValues() {
		return values.size();
	}
	
	/**
	 * reset drops every value. clearValues keeps them and zeroes each one.
	 */
	public void reset() {
		values.clear();
	}
	
	/**
	 * Clear/reset all values of the group
	 */
	public void clearValues() {
		for(int i=0, count = values.size(); i<count; i++)
			values.get(i).clear();
	}
	
}
