/*
 * Represents one playing card as integer suit and rank codes, with game-specific points and a
 * sortable value, plus sprite, target position, rotation, facing and deck-id fields for display.
 * Constructors fill those fields, clone and copyFrom copy subsets of them, isSame compares rank
 * and suit, and toString builds a short text code from rank then suit.
 */
package com.dornevex.library.cards;

import org.anddev.andengine.entity.sprite.Sprite;

public class Card {
	public static final int JOKER = -1;

	public static final int BACK = 0;

	public static final int CLUB = 1;
	public static final int DIAMOND = 2;
	public static final int SPADE = 3;
	public static final int HEART = 4;

	/**
	 * Ranks run consecutively from 6 to 18, so numeric comparison orders TWO lowest and ACE
	 * highest.
	 */
	public static final int TWO = 6;
	public static final int THREE = 7;
	public static final int FOUR = 8;
	public static final int FIVE = 9;
	public static final int SIX = 10;
	public static final int SEVEN = 11;
	public static final int EIGHT = 12;
	public static final int NINE = 13;
	public static final int TEN = 14;
	public static final int JACK = 15;
	public static final int QUEEN = 16;
	public static final int KING = 17;
	public static final int ACE = 18;

	public int suit;
	public int rank;

	// ********************************************************
	// Valores asignados adicionales para los elementos
	// ********************************************************
	public int points; // Puntos asignados

	/**
	 * The two-argument constructor sets this to the rank, so sorting by value equals sorting by
	 * rank unless a game assigns its own value.
	 */
	public int value; // Valor especial usado por algunos juegos (mas facil de
						// realizar un sort)

	public Sprite faceSprite;
	public float toX;
	public float toY;
	public float toRot;
	public boolean isFacedUp;
	public boolean isFlipping;
	public int deckId;

	public Card() {
		this.suit = 0;
		this.rank = JOKER;
		this.points = 0;
		this.value = JOKER;
		this.faceSprite = null;
		this.toX = 0;
		this.toY = 0;
		this.toRot = 0;
		this.isFacedUp = true;
		this.isFlipping = false;
		this.deckId = 0;
	}

	/**
	 * Unlike the no-argument constructor, this one does not assign isFlipping, which keeps Java's
	 * default of false.
	 */
	public Card(int mSuit, int mRank) {
		this.suit = mSuit;
		this.rank = mRank;
		this.points = 0;
		this.value = mRank;
		this.faceSprite = null;
		this.toX = 0;
		this.toY = 0;
		this.toRot = 0;
		this.isFacedUp = true;
		this.deckId = 0;
	}

	public Card(int mSuit, int mRank, int mPoints, int mValue) {
		this.suit = mSuit;
		this.rank = mRank;
		this.points = mPoints;
		this.value = mValue;
		this.faceSprite = null;
		this.toX = 0;
		this.toY = 0;
		this.toRot = 0;
		this.isFacedUp = true;
		this.deckId = 0;
	}

	public Card(int mSuit, int mRank, int mPoints, int mValue, int mDeckId) {
		this.suit = mSuit;
		this.rank = mRank;
		this.points = mPoints;
		this.value = mValue;
		this.faceSprite = null;
		this.toX = 0;
		this.toY = 0;
		this.toRot = 0;
		this.isFacedUp = true;
		this.deckId = mDeckId;
	}

	/**
	 * Only suit, rank, points, value and deckId are copied; faceSprite, toX, toY, toRot and
	 * isFacedUp take the constructor defaults.
	 */
	@Override
	public Card clone() {
		return new Card(suit, rank, points, value, deckId);
	}

	/**
	 * Two cards match on rank and suit alone, so copies with different points, value or deckId
	 * still count as the same.
	 */
	public boolean isSame(Card card) {
		if (card == null) {
			return false;
		}

		return this.rank == card.rank && this.suit == card.suit;
	}

	/**
	 * A null argument changes nothing; deckId, sprite, target position and facing are never
	 * overwritten.
	 */
	public void copyFrom(Card card) {
		if (card != null) {
			this.points = card.points;
			this.rank = card.rank;
			this.suit = card.suit;
			this.value = card.value;
		}
	}

	@Override
	public String toString() {
		StringBuffer out = new StringBuffer();
		// Example: new Card(HEART, QUEEN) yields "QC". A rank outside the named cases is appended
		// as its number.
		switch (this.rank) {
			case Card.TWO:
				out.append("2");
				break;
			case Card.THREE:
				out.append("3");
				break;
			case Card.FOUR:
				out.append("4");
				break;
			case Card.FIVE:
				out.append("5");
				break;
			case Card.SIX:
				out.append("6");
				break;
			case Card.SEVEN:
				out.append("7");
				break;
			case Card.EIGHT:
				out.append("8");
				break;
			case Card.NINE:
				out.append("9");
				break;
			case Card.TEN:
				out.append("10");
				break;
			case Card.JACK:
				out.append("J");
				break;
			case Card.QUEEN:
				out.append("Q");
				break;
			case Card.KING:
				out.append("K");
				break;
			case Card.ACE:
				out.append("A");
				break;
			case Card.JOKER:
				out.append("_");
				break;
			default:
				out.append(this.rank);
				break;
		}
		// A suit outside these cases appends nothing. The default constructor gives rank JOKER and
		// suit 0, producing "_BACK".
		switch (this.suit) {
			case Card.CLUB:
				out.append("P");
				break;
			case Card.DIAMOND:
				out.append("O");
				break;
			case Card.SPADE:
				out.append("E");
				break;
			case Card.HEART:
				out.append("C");
				break;
			case Card.JOKER:
				out.append("JOKER");
				break;
			case Card.BACK:
				out.append("BACK");
				break;
		}
		return out.toString();
	}

}
