/*
 * Turn steps that AIManager asks a computer player type to decide.
 */
package com.dornevex.buraco.ai.type;

public interface IAIType
{
	public void start();
	public int decideBuyFrom();
	public int decideActions();
	public int decideDiscard();
}
