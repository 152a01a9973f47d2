package com.galrelio.library.gamestats;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Tab (group of groups) of values to display in Statistics Bar
 * 
 */
public class StatsTab implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String name = "";
	public ArrayList<StatsGroup> groups = new ArrayList<StatsGroup>();
	
	public StatsTab(String mName) {
		name = mName;
	}
	
	/**
	 * Adds group if no group with the same name was added before.<br /> 
	 * <label><td>mGroup</td>
	 * 	<td>the group</td>
	 * </label>
	 * @return	true if group was added, false if not
	 */	
	public boolean addGroup(StatsGroup mGroup) {
		// Group names are unique within a tab. A null name on mGroup throws.
		for(int i=0, n=groups.size(); i<n; i++) {
			if(mGroup.name.equals(groups.get(i).name)) {
				return false;
			}
		}
		return groups.add(mGroup);
	}
	
	public boolean removeGroup(StatsGroup mGroup) {
		return groups.remove(mGroup);
	}
	
	public boolean removeGroup(String mName) {
		for(int i=0, n=groups.size(); i<n; i++) {
			if(mName.equals(groups.get(i).name)) {
				// Only the first group with this name is removed. A match is never null, so this
				// returns true.
				return groups.remove(i) != null;
			}
		}
		return false;		
	}
	
	/**
	 * Gets the group with the given name
	 * @return	the group, or null if none found
	 */
	public StatsGroup getGroup(String mName) {		
		for(int i=0, n=groups.size(); i<n; i++) {
			if(mName.equals(groups.get(i).name)) {
				return groups.get(i);
			}
		}		
		return null;		
	}
	
	/**
	 * Get number of groups in Tab
	 */
	public int getNumGroups() {
		return groups.size();
	}
	
	/**
	 * Adds value to the group with the given name.<br /> 
	 * <label>
	 * 	<td>mGroup</td>
	 * 	<td>name of group</td>
	 * </label>
	 * @return	true if value was added, false if not
	 */	
	public boolean addValue(String mGroup, StatsValue mValue) {
		// Returns false both when no group has this name and when the group already holds a value
		// of that name.
		for(int i=0, n=groups.size(); i<n; i++) {
			if(mGroup.equals(groups.get(i).name)) {
				return groups.get(i).addValue(mValue);
			}
		}		
		return false;
	}
	
	/**
	 * Gets the value with the given name from the group with the given name<br />
	 * <label>
	 * 	<td>mValueName</td>
	 * 	<td>name of value</td>
	 * </label>
	 * @return	the value, or null if none found
	 */
	public StatsValue getValue(String mGroupName, String mValueName) {		
		StatsGroup group = null;		
		for(int i=0, n=groups.size(); i<n; i++) {
			// Unlike the other lookups, the name is compared from the stored side, so a null
			// mGroupName finds nothing instead of throwing.
			if(groups.get(i).name.equals(mGroupName)) {
				group = groups.get(i);
				break;
			}
		}		
		return group == null ? null : group.getValue(mValueName);		
	}
	
	/**
	 * reset removes the groups themselves. clearValues keeps them and zeroes their values.
	 */
	public void reset() {
		groups.clear();
	}
	
	/**
	 * Clear/reset values for all groups
	 */
	public void clearValues() {
		for(int i=0, count = groups.size(); i<count; i++)
			groups.get(i).clearValues();
	}
}
