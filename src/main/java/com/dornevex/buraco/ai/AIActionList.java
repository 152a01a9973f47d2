/*
 * A fixed-capacity array of AIAction candidates with a live count. add rejects entries when the
 * list is full or their score is below minScore; the remove methods shift later entries down so
 * the first numActions slots stay filled without gaps, and sort reorders those slots by score in
 * place. Slots at or after numActions are kept null by reset and by each remove method.
 */
package com.dornevex.buraco.ai;

public class AIActionList {

	public AIAction[] actions;
	public int maxActions;
	public int numActions;

	/**
	 * Set to 0 by the constructor, so actions with a negative score are refused by add.
	 */
	public int minScore;

	public AIActionList(int maxNumberActions) {
		maxActions = maxNumberActions;
		numActions = 0;
		actions = new AIAction[maxActions];

		minScore = 0;
	}

	public void reset() {
		for (int i = 0; i < maxActions; i++) {
			actions[i] = null;
		}
		numActions = 0;
	}

	public boolean add(AIAction action) {
		boolean added = false;

		// A full list returns false without replacing anything; for example, with 100 slots the
		// 101st action is dropped whatever its score.
		if (numActions < maxActions && action.score >= minScore) {
			actions[numActions] = action;
			numActions++;
			added = true;
		}

		return added;
	}

	public AIAction remove(AIAction action) {
		AIAction removedAction = null;
		int pos = -1;

		if (numActions > 0) {
			for (int i = 0; i < numActions; i++) {
				// Matches by reference, not by score, and only the first match is removed.
				if (actions[i] == action) {
					pos = i;
					break;
				}
			}

			if (pos == -1) return null;

			removedAction = actions[pos];
			for (int i = pos; i < numActions - 1; i++) {
				actions[i] = actions[i + 1];
			}
			actions[numActions - 1] = null;

			numActions--;
		}

		return removedAction;
	}

	public AIAction removeFirst() {
		if (numActions <= 0)
			return null;

		AIAction action = actions[0];

		for (int i = 0; i < numActions - 1; i++) {
			actions[i] = actions[i + 1];
		}

		actions[numActions - 1] = null;

		numActions--;

		return action;
	}

	public AIAction removeBottom() {
		if (numActions <= 0)
			return null;

		AIAction action = actions[numActions - 1];
		actions[numActions - 1] = null;
		numActions--;

		return action;
	}

	public void sort(boolean isAscedent) {
		if (numActions > 1) {
			if (isAscedent) {
				int targetScore;
				AIAction temp;

				// Exchange sort: each later entry that beats the current slot-i score is swapped
				// into slot i, so slot i ends with the extreme score. Descending example: 5,9,7
				// becomes 9,5,7 and then 9,7,5. It is O(n²) and not stable.
				for (int i = 0; i < numActions - 1; i++) {
					targetScore = actions[i].score;
					for (int j = i + 1; j < numActions; j++) {
						if (actions[j].score < targetScore) {
							targetScore = actions[j].score;
							temp = actions[i];
							actions[i] = actions[j];
							actions[j] = temp;
						}
					}
				}
			} else {
				int targetScore;
				AIAction temp;
				
				for (int i = 0; i < numActions - 1; i++) {
					targetScore = actions[i].score;
					for (int j = i + 1; j < numActions; j++) {
						if (actions[j].score > targetScore) {
							targetScore = actions[j].score;
							temp = actions[i];
							actions[i] = actions[j];
							actions[j] = temp;
						}
					}
				}

			} // if isAscedent
		} // if
	}

}
