package com.dornevex.library.cards;

import com.dornevex.library.cards.savegame.SaveGameManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Index 0 is the top. numCards mirrors cards.size() and must be resynced after each change,
 * because most bounds checks read numCards. Card has no equals, so indexOf and remove match cards
 * by reference, not by isSame. There is a single loop cursor (loopPos and card) shared by every
 * caller.
 */
public class Deck {
	public int numCards;
	public ArrayList<Card> cards;

	// ****************************************
	// Carta actual del recorrido (startLoop/next)
	// ****************************************
	public Card card;

	public Deck() {
		this.card = null;
		numCards = 0;
		this.loopPos = -1;
		cards = new ArrayList<Card>();
	}

	public Deck(int initialNumCards) {
		this.card = null;
		numCards = 0;
		this.loopPos = -1;
		cards = new ArrayList<Card>(numCards);
	}

	public Deck(Card card) {
		this.card = null;
		this.loopPos = -1;
		cards = new ArrayList<Card>();
		if (card != null) {
			this.cards.add(card);
			numCards = 1;
		}
	}

	public boolean addTop(Card mCard) {
		if (mCard == null) {
			return false;
		}
		this.cards.add(0, mCard);
		numCards = this.cards.size();
		// Inserting at the top shifts every card down by one, so a cursor inside a traversal moves
		// with it and stays on the same card.
		if (0 <= this.loopPos) {
			this.loopPos++;
		}
		return true;
	}

	public boolean addBottom(Card mCard) {
		if (mCard != null) {
			this.cards.add(mCard);
			numCards = this.cards.size();
			return true;
		}
		return false;
	}

	/**
	 * Añade una carta en la posDeseada, el rango en el que se admite es
	 * [0,numCards]
	 */
	public void addAt(Card mCard, int at) {
		// at == numCards is accepted and appends at the bottom.
		if (at >= 0 && at <= this.numCards && mCard != null) {
			this.cards.add(at, mCard);
			numCards = this.cards.size();
			// Insertion at or before the cursor pushes the current card down, so the cursor
			// follows it.
			if (at <= this.loopPos) {
				this.loopPos++;
			}
		}
	}

	public boolean setTop(Card mCard) {
		int pos;
		pos = this.cards.indexOf(mCard);
		if (pos == -1) {
			return false;
		}
		this.cards.remove(pos);
		this.cards.add(0, mCard);
		return true;
	}

	/**
	 * 
	 * @param mCard
	 *            Card to move
	 * @param toIndex
	 *            los elementos se desplaza para colocarse la carta en este
	 *            index
	 */
	public void move(Card mCard, int toIndex) {
		int actualIndex;
		// toIndex must be an existing index. For example, moving index 0 to index 2 in [A,B,C]
		// gives [B,C,A].
		if (toIndex < 0 || toIndex >= numCards) {
			return;
		}
		actualIndex = this.cards.indexOf(mCard);
		if (actualIndex < 0 || actualIndex == toIndex) {
			return;
		}
		this.cards.remove(actualIndex);
		this.cards.add(toIndex, mCard);
	}

	/**
	 * Intercambia 2 cartas en el deck
	 * 
	 * @param card1
	 * @param card2
	 */
	public void swap(Card card1, Card card2) {
		int index1, index2;
		index1 = this.cards.indexOf(card1);
		index2 = this.cards.indexOf(card2);
		if (index1 >= 0 && index2 >= 0) {
			Collections.swap(this.cards, index1, index2);
			// Keeps card equal to the card now at loopPos, so the traversal continues from the
			// same position.
			if (this.card == card1) {
				this.card = card2;
			} else if (this.card == card2) {
				this.card = card1;
			}
		}
	}

	public Deck reverse() {
		// For an odd count the middle card stays in place. Returns this so calls can be chained.
		for (int i = 0; i < numCards / 2; i++) {
			Collections.swap(this.cards, i, this.numCards - i - 1);
		}
		return this;
	}

	/**
	 * Devuelve una carta concreta sin eliminarla del deck
	 * 
	 * @param pos
	 * @return
	 */
	public Card get(int pos) {
		if (pos < 0 || pos >= numCards) {
			return null;
		}
		return this.cards.get(pos);
	}

	/**
	 * Devuelve la primera carta del deck sin eliminarla
	 * 
	 * @return
	 */
	public Card getTop() {
		if (numCards <= 0) {
			return null;
		}
		return this.cards.get(0);
	}

	/**
	 * Devuelve en un nuevo deck las primeras 'num' cartas del deck
	 * 
	 * @return
	 */
	public Deck getTopDeck(int num) {
		// Returns null when there are fewer than num cards. The new deck holds the same Card
		// objects, and this deck is left unchanged.
		if (numCards < num) {
			return null;
		}
		Deck out = new Deck(num);
		for (int i = 0; i < num; i++) {
			out.addBottom(this.cards.get(i));
		}
		return out;
	}

	/**
	 * Devuelve la ultima carta del deck sin eliminarla
	 * 
	 * @return
	 */
	public Card getBottom() {
		if (numCards <= 0) {
			return null;
		}
		return this.cards.get(this.numCards - 1);
	}

	public Deck getBottomDeck(int num) {
		if (numCards < num) {
			return null;
		}
		Deck out = new Deck(num);
		// Walking upward and adding each card to the top keeps the original order. For example,
		// [A,B,C,D] with num 2 gives [C,D].
		for (int i = 1; i <= num; i++) {
			out.addTop(this.cards.get(numCards - i));
		}
		return out;
	}

	/**
	 * Devuelve una carta al azar
	 * 
	 * @return
	 */
	public Card getRandom() {
		// On an empty deck this reads index 0, and get throws IndexOutOfBoundsException.
		int index = (int) (Math.random() * numCards);
		return this.cards.get(index);
	}

	/**
	 * Para reemplazar una carta en una posicion
	 * 
	 * @param mCard
	 * @param pos
	 */
	public void replace(Card mCard, int pos) {
		if (pos < 0 || pos >= numCards || mCard == null) {
			return;
		}
		this.cards.set(pos, mCard);
	}

	/**
	 * Elimina una carta concreta, tambien la devuelve
	 * 
	 * @param mCard
	 *            : Carta concreta
	 * @return
	 */
	public Card remove(Card mCard) {
		Card mOutCard;
		int pos;
		pos = this.cards.indexOf(mCard);
		if (pos == -1) {
			return null;
		}

		mOutCard = this.cards.get(pos);
		this.cards.remove(pos);
		numCards = this.cards.size();
		// Removing at or before the cursor moves it back one, so the next call to next() returns
		// the card that followed the removed one.
		if (pos <= this.loopPos) {
			this.loopPos--;
		}

		return mOutCard;
	}

	/**
	 * Elimina una carta concreta, tambien la devuelve
	 * 
	 * @param index
	 *            :Posicion de la carta en un deck
	 * @return
	 */
	public Card remove(int index) {
		Card mOutCard;
		if (index < 0 || index >= numCards) {
			return null;
		}
		mOutCard = this.cards.get(index);
		this.cards.remove(index);
		numCards = this.cards.size();
		if (index <= this.loopPos) {
			this.loopPos--;
		}
		return mOutCard;
	}

	/**
	 * Elimina del deck la primera carta y la devuelve
	 * 
	 * @return
	 */
	public Card removeTop() {
		return remove(0);
	}

	/**
	 * Elimina los primeros cartas num deck y los devuelve
	 * 
	 * @return
	 */
	public Deck removeTopDeck(int num) {
		if (numCards < num) {
			return null;
		}
		Deck out = new Deck(num);
		for (int i = 0; i < num; i++) {
			out.addBottom(removeTop());
		}
		// removeTop has already moved the cursor back for each card.
		numCards = this.cards.size();
		return out;
	}

	/**
	 * Elimina del deck la ultima carta y la devuelve
	 * 
	 * @return
	 */
	public Card removeBottom() {
		if (numCards <= 0) {
			return null;
		}
		numCards--;
		return this.cards.remove(numCards);
	}

	/**
	 * Elimina los ultimos 'num' cartas del deck y los devuelve
	 * 
	 * @return
	 */
	public Deck removeBottomDeck(int num) {
		if (numCards < num) {
			return null;
		}
		Deck out = new Deck(num);
		for (int i = 0; i < num; i++) {
			// Adding each removed bottom card to the top keeps the original order.
			out.addTop(removeBottom());
		}
		numCards = this.cards.size();
		return out;
	}

	public int indexOf(Card mCard) {
		if (mCard == null) {
			return -1;
		}
		return this.cards.indexOf(mCard);
	}

	/****
	 * Para verificar si este deck contiene todas las cartas de otro deck
	 * 
	 * @param deck
	 * @return
	 */
	public boolean hasCards(Deck deck) {
		// Resets the other deck's cursor, so this must not be called inside a loop over that same
		// deck.
		deck.startLoop();
		while (deck.next()) {
			if (this.cards.indexOf(deck.card) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Efectuar corte a la baraja, para disenio generico usted pude indicar la
	 * posiciond e corte
	 * si le pasas -1, el corte sera al azar
	 * 
	 * @param mPos
	 */
	public void cut(int mPos) {
		// -1 picks a random cut in [0, numCards-1]. Larger values clamp to numCards-1 and other
		// negatives clamp to 0. For example, cutting [A,B,C,D] at 1 gives [B,C,D,A].
		if (mPos == -1) {
			mPos = (int) (Math.random() * numCards);
		}
		else if (mPos >= numCards) {
			mPos = numCards - 1;
		}
		else if (mPos < 0) {
			mPos = 0;
		}

		for (int i = 0; i < mPos; i++) {
			addBottom(removeTop());
		}
	}

	public boolean join(Deck mDeck) {
		if (mDeck == null) {
			return false;
		}
		// Appends references, and mDeck is left unchanged.
		for (int i = 0; i < mDeck.numCards; i++) {
			this.cards.add(mDeck.get(i));
		}
		numCards = this.cards.size();
		return true;
	}

	/****
	 * Copia el contenido de otro deck en este
	 * 
	 * @param deckReference
	 */
	public void copyFrom(Deck deckReference) {
		if (deckReference == null) {
			return;
		}
		// The Card objects are shared with deckReference, not copied.
		this.numCards = deckReference.numCards;
		this.cards.clear();
		for (int i = 0; i < numCards; i++) {
			this.cards.add(deckReference.get(i));
		}
	}

	public void shuffle() {
		for (int i = this.numCards - 1; i >= 0; i--) {
			int rand = (int) (Math.random() * (i + 1));

			Collections.swap(this.cards, i, rand);
		}
	}

	@SuppressWarnings("unchecked")
	public void riffle() {
		Card card;
		int current = 0;
		int top = 0;
		int bottom = 0;
		Deck finalDeck = new Deck(numCards);
		// Interleaves the two halves, pushing each card onto the top. With [A,B,C,D] and half = 2,
		// the picks are B, C, A, D, and the result is [D,A,C,B]. With an odd count, the extra card
		// comes from the lower half.
		int half = numCards / 2;
		while (current < numCards) {
			if ((current % 2) == 0 && half - (top + 1) >= 0) {
				top++;
				card = this.cards.get(half - top);
				finalDeck.addTop(card);
				current++;
				continue;
			}

			if (half + bottom < numCards) {
				bottom++;
				card = this.cards.get(half + (bottom - 1));
				finalDeck.addTop(card);
				current++;
			}
		}
		for (int i = 0; i < numCards; i++) {
			this.cards = (ArrayList<Card>) finalDeck.cards.clone();
		}
	}

	/**
	 * Devuelve un String con el codigo de cada carta del deck separado por
	 * comas
	 * 
	 * @return
	 */
	public String save() {
		// Each code is followed by a comma, for example "10C,AP,". String.split drops the trailing
		// empty entry when load reads it back.
		return toString();
	}

	/***
	 * Carga desde un String las cartas separadas por comas, tomandolas del
	 * deck mDeck. Si mDeck no es este deck, primero vacia este deck.
	 * 
	 * @param cardString
	 * @param mDeck
	 *            Deck del que se extraen las cartas cargadas
	 * @return
	 */
	public boolean load(String cardString, Deck mDeck) {
		// When mDeck is this deck, each matched card is removed and re-appended, so the final
		// order follows the string.
		if (mDeck != this) {
			reset();
		}
		String[] cardsCode = cardString.split(",");
		int rank, suit;
		for (int i = 0; i < cardsCode.length; i++) {
			rank = SaveGameManager.decodeRank(cardsCode[i]);
			suit = SaveGameManager.decodeSuit(rank, cardsCode[i]);

			mDeck.startLoop();
			while (mDeck.next()) {
				// Codes with no matching card in mDeck are skipped. The method still returns true.
				if (mDeck.card.rank == rank && mDeck.card.suit == suit) {
					// remove moves mDeck's cursor back before the break, and startLoop resets it
					// for the next code.
					addBottom(mDeck.remove(mDeck.card));
					break;
				}
			}
		}
		return true;
	}

	/**
	 * An in-place exchange sort, O(n^2) and not stable. After pass i, position i holds the
	 * smallest (or largest) remaining rank.
	 */
	public void sortByRank(boolean asc) {
		int targetRank;
		if (asc == true) {
			for (int i = 0; i < numCards - 1; i++) {
				targetRank = this.cards.get(i).rank;
				for (int j = i + 1; j < numCards; j++) {
					if (this.cards.get(j).rank < targetRank) {
						targetRank = this.cards.get(j).rank;
						Collections.swap(this.cards, i, j);
					}
				}
			}
		} else {
			for (int i = 0; i < numCards - 1; i++) {
				targetRank = this.cards.get(i).rank;
				for (int j = i + 1; j < numCards; j++) {
					if (this.cards.get(j).rank > targetRank) {
						targetRank = this.cards.get(j).rank;
						Collections.swap(this.cards, i, j);
					}
				}
			}
		}
	}

	public void sortByPoints(boolean asc) {
		int targetPoints;
		if (asc == true) {
			for (int i = 0; i < numCards - 1; i++) {
				targetPoints = this.cards.get(i).points;
				for (int j = i + 1; j < numCards; j++) {
					if (this.cards.get(j).points < targetPoints) {
						targetPoints = this.cards.get(j).points;
						Collections.swap(this.cards, i, j);
					}
				}
			}
		} else {
			for (int i = 0; i < numCards - 1; i++) {
				targetPoints = this.cards.get(i).points;
				for (int j = i + 1; j < numCards; j++) {
					if (this.cards.get(j).points > targetPoints) {
						targetPoints = this.cards.get(j).points;
						Collections.swap(this.cards, i, j);
					}
				}
			}
		}
	}

	public void sortByValue(boolean asc) {
		int targetValue;
		if (asc == true) {
			for (int i = 0; i < numCards - 1; i++) {
				targetValue = this.cards.get(i).value;
				for (int j = i + 1; j < numCards; j++) {
					if (this.cards.get(j).value < targetValue) {
						targetValue = this.cards.get(j).value;
						Collections.swap(this.cards, i, j);
					}
				}
			}
		} else {
			for (int i = 0; i < numCards - 1; i++) {
				targetValue = this.cards.get(i).value;
				for (int j = i + 1; j < numCards; j++) {
					if (this.cards.get(j).value > targetValue) {
						targetValue = this.cards.get(j).value;
						Collections.swap(this.cards, i, j);
					}
				}
			}
		}
	}

	/**
	 * Orders by suit first, then by points within each suit.
	 */
	public void sortByPointsSuit(boolean asc) {
		int targetSuit;
		int targetPoints;
		if (asc == true) {
			for (int i = 0; i < numCards - 1; i++) {
				targetSuit = this.cards.get(i).suit;
				targetPoints = this.cards.get(i).points;
				for (int j = i + 1; j < numCards; j++) {
					if (this.cards.get(j).suit < targetSuit) {
						targetSuit = this.cards.get(j).suit;
						targetPoints = this.cards.get(j).points;
						Collections.swap(this.cards, i, j);
					} else if (this.cards.get(j).suit == targetSuit
							&& this.cards.get(j).points < targetPoints) {
						targetPoints = this.cards.get(j).points;
						Collections.swap(this.cards, i, j);
					}
				}
			}
		} else {
			for (int i = 0; i < numCards - 1; i++) {
				targetSuit = this.cards.get(i).suit;
				targetPoints = this.cards.get(i).points;
				for (int j = i + 1; j < numCards; j++) {
					if (this.cards.get(j).suit > targetSuit) {
						targetSuit = this.cards.get(j).suit;
						targetPoints = this.cards.get(j).points;
						Collections.swap(this.cards, i, j);
					} else if (this.cards.get(j).suit == targetSuit
							&& this.cards.get(j).points > targetPoints) {
						targetPoints = this.cards.get(j).points;
						Collections.swap(this.cards, i, j);
					}
				}
			}
		}
	}

	/**
	 * Orders by suit first, then by value within each suit.
	 */
	public void sortByValueSuit(boolean asc) {
		int targetSuit;
		int targetValue;
		if (asc == true) {
			for (int i = 0; i < numCards - 1; i++) {
				targetSuit = this.cards.get(i).suit;
				targetValue = this.cards.get(i).value;
				for (int j = i + 1; j < numCards; j++) {
					if (this.cards.get(j).suit < targetSuit) {
						targetSuit = this.cards.get(j).suit;
						targetValue = this.cards.get(j).value;
						Collections.swap(this.cards, i, j);
					} else if (this.cards.get(j).suit == targetSuit
							&& this.cards.get(j).value < targetValue) {
						targetValue = this.cards.get(j).value;
						Collections.swap(this.cards, i, j);
					}
				}
			}
		} else {
			for (int i = 0; i < numCards - 1; i++) {
				targetSuit = this.cards.get(i).suit;
				targetValue = this.cards.get(i).value;
				for (int j = i + 1; j < numCards; j++) {
					if (this.cards.get(j).suit > targetSuit) {
						targetSuit = this.cards.get(j).suit;
						targetValue = this.cards.get(j).value;
						Collections.swap(this.cards, i, j);
					} else if (this.cards.get(j).suit == targetSuit
							&& this.cards.get(j).value > targetValue) {
						targetValue = this.cards.get(j).value;
						Collections.swap(this.cards, i, j);
					}
				}
			}
		}
	}

	public int getTotalPoints() {
		int points = 0;
		for (int i = 0; i < numCards; i++) {
			points += this.cards.get(i).points;
		}
		return points;
	}

	/**
	 * Vacia el deck y resetea el contador
	 */
	public void reset() {
		this.cards.clear();
		numCards = 0;
	}

	@Override
	public Deck clone() {
		// The clone holds the same Card objects, with a fresh cursor.
		Deck deck = new Deck(numCards);

		deck.join(this);
		return deck;
	}

	/**
	 * -----------------------------------------------------------------------------------
	 * Simulara un bucle que recorre todas las cartas uno por uno
	 * sin embargo no es thread-safe. Ejemplo de uso:
	 * myDek.startLoop();
	 * while (myDek.next()){
	 * // usar myDek.card
	 * }
	 * -----------------------------------------------------------------------------------
	 */
	protected int loopPos = -1;

	/**
	 * -----------------------------------------------------------------------------------
	 * Como cada loop empieza desde el principio, simplemente se asigna la
	 * variable loopPos a -1
	 * -----------------------------------------------------------------------------------
	 */
	public void startLoop() {
		// Call this before each traversal, because a traversal that breaks early leaves the cursor
		// mid-deck.
		this.card = null;
		this.loopPos = -1;
	}

	/**
	 * -----------------------------------------------------------------------------------
	 * Asignar en deck.card la proxima Card del loop y devuelve true, si no hay
	 * mas, devuelve false
	 * -----------------------------------------------------------------------------------
	 */
	public boolean next() {
		this.loopPos++;
		// Bounds come from cards.size(), not numCards.
		if (this.loopPos >= 0 && this.loopPos < this.cards.size()) {
			this.card = this.cards.get(this.loopPos);
			return true;
		}
		this.card = null;
		// When the loop is exhausted, the cursor resets itself, so a following while loop works
		// without calling startLoop.
		this.loopPos = -1;
		return false;
	}

	/**
	 * obtener la primera carta
	 * 
	 * @return
	 */
	public Card first() {
		return getTop();
	}

	/**
	 * obtener la ultima carta
	 * 
	 * @return
	 */
	public Card last() {
		return getBottom();
	}

	@Override
	public String toString() {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < numCards; i++) {
			out.append(this.cards.get(i) + ",");
		}
		return out.toString();
	}
}
