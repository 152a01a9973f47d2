/*
 * Callback handed the meld picked by a finished touch on the area.
 */
package com.dornevex.library.cards.melds;

public interface IMeldSelectCallBack {

	public void onSelect(MeldSprite selectedMeld);
}
