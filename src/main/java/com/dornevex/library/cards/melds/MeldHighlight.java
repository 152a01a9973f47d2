/*
 * Keeps a shared registry of translucent white rectangles used as meld highlights, each placed in
 * the CardSpriteManager entity list. getNewHighlight registers one on a fresh level,
 * removeHighlight and reset drop them from both lists, and setTop lifts a registered one to the
 * current level.
 */
package com.dornevex.library.cards.melds;

import com.dornevex.library.cards.manager.CardSpriteManager;

import java.util.ArrayList;

import org.anddev.andengine.entity.primitive.Rectangle;

/**
 * Helps managing the highlight of melds.
 *
 */

public class MeldHighlight {
	
	public static ArrayList<Rectangle>	highlights = new ArrayList<Rectangle>();
	
	private MeldHighlight(){
		
	}

	public static void reset(){
		
		int numHigh = highlights.size();
		for(int i=0;i<numHigh;i++){
			CardSpriteManager.removeEntity(highlights.get(i));
		}
		highlights.clear();
	}

	public static Rectangle getNewHighlight(){
		
		Rectangle highlight = new Rectangle(0, 0, 1, 1);
		highlight.setScaleCenter(0, 0);
		highlight.setRotationCenter(0, 0);
		highlight.setColor(1, 1, 1, 0.5f);
		
		// Raising levelIndex first gives each new highlight its own slot above earlier ones.
		CardSpriteManager.levelIndex++;
		CardSpriteManager.addEntity(highlight,CardSpriteManager.levelIndex);
		highlights.add(highlight);
		
		return highlight;
	}
	
	public static void removeHighlight(Rectangle rect){
		
		if(rect!=null){
			highlights.remove(rect);
			CardSpriteManager.removeEntity(rect);
		}
	}
	
	public static void setTop(Rectangle rect){
		
		if(rect!=null){
			int index = highlights.indexOf(rect);
			if(index>=0){
				
				int pos = CardSpriteManager.entityList.indexOf(rect);
				// Example: with levelIndex 3 and the rectangle at 5, the level grows to 4 and it
				// lands at 4; at 2, removal shifts others down, so it lands at 3.
				if(pos>CardSpriteManager.levelIndex){
					CardSpriteManager.levelIndex++;
				}
				CardSpriteManager.entityList.remove(rect);
				CardSpriteManager.entityList.add(CardSpriteManager.levelIndex, rect);
				CardSpriteManager.doUpdateList = true;
			}
		}
		
	}
}
