/*
 * Callback with no arguments, fired for touches on the meld area itself.
 */
package com.dornevex.library.cards.melds;

public interface IMeldAreaSelectCallBack {

	public void onSelect();
}
