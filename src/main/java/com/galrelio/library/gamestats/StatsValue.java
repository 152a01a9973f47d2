package com.galrelio.library.gamestats;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Value to display in Statistics Bar
 * 
 */
public class StatsValue implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all values. It keeps at most one fractional digit, e.g. 3.0f gives "3" and 0.75f
	 * gives "0.8", and it uses the default locale's decimal separator.
	 */
	public static DecimalFormat format = new DecimalFormat("#.#");
	
	public String name = "";
	public StringBuilder valueStr = new StringBuilder();
	public float value = 0f;
	
	public StatsValue(String mName, float mValue) {
		name = mName;
		value = mValue;
		valueStr.setLength(0);
		valueStr.append(format.format(mValue));
	}
	
	/**
	 * value stays 0 here, so getValue returns 0 and increment produces "1", discarding this text.
	 */
	public StatsValue(String mName, String mValueStr) {
		name = mName;
		valueStr.setLength(0);
		valueStr.append(mValueStr);		
	}
	
	/**
	 * Updates string
	 * @param mValue
	 */
	public void update(float mValue) {
		value = mValue;
		valueStr.setLength(0);
		valueStr.append(format.format(mValue));
	}
	
	/**
	 * Updates string
	 * @param mValue
	 */
	public void update(String mValue) {
		// Changes only the text. The float keeps its previous number.
		valueStr.setLength(0);
		valueStr.append(mValue);
	}
	
	/**
	 * Updates string
	 * @param beforeText
	 * @param mValue
	 */
	public void update(String beforeText, float mValue) {
		value = mValue;
		valueStr.setLength(0);
		valueStr.append(beforeText).append(format.format(value));
	}
	
	/**
	 * Updates string
	 * @param mValue
	 * @param afterText
	 */
	public void update(float mValue, String afterText) {
		value = mValue;
		valueStr.setLength(0);
		valueStr.append(format.format(value)).append(afterText);
	}
	
	/**
	 * Updates string
	 * @param beforeText
	 * @param mValue
	 * @param afterText
	 */
	public void update(String beforeText, float mValue, String afterText) {
		value = mValue;
		valueStr.setLength(0);
		valueStr.append(beforeText).append(format.format(value)).append(afterText);
	}
	
	/**
	 * Increments float value and updates string
	 */
	public void increment() {
		value += 1.0f;
		valueStr.setLength(0);
		valueStr.append(format.format(value));
	}
	
	/**
	 * Decrements float value and updates string
	 */
	public void decrement() {
		value -= 1.0f;
		valueStr.setLength(0);
		valueStr.append(format.format(value));
	}
	
	/**
	 * @return	the name of Value
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return	the string
	 */
	public String getStringValue() {
		return valueStr.toString();
	}
	
	/**
	 * @return	current float value
	 */
	public float getValue() {
		return value;
	}
	
	/**
	 * Writes "0" directly, which matches what format gives for 0f.
	 */
	public void clear() {
		value = 0f;
		valueStr.setLength(0);
		valueStr.append("0");
	}

}
