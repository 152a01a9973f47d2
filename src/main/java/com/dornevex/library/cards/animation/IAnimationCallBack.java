package com.dornevex.library.cards.animation;

/**
 * Define the callback method when an animation is finished
 */

public interface IAnimationCallBack {
	/**
	 * Takes no arguments and returns nothing.
	 */
	public void onAnimationEnd();
}
