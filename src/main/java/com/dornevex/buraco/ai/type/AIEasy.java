package com.dornevex.buraco.ai.type;

import com.dornevex.buraco.ai.AIManager;

/**
 * The easy computer player. It melds and discards as AINormal does, but it never takes an open
 * discard pile: it draws from the stock, and takes a closed pile's top card only when that card
 * melds at once.
 */
public class AIEasy extends AINormal {

	@Override
	public int decideBuyFrom() {
		return AIManager.isDiscardOpen ? AIManager.ACTION_BUY_STOCK : super.decideBuyFrom();
	}
}
