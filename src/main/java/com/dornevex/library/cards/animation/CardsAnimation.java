/*
 * Animates card sprites on an AndEngine scene for a card game: gathering and shuffling the stock,
 * dealing, moving, flipping, and laying out hands and melds. Every method is static and shares the
 * stock deck, the stock position (stockX, stockY, stockRot), the timed-step state and
 * callBackList. init must run first, because it builds timedTimer and callBackHandler and assigns
 * the stock. When an entity modifier finishes, its listener appends a callback to callBackList
 * rather than calling it, and callBackHandler runs the queue on its next onUpdate. Multi-step
 * sequences such as shuffling, dealing to a hand and flipping a hand continue by queuing or timing
 * their own next step.
 */
package com.dornevex.library.cards.animation;

import com.dornevex.library.cards.Card;
import com.dornevex.library.cards.Deck;
import com.dornevex.library.cards.hands.IPlayerHand;
import com.dornevex.library.cards.manager.CardSpriteManager;
import com.dornevex.library.cards.melds.MeldSprite;
import com.dornevex.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseStrongIn;
import org.anddev.andengine.util.modifier.ease.EaseStrongInOut;
import org.anddev.andengine.util.modifier.ease.EaseStrongOut;

public class CardsAnimation 
{
	/**
	 * The draw pile used by shuffle, deal and flipStockCard. It is assigned in init, so those
	 * methods need init to have run.
	 */
	public static Deck stock = null;
	/**
	 * The last target the stock was sent to. It is set by moveAllCardsToStock, moveStockCards and
	 * moveStock, and read wherever a stock card is shown again in place.
	 */
	public static float stockX = 0, stockY = 0;
	/**
	 * In degrees; the shuffle converts it to radians by multiplying by 0.017453292 (pi/180).
	 */
	public static float stockRot = 0;
	
	/**
	 * Alternates between 0 and 1. In state 0 the next shuffle step slides shuffleCard1 out; in
	 * state 1 it slides it back.
	 */
	public static int shuffleState = 0;
	/**
	 * totalNumOfShuffles is the number of out-and-back passes. actualNumOfShuffles counts
	 * completed passes and is reset by shuffleAll.
	 */
	public static int totalNumOfShuffles = 5, actualNumOfShuffles = 0;
	/**
	 * shuffleCard1 is the card that slides. shuffleCard2 is shown face down beneath it and becomes
	 * the next shuffleCard1.
	 */
	private static Card shuffleCard1 = null, shuffleCard2 = null;
	
	/**
	 * Values of timedType, which pick what each timedTimer tick does.
	 */
	public static final int NONE = 0, TIMED_DEAL = 1, TIMED_HAND = 2;	
	/**
	 * timedNum is the index of the next card to handle and timedTotal is how many cards the timed
	 * run covers.
	 */
	private static int timedTotal = 0, timedNum = 0;
	private static IPlayerHand timedPlayer = null;
	private static IAnimationCallBack timedCallBack = null;
	/**
	 * Each tick runs one step of the current timed run. That step calls reset to arm the next
	 * tick, so the run stops once a step no longer resets it.
	 */
	public static TimerHandler timedTimer;
	public static int timedType = NONE;
	
	// update
	public static IUpdateHandler callBackHandler;
	/**
	 * Callbacks waiting to run on the next onUpdate of callBackHandler. Modifier listeners add to
	 * it so that follow-up work runs from the update handler rather than inside the listener.
	 */
	public static ArrayList<IAnimationCallBack> callBackList = new ArrayList<IAnimationCallBack>();
	/**
	 * Snapshot of callBackList taken at the start of each drain.
	 */
	public static ArrayList<IAnimationCallBack> callBackListBkp = new ArrayList<IAnimationCallBack>();
	
	/**
	 * Private, so the class is only used through its static members.
	 */
	private CardsAnimation() {}
	
	/**
	 * Resets all timed-run state and replaces both callback lists, which discards any callbacks
	 * still pending.
	 */
	public static void init(Deck mStock)
	{
		stock = mStock;
		
		timedType = NONE;
		timedTotal = 0;
		timedNum = 0;
		timedPlayer = null;
		timedCallBack = null;
		
		// Starts at 0.2 s; dealToPlayer and flipHandCards set their own interval before each run.
		timedTimer = new TimerHandler(0.2f, new ITimerCallback() 
		{
		      @Override
		      public void onTimePassed(TimerHandler pTimerHandler) 
		      {
		    	  if (timedType == TIMED_DEAL)
		    	     dealAnimation();
		    	  else if (timedType == TIMED_HAND)
		    		  flipHandCardsAnim();
		      }
		});
		
		callBackList = new ArrayList<IAnimationCallBack>();
		callBackListBkp = new ArrayList<IAnimationCallBack>();		
		callBackHandler = new IUpdateHandler()
		{    			
			public void reset()
			{
				callBackList.clear();
				callBackListBkp.clear();
			}
			
			public void onUpdate(final float pSecondsElapsed)
			{
				// size is read once. Callbacks appended while the queue drains lie beyond it and
				// wait for the next tick; a shuffle step queuing the final callback is one such
				// case.
				int size = callBackList.size();
				if (size > 0)
				{
					// Iterating over a clone keeps indices stable while entries are removed from
					// callBackList. For example, with [A, B] queued, A runs and is removed, then B
					// runs and is removed.
					callBackListBkp = (ArrayList<IAnimationCallBack>) callBackList.clone();
					for (int i=0; i<size; i++)
					{
						callBackListBkp.get(i).onAnimationEnd();
						callBackList.remove(callBackListBkp.get(i));
					}
				}
			}
		};	
	}
					
	/*	
	********************************
	***********  SHUFFLE ***********
	********************************
	*/
	
	public static void shuffleAll(float toX, float toY, float toRot, final IAnimationCallBack mCallBack)
	{	
		// First gathers every visible card at the target. Once that finishes, the shuffle starts
		// with the stock's top card as the first sliding card.
		moveAllCardsToStock(toX, toY, toRot, new IAnimationCallBack()
		{
		   public void onAnimationEnd()
		   {
			   // Resetting here makes each shuffleAll perform the full totalNumOfShuffles passes,
			   // even if an earlier shuffle stopped partway.
			   actualNumOfShuffles = 0;
			   shuffleState = 0;
			   shuffleCard1 = stock.getTop();
							   
			   shuffleAnimation(mCallBack);
		   }
		});
	}
	
	/**
	 * One call handles one half-pass and queues the next call when its move finishes. With
	 * totalNumOfShuffles = 5 there are ten moves; the eleventh call falls to the final branch and
	 * queues mCallBack.
	 */
	private static void shuffleAnimation(final IAnimationCallBack mCallBack) 
	{
		if (actualNumOfShuffles < totalNumOfShuffles)
		{
			if (shuffleState == 0)
			{									
				shuffleState = 1;
				
				// On every pass but the last, a random card becomes the next one shown. The last
				// pass uses the stock top, so the pile ends showing its real top card.
				if (actualNumOfShuffles != totalNumOfShuffles-1)
				{			   				
				   shuffleCard2 = null;
				   // Keeps drawing until the candidate is neither the sliding card nor the stock
				   // top.
				   while (shuffleCard2 == null || shuffleCard2 == shuffleCard1 || shuffleCard2 == stock.getTop())
				      shuffleCard2 = stock.getRandom();
				}
				else
				   shuffleCard2 = stock.getTop();
			   
			   CardSpriteManager.setTop(shuffleCard1); // make sure card 1 is on top of card 2
			   // The second card appears face down at the stock spot, under the card that is about
			   // to slide away.
			   CardSpriteManager.showFacedDown(shuffleCard2, stockX, stockY, stockRot);
			   				
			   final Sprite spt1 = CardSpriteManager.get(shuffleCard1);
			   // Offsets one scaled card width along the stock's rotation. For example, with width
			   // 80 and stockRot 0 the card goes to (stockX+80, stockY); with stockRot 90 it goes
			   // to (stockX, stockY+80).
			   float newX = (float) (stockX + (spt1.getWidthScaled()*Math.cos(stockRot*0.017453292f)));
			   float newY = (float) (stockY + (spt1.getWidthScaled()*Math.sin(stockRot*0.017453292f)));
			   
			   spt1.registerEntityModifier(new MoveModifier(AnimationSpeed.animShuffle, spt1.getX(), newX, 
				   spt1.getY(), newY, new IEntityModifierListener()
			   {
				   public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
			       {
			      	// nothing
			       }
			       
				   public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
				   {
			          // Queues the return half of this pass.
			          callBackList.add(new IAnimationCallBack() { public void onAnimationEnd() { shuffleAnimation(mCallBack); } } );
				   }
			   
			   }, EaseStrongIn.getInstance()));
			}
			
			else // state 1
			{
				// Return half: counts the pass now, so the next call checks the pass limit with
				// the updated count.
				shuffleState = 0;				
				actualNumOfShuffles++;				
				
				final Sprite spt1 = CardSpriteManager.get(shuffleCard1);
				// The card now at rest becomes the next sliding card and is raised above the one
				// returning, so the returning card slides back underneath it.
				shuffleCard1 = shuffleCard2;
				CardSpriteManager.setTop(shuffleCard2);
							 
				spt1.registerEntityModifier(new MoveModifier(AnimationSpeed.animShuffle, spt1.getX(), stockX, 
				spt1.getY(), stockY, new IEntityModifierListener()
				{
				   public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
				   {
				      // nothing
				   }
				   
				   public void onModifierFinished(IModifier<IEntity> pModifier, final IEntity pItem)
				   {
					  callBackList.add(new IAnimationCallBack() 
					  {
						  public void onAnimationEnd()  
						  {					      
							  // pItem is the sprite that has just returned. It is mapped back to
							  // its card and hidden, leaving only the new shuffleCard1 visible at
							  // the stock.
							  final Sprite spt = (Sprite) pItem; 
							  CardSpriteManager.hide(CardSpriteManager.get(spt)); 	
							  shuffleAnimation(mCallBack);
						  }
					  });					   	   
				   }			   
				}, EaseStrongOut.getInstance()));	
			}
		}
		else			
		{
			// All passes are done: the helper card is cleared and the caller's callback is queued,
			// not called.
			shuffleCard2 = null;
			if (mCallBack != null) callBackList.add(mCallBack);
		}
	}
	
	
	/*	
	********************************
	************  MOVE *************
	********************************
	*/
		
   public static void moveAllCardsOnScreen(float toX, float toY, final float toRot, final IAnimationCallBack mCallBack)
   {
	   // Moves every card in CardSpriteManager.visibleCards to one spot and rotation, dropping any
	   // modifiers they were running.
	   if (CardSpriteManager.visibleCards.numCards > 0)
	   {
		   final Deck cards = CardSpriteManager.visibleCards;
		   cards.startLoop();
		   while (cards.next())
		   {
			   final Sprite spt = CardSpriteManager.get(cards.card);
			   spt.clearEntityModifiers();
			   // All cards use the same duration cardMove and start together, so only the last
			   // card carries the listener, and the callback is queued once when the group
			   // arrives.
			   if (cards.card == cards.last())
			   {				   
				   spt.registerEntityModifier(new RotationModifier(AnimationSpeed.cardMove, spt.getRotation(), toRot, EaseStrongOut.getInstance()));			   
				   spt.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, spt.getX(), toX, spt.getY(), toY, new IEntityModifierListener()
				   {
				      public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
				      {
				  	     // nothing
				      }				      
				      public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
				      {
				         if (mCallBack != null) callBackList.add(mCallBack); 
				      }				      
				   }, EaseStrongOut.getInstance()));			   
			   }
			   else
			   {
				   spt.registerEntityModifier(new RotationModifier(AnimationSpeed.cardMove, spt.getRotation(), toRot, EaseStrongOut.getInstance()));			   
				   spt.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, spt.getX(), toX, spt.getY(), toY, EaseStrongOut.getInstance()));
			   }
		   }
	   }
	   else 
		   if (mCallBack != null) callBackList.add(mCallBack);
   }

   public static void moveAllCardsToStock(final float toX, final float toY, final float toRot, final IAnimationCallBack mCallBack)
   {
       // Stored first so later stock placements, such as the shuffle, use this spot.
       stockX = toX;
       stockY = toY;
       stockRot = toRot;       
       // A hidden top card is made visible face down at (-100, -200) before the sweep; a visible
       // one is only turned face down.
       if (!CardSpriteManager.get(stock.getTop()).isVisible())
    	   CardSpriteManager.showFacedDown(stock.getTop(), -100, -200, toRot);
       else
          CardSpriteManager.faceDown(stock.getTop());
       
       // The top card is ordered above the others so it is the card seen once the pile has
       // gathered.
       CardSpriteManager.setTop(stock.getTop());
       moveAllCardsOnScreen(toX, toY, toRot, new IAnimationCallBack() 
	   {
	       public void onAnimationEnd()  
	       {	       	   
	           // This runs during the queue drain, so mCallBack is called directly instead of
	           // being queued a second time.
	           CardSpriteManager.faceDown(stock.getTop());
	    	   CardSpriteManager.hideAllExceptOne(stock.getTop());
	    	   if (mCallBack != null) mCallBack.onAnimationEnd();
	       }
	   });
   }
   
   /**
    * Like moveAllCardsOnScreen, but over the given deck, and hidden cards are skipped. The
    * callback goes on the last card's move and is queued only if that card is visible.
    */
   public static void moveSelectedCardsOnScreen(final Deck pCards, final float toX, final float toY, final float toRot, final IAnimationCallBack mCallBack)
   {
       boolean anyCardOnScreen = false;
 	   pCards.startLoop();
 	   while (pCards.next())
 	   {
	      final Sprite spt = CardSpriteManager.get(pCards.card);
	       
 		  if (CardSpriteManager.get(pCards.card).isVisible())
 		  {
 			  anyCardOnScreen = true;
			  spt.clearEntityModifiers();

	          if (pCards.card == pCards.last())
		      {		      
			     spt.registerEntityModifier(new RotationModifier(AnimationSpeed.cardMove, spt.getRotation(), toRot, EaseStrongOut.getInstance()));			   
		         spt.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, spt.getX(), toX, spt.getY(), toY, new IEntityModifierListener()
			     {
			        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
			        {
			           // nothing
			        }			      
			        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
			        {
			           if (mCallBack != null) callBackList.add(mCallBack); 
			        }			      
			     }, EaseStrongOut.getInstance()));			   
		     }
		     else
		     {			   
		        spt.registerEntityModifier(new RotationModifier(AnimationSpeed.cardMove, spt.getRotation(), toRot, EaseStrongOut.getInstance()));			   
		        spt.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, spt.getX(), toX, spt.getY(), toY, EaseStrongOut.getInstance()));
		     }
 		  }
	  }
 	  
 	  // No visible card in pCards means no move ran, so the callback is queued straight away.
 	  if (!anyCardOnScreen)
 		 if (mCallBack != null) callBackList.add(mCallBack); 
   }      
  
   public static void moveStockCards(final float toX, final float toY, final float toRot, final IAnimationCallBack mCallBack) 
   {
       stockX = toX;
       stockY = toY;
       stockRot = toRot;
       	   	   
 	   // Turns every stock card face down.
 	   stock.startLoop();
   	   while (stock.next())
   	   {
   		   CardSpriteManager.faceDown(stock.card);
   		   // Only stock.first() stays shown, so only that card is handed to
   		   // moveSelectedCardsOnScreen, and it carries the callback.
   		   if (stock.card != stock.first()) CardSpriteManager.hide(stock.card);   		   
   	   }	   
   	   // Sets the top card's draw order with setTopLowLevel before the single visible card moves.
   	   CardSpriteManager.setTopLowLevel(stock.getTop());

   	   // The single shown card is wrapped in a one-card Deck so the selected-cards mover can carry
   	   // it and its callback.
   	   moveSelectedCardsOnScreen(new Deck(stock.first()), toX, toY, toRot, new IAnimationCallBack() 
	   {
	      public void onAnimationEnd()  
	      {	       	   
	         // Runs after the move and turns the stock top face down again before the caller's
	         // callback.
	         CardSpriteManager.faceDown(stock.getTop());
	         if (mCallBack != null) mCallBack.onAnimationEnd();
	       }
	   });
   }
   
   
   /*	
	********************************
	************  DEAL  ************
	********************************
	*/

   
   public static Card deal(int numCards, final float toX, final float toY, final float toRot, final boolean keepOnScreen, final IAnimationCallBack mCallBack)
   {
	   // Returns null for a count of zero or less; a count above the stock size is cut down to the
	   // stock size.
	   if (numCards <= 0)
		   return null;
	   
	   if (numCards > stock.numCards) 
		   numCards = stock.numCards;
	   
	   // cardsToDeal holds the cards hidden once the deal ends. With keepOnScreen, its top entry
	   // is dropped so that card stays shown.
	   final Deck cardsToDeal = stock.getTopDeck(numCards);	  
	   if (keepOnScreen) 
		   cardsToDeal.removeTop();
	   
	   // Card i is placed at child index referenceIndex - i. For example, with 52 children, cards
	   // 0, 1 and 2 go to indices 51, 50 and 49.
	   int referenceIndex = CardSpriteManager.mLayer.getChildCount()-1;
	   int time = 0;
	   // Card i takes cardDeal + i*0.1*cardDeal seconds. With cardDeal 0.5 the durations are 0.5,
	   // 0.55 and 0.6, so cards that start together land one after another, and the last card,
	   // which lands last, carries the end listener.
	   float timeBetweenShots = AnimationSpeed.cardDeal*0.1f;
	   for (int i=0; i<numCards; i++)
	   {		 
		  CardSpriteManager.setAt(stock.get(i), referenceIndex-i);
		  CardSpriteManager.showFacedDown(stock.get(i), stockX, stockY, stockRot);
		  final Sprite spt = CardSpriteManager.get(stock.get(i));	
		  spt.registerEntityModifier(new RotationModifier(time*timeBetweenShots+AnimationSpeed.cardDeal, spt.getRotation(), toRot));
	      if (i == numCards-1)
	      {
		     spt.registerEntityModifier(new MoveModifier(time*timeBetweenShots+AnimationSpeed.cardDeal, spt.getX(), toX, 
		    	 spt.getY(), toY, new IEntityModifierListener() 
    		 {
    		    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) 
    		    {
    		    	// nothing
    		    }
    			      
    		    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) 
    		    {   
    		       // When this queued callback runs, it hides the dealt cards and then calls
    		       // mCallBack directly.
    		       callBackList.add(new IAnimationCallBack() // async
    		       {
    		           public void onAnimationEnd() 
    		           {
    		              CardSpriteManager.hide(cardsToDeal);
    		        	    
    		              if (mCallBack != null)
    		    				  mCallBack.onAnimationEnd();
    		           }
    		       });	
    		    }    	   
    		 }));

    		 // Shows the card just below the dealt ones face down at the stock, so the pile stays
    		 // visible while they fly off.
    		 if (stock.numCards > numCards)
    		 {    			 
    		     CardSpriteManager.setAt(stock.get(numCards), referenceIndex-numCards);
    		     CardSpriteManager.showFacedDown(stock.get(numCards), stockX, stockY, stockRot);
    		 }
	      }
	      else
	         spt.registerEntityModifier(new MoveModifier(time*timeBetweenShots+AnimationSpeed.cardDeal, spt.getX(), toX, spt.getY(), toY));
	      	
	      time++;
	   }
	   
	   CardSpriteManager.setTopHighLevel(stock.getTop()); // restore stock cards higher priorities
	   // Returns the stock's current top card; this method moves sprites but does not change the
	   // stock.
	   return stock.getTop();
   }
   
   /**
    * Only sets up the run: it prepares the stock sprites and arms timedTimer, and dealAnimation
    * then hands over one card per tick. Nothing happens for a count of zero or less.
    */
   public static void dealToPlayer(IPlayerHand mPlayer, int numCards, IAnimationCallBack animationCallBack)
   {
	   if (numCards <= 0)
		   return;
	   
	   if (numCards > stock.numCards) 
		   numCards = stock.numCards;
	   
	   // The card below the dealt block is placed first, so it ends beneath them.
	   if (stock.numCards > numCards)
	   {    			 
	      CardSpriteManager.setTopHighLevel(stock.get(numCards));
	      CardSpriteManager.showFacedDown(stock.get(numCards), stockX, stockY, stockRot);
	   }
	   
	   // Cards are raised from the deepest index down to 0. If each call lifts its card above the
	   // earlier ones, stock.get(0) ends uppermost.
	   for (int i=numCards-1; i>=0; i--)
	   {
	      CardSpriteManager.setTopHighLevel(stock.get(i));
	      CardSpriteManager.showFacedDown(stock.get(i), stockX, stockY, stockRot);
	   }	
	   
	   timedNum = 0;
	   timedTotal = numCards;
	   timedCallBack = animationCallBack;
	   timedPlayer = mPlayer;
	   timedType = TIMED_DEAL;
	   // The tick interval is a fifth of cardDeal. For example, cardDeal 0.5 gives one card every
	   // 0.1 s.
	   timedTimer.setTimerSeconds(AnimationSpeed.cardDeal*0.2f);
	   timedTimer.reset();
   }
   
   /**
    * Each tick adds stock.get(timedNum) to the hand, relays the hand out with update, and animates
    * the whole hand toward the new targets with no callback.
    */
   private static void dealAnimation()
   {
	   if (timedNum < timedTotal)
	   {
		   timedPlayer.add(stock.get(timedNum));
		   timedPlayer.update();
		   CardsAnimation.animate(timedPlayer.getCards(), true, null);
		   timedNum++;	  
		   // Re-arms the timer for the next card. For example, with 3 cards, ticks 1 to 3 add
		   // cards 0 to 2, and tick 4 queues the callback without resetting, which ends the run.
		   timedTimer.reset();
	   }
	   else 
	   {
		   if (timedCallBack != null) 
			  callBackList.add(timedCallBack);
	   }
   }
   
   /**
    * Moves one card over cardMove. The callback is queued when the move ends, or at once if the
    * card was hidden.
    */
   public static void move(final Card mCard, float toX, float toY, float toRot, final IAnimationCallBack mCallBack)
   {
	  final Sprite spt = CardSpriteManager.get(mCard);	  	  	  
	  if (spt.isVisible())
	  { 
		 // While a flip runs, its modifiers are kept and the new target is stored on the card.
		 // finishFlip moves the card to toX/toY and snaps it there, so the flip's second half ends
		 // at the new spot.
		 if (mCard.isFlipping)
		 {
		    mCard.toX = toX;
		    mCard.toY = toY;
		    mCard.toRot = toRot;
		 }
		 else
			spt.clearEntityModifiers();
	         
         spt.registerEntityModifier(new RotationModifier(AnimationSpeed.cardMove, spt.getRotation(), toRot, EaseStrongInOut.getInstance()));
   	     spt.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, spt.getX(), toX, spt.getY(), toY, new IEntityModifierListener()
	     {
		    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
		    {
		      // nothing
		    }			      
		    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
		    {
			   if (mCallBack != null) callBackList.add(mCallBack); 
		    }			      
		 }, EaseStrongInOut.getInstance()));
	  }
      else
	  {
		 // A hidden card is not animated: it appears face down at the target and the callback is
		 // queued immediately.
		 CardSpriteManager.showFacedDown(mCard, toX, toY, toRot);
		 if (mCallBack != null) callBackList.add(mCallBack); 
	  }
  }
  
  /**
   * Sets the meld's origin and rotation, then calls update on the meld before animating its cards
   * to their targets. The sprites are not reordered, and lowerLevel is true.
   */
  public static void move(MeldSprite mMeld, float toX, float toY, float toRot, IAnimationCallBack mCallBack)
  {
	  mMeld.startX = toX;
	  mMeld.startY = toY;
	  mMeld.rotation = toRot;	  
	  mMeld.update();
	  CardsAnimation.animate(mMeld, false, true, mCallBack);
  }
   
  public static void moveStock(float toX, float toY, float toRot, IAnimationCallBack mCallBack)
  {
	  stockX = toX;
	  stockY = toY;
	  stockRot = toRot;
	  
	  // With an empty stock only the stored position changes, and mCallBack is not queued.
	  if (stock.getTop() != null)
		move(stock.getTop(), toX, toY, toRot, mCallBack);
  }
  
  
	/*	
	********************************
	************  FLIP  ************
	********************************
	*/
  
   public static void flip(final Card mCard, final IAnimationCallBack mCallBack)
   {
       final Sprite spt = CardSpriteManager.get(mCard);	 
       
       if (!spt.isVisible())
    	  CardSpriteManager.show(mCard, spt.getX(), spt.getY(), spt.getRotation());
       
       mCard.toX = spt.getX();
       mCard.toY = spt.getY();
       
       // For example, with width 80 and rotation 0 the card shifts 40 in x and 0 in y; with
       // rotation 90 it shifts 40 in y.
       float toX = (float) (spt.getX() + spt.getWidthScaled()*0.5f*Math.cos(spt.getRotation()*0.017453292f));
	   float toY = (float) (spt.getY() + spt.getWidthScaled()*0.5f*Math.sin(spt.getRotation()*0.017453292f));
	   
	   // Tells move and animate(Deck) to keep this card's modifiers instead of clearing them
	   // mid-flip.
	   mCard.isFlipping = true;
	   spt.clearEntityModifiers();
       spt.registerEntityModifier(new MoveModifier(AnimationSpeed.animFlip, spt.getX(), toX, spt.getY(), toY, EaseStrongIn.getInstance()));
       spt.registerEntityModifier(new ScaleModifier(AnimationSpeed.animFlip, spt.getScaleX(), 0.1f, spt.getScaleY(), spt.getScaleY(), new IEntityModifierListener()
       {
           public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
   		   {
             // nothing
   		   }
   			      
   		   public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
   		   {		      
   		      callBackList.add(new IAnimationCallBack() { public void onAnimationEnd() { finishFlip(mCard, mCallBack); } } );			         
   		   }
       }, EaseStrongIn.getInstance()));
   }
   
   private static void finishFlip(final Card mCard, final IAnimationCallBack mCallBack)
   {
	   // The face is swapped while the card is at its narrowest.
	   if (mCard.isFacedUp)
	      CardSpriteManager.faceDown(mCard);   
	   else
		  CardSpriteManager.faceUp(mCard);
	   
	       final Sprite spt = CardSpriteManager.get(mCard);	 
	       spt.clearEntityModifiers();
	       spt.registerEntityModifier(new MoveModifier(AnimationSpeed.animFlip, spt.getX(), mCard.toX, spt.getY(), mCard.toY, EaseStrongOut.getInstance()));
	       // X scale returns to the sprite's Y scale, so the card ends with equal X and Y scale,
	       // whatever X scale it had before the flip.
	       spt.registerEntityModifier(new ScaleModifier(AnimationSpeed.animFlip, spt.getScaleX(), spt.getScaleY(), spt.getScaleY(), spt.getScaleY(), new IEntityModifierListener()
	       {
	           public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
	   		   {
	             // nothing
	   		   }
	   			      
	   		   public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
	   		   {
	   			  mCard.isFlipping = false;
	   			  // Snaps to the stored target when the widening ends, so the card rests exactly
	   			  // on toX/toY.
	   			  spt.setPosition(mCard.toX, mCard.toY);
	   			  if (mCallBack != null) callBackList.add(mCallBack);
	   		   }	
	       }, EaseStrongOut.getInstance()));
   }
   
   public static void flipStockCard(IAnimationCallBack mCallBack)
   {
	  // flips card at top of stock and displays next card
	  
	  if (stock.numCards > 0)
	  {
		  // With one card, there is no next card to reveal; with an empty stock, nothing runs and
		  // mCallBack is not queued.
		  if (stock.numCards > 1)
	      {
	     	// The next card goes to the bottom so it lies beneath the flipping top card.
	     	CardSpriteManager.setBottom(stock.get(1));
	     	CardSpriteManager.showFacedDown(stock.get(1), stockX, stockY, stockRot);
	      }
	      flip(stock.getTop(), mCallBack);
	  }
   }
   
   /**
    * Moves and rotates over cardMove while the first flip half narrows the card over animFlip.
    * Nothing happens if the card has no sprite.
    */
   public static void moveAndFlip(final Card mCard, float toX, float toY, float toRot, final IAnimationCallBack mCallBack)
   {
       final Sprite spt = CardSpriteManager.get(mCard);	 
       
       if (spt != null)
       {
          if (!spt.isVisible())
    	     CardSpriteManager.show(mCard, spt.getX(), spt.getY(), spt.getRotation());
       
          // Targets are stored on the card because finishFlipAndMove clears all modifiers and must
          // restart the move from these values.
          mCard.toX = toX;
          mCard.toY = toY;
          mCard.toRot = toRot;
       
          spt.clearEntityModifiers();
          spt.registerEntityModifier(new RotationModifier(AnimationSpeed.cardMove, spt.getRotation(), toRot, EaseStrongOut.getInstance()));			   
	      spt.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, spt.getX(), toX, spt.getY(), toY, EaseStrongOut.getInstance()));       
	      
       // flip animation
	   mCard.isFlipping = true;
       spt.registerEntityModifier(new ScaleModifier(AnimationSpeed.animFlip, spt.getScaleX(), 0.1f, spt.getScaleY(), spt.getScaleY(), new IEntityModifierListener()
       {
           public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
   		   {
             // nothing
   		   }
   			      
   		   public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
   		   {		      
   		      callBackList.add(new IAnimationCallBack() { public void onAnimationEnd() { finishFlipAndMove(mCard, mCallBack); } } );			         
   		   }
       }, EaseStrongIn.getInstance()));
       }
   }
   
   /**
    * Second half of moveAndFlip: it swaps the face and, because clearing modifiers stopped the
    * move, restarts rotation and movement from the current spot toward the stored targets.
    */
   private static void finishFlipAndMove(final Card mCard, final IAnimationCallBack mCallBack)
   {
	   if (mCard.isFacedUp)
	      CardSpriteManager.faceDown(mCard);
	   else
		  CardSpriteManager.faceUp(mCard);
	   
	       final Sprite spt = CardSpriteManager.get(mCard);	 
	       spt.clearEntityModifiers();
	       spt.registerEntityModifier(new ScaleModifier(AnimationSpeed.animFlip, spt.getScaleX(), spt.getScaleY(), spt.getScaleY(), spt.getScaleY(), new IEntityModifierListener()
	       {
	           public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
	   		   {
	             // nothing
	   		   }
	   			      
	   		   // isFlipping is cleared when the widening ends; the callback is tied to the
	   		   // restarted move instead.
	   		   public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
	   		   {
	   			  mCard.isFlipping = false;
	   		   }	
	       }, EaseStrongOut.getInstance()));
	  
	       spt.registerEntityModifier(new RotationModifier(AnimationSpeed.cardMove, spt.getRotation(), mCard.toRot, EaseStrongOut.getInstance()));			   
	       spt.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, spt.getX(), mCard.toX, spt.getY(), mCard.toY, new IEntityModifierListener()
	       {
	          public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
	          {
	        	 // nothing
	          }			      
	          public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
	          {
	        	 if (mCallBack != null) callBackList.add(mCallBack); 
	          }			      
	       }, EaseStrongOut.getInstance()));
	 }

   /*	
	********************************
	**********  ANIMATE  ***********
	********************************
	*/
   
   public static void animate(Deck deck, boolean doOrderSprites, final IAnimationCallBack mCallBack)
   {
	   if (doOrderSprites)
	      for (int i=0; i<deck.numCards; i++)
	    	 CardSpriteManager.setTopHighLevel(deck.get(i)); // cards on top
	   
	   for (int i=0; i<deck.numCards; i++)
	   {
		  final Sprite spt = CardSpriteManager.get(deck.get(i));
		  if (!spt.isVisible()) CardSpriteManager.show(deck.get(i), spt.getX(), spt.getY(), spt.getRotation());
          if (!deck.get(i).isFlipping) spt.clearEntityModifiers(); // keep the running flip of flipping cards
          spt.registerEntityModifier(new RotationModifier(AnimationSpeed.cardMove, spt.getRotation(), deck.get(i).toRot, EaseStrongOut.getInstance()));
		  if (i == deck.numCards-1)
		  {
			  spt.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, spt.getX(), deck.get(i).toX, spt.getY(), deck.get(i).toY, new IEntityModifierListener()
		      {
		         public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
		         {
			    	// nothing
		    	 }
		    			      
		         public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
		    	 {
		    	    if (mCallBack != null) callBackList.add(mCallBack);		    	   
		    	 }			      
		      }, EaseStrongOut.getInstance()));	
		  }
		  else
			  spt.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, spt.getX(), deck.get(i).toX, spt.getY(), deck.get(i).toY, EaseStrongOut.getInstance()));
	   }
   }
      
   /**
    * Optionally orders the touch shape, then the cards, then the icon to the top. It then moves
    * each card, flipping it on the way if its face differs from the hand's face-up setting; only
    * the last card carries the callback.
    */
   public static void animate(IPlayerHand mPlayer, boolean doOrderSprites, final IAnimationCallBack mCallBack)
   {
	   Deck deck = mPlayer.getCards();
	   
	   if (doOrderSprites)
      { 
   	     CardSpriteManager.setTop(mPlayer.getTouchShape());
	     for (int i=0; i<deck.numCards; i++)
	        CardSpriteManager.setTop(deck.get(i)); 
	     Sprite icon = mPlayer.getIcon();
 	     if (icon != null)
		    CardSpriteManager.setTop(icon);
      } 
	   
	   for (int i=0; i<deck.numCards; i++)
	   {
		  Sprite spt = CardSpriteManager.get(deck.get(i));
		  if (!spt.isVisible()) CardSpriteManager.show(deck.get(i), spt.getX(), spt.getY(), spt.getRotation());
		  
		  if (i == deck.numCards-1)
		  {
			  if (mPlayer.areCardsFacedUp() != deck.get(i).isFacedUp)
			     moveAndFlip(deck.get(i), deck.get(i).toX, deck.get(i).toY, deck.get(i).toRot, mCallBack);
			  else
				 move(deck.get(i), deck.get(i).toX, deck.get(i).toY, deck.get(i).toRot, mCallBack);
		  }
		  else
		  {
			  if (mPlayer.areCardsFacedUp() != deck.get(i).isFacedUp)
			     moveAndFlip(deck.get(i), deck.get(i).toX, deck.get(i).toY, deck.get(i).toRot, null);
			  else
			     move(deck.get(i), deck.get(i).toX, deck.get(i).toY, deck.get(i).toRot, null);
		  }
	   }
   }

   /**
    * Meld cards are shown face up: a face-down card is moved and flipped, and any other card is
    * only moved. The callback goes with the last card.
    */
   public static void animate(MeldSprite mMeld, boolean doOrderSprites, boolean lowerLevel, final IAnimationCallBack mCallBack)
   {	   
	   if (doOrderSprites)
	     mMeld.setTop(lowerLevel);	   
	   
	   for (int i=0; i<mMeld.meld.numCards; i++)
	   {
		  final Sprite spt = CardSpriteManager.get(mMeld.meld.get(i));
		  if (!spt.isVisible()) CardSpriteManager.show(mMeld.meld.get(i), spt.getX(), spt.getY(), spt.getRotation());
		  
		  if (i == mMeld.meld.numCards-1)
		  {
			  if (!mMeld.meld.get(i).isFacedUp)
				 moveAndFlip(mMeld.meld.get(i), mMeld.meld.get(i).toX, mMeld.meld.get(i).toY, mMeld.meld.get(i).toRot, mCallBack);			      
		      else
		  	     move(mMeld.meld.get(i), mMeld.meld.get(i).toX, mMeld.meld.get(i).toY, mMeld.meld.get(i).toRot, mCallBack);
		  }
		  else
		  {
			  if (!mMeld.meld.get(i).isFacedUp)
				 moveAndFlip(mMeld.meld.get(i), mMeld.meld.get(i).toX, mMeld.meld.get(i).toY, mMeld.meld.get(i).toRot, null);			      
		      else
		  	     move(mMeld.meld.get(i), mMeld.meld.get(i).toX, mMeld.meld.get(i).toY, mMeld.meld.get(i).toRot, null);
		  }
	   }
	   
	   // The highlight moves, rotates and scales its X toward its stored values over cardMove; its
	   // Y scale stays as it is.
	   if (mMeld.highlight != null)
	   {
		   mMeld.highlight.clearEntityModifiers();
		      
		   mMeld.highlight.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, mMeld.highlight.getX(), mMeld.highLightX, 
       	   mMeld.highlight.getY(), mMeld.highLightY, EaseStrongInOut.getInstance()));
    	   mMeld.highlight.registerEntityModifier(new RotationModifier(AnimationSpeed.cardMove, mMeld.highlight.getRotation(), mMeld.highLightRot, EaseStrongInOut.getInstance()));
    	   mMeld.highlight.registerEntityModifier(new ScaleModifier(AnimationSpeed.cardMove,   		  
    		  mMeld.highlight.getScaleX(), mMeld.highLightScaleX, 
     		  mMeld.highlight.getScaleY(), mMeld.highlight.getScaleY(), 
     	   EaseStrongInOut.getInstance()));
	   }
   }   
   
   /**
    * Every meld is animated with lowerLevel true, and only the last meld carries the callback.
    * With no melds, the callback is never queued.
    */
   public static void animate(MeldsOnTable meldsOnTable, boolean doOrderSprites, IAnimationCallBack mCallBack)
   {
	   int numMelds = meldsOnTable.melds.size();
	   
	   for (int i=0; i<numMelds; i++)
	   {
		   if (i == numMelds-1)
		      animate(meldsOnTable.melds.get(i), doOrderSprites, true, mCallBack);
		   else
			  animate(meldsOnTable.melds.get(i), doOrderSprites, true, null);
	   }
   }

   /*	
	********************************
	************  MISC  ************
	********************************
	*/
   
   public static void update(IPlayerHand mPlayer, boolean doOrderSprites)
   {
	   Deck deck = mPlayer.getCards();
	   
	   if (doOrderSprites)
       {
	       for (int i=0; i<deck.numCards; i++)
		     CardSpriteManager.setTopHighLevel(deck.get(i)); // cards on top
	       Sprite icon = mPlayer.getIcon();
	       if (icon != null) CardSpriteManager.setTop(icon); // player icon on top of cards
       }
	   
       deck.startLoop();
       while(deck.next())
       {
		   if (mPlayer.areCardsFacedUp() && !deck.card.isFacedUp)
			   CardSpriteManager.faceUp(deck.card);		   
		   else if (!mPlayer.areCardsFacedUp() && deck.card.isFacedUp)
			   CardSpriteManager.faceDown(deck.card);
		   
		   Sprite spt = CardSpriteManager.get(deck.card);
		   if (!spt.isVisible())
			   CardSpriteManager.show(deck.card, deck.card.toX, deck.card.toY, deck.card.toRot);
		   else
		   {
    	      spt.setPosition(deck.card.toX, deck.card.toY);
    	      spt.setRotation(deck.card.toRot);
		   }
       }
   }
   
   /**
    * Starts a timed run that flips the hand's cards one per 0.05 s tick via flipHandCardsAnim.
    */
   public static void flipHandCards(IPlayerHand mPlayer, IAnimationCallBack mCallBack)
   {
	  timedNum = 0;
	  timedTotal = mPlayer.getNumCards();
	  timedCallBack = mCallBack;
	  timedPlayer = mPlayer;
	  timedType = CardsAnimation.TIMED_HAND;
	  timedTimer.setTimerSeconds(0.05f);
	  timedTimer.reset();
   }
   
   private static void flipHandCardsAnim()
   {
	   // Indices below timedTotal-1 take this branch without the callback. For example, with 3
	   // cards, ticks handle cards 0 and 1 here and card 2 in the else branch, which does not
	   // reset the timer and so ends the run.
	   if (timedNum < timedTotal-1)
	   {
		   Card card = timedPlayer.get(timedNum);
		   if (card != null)
		   {
			  if (timedPlayer.areCardsFacedUp() != card.isFacedUp) flip(card, null);
			  timedNum++;
			  timedTimer.reset();
		   }
		   else
		   {
			   // A missing card ends the run early, and the callback is queued.
			   if (timedCallBack != null) CardsAnimation.callBackList.add(timedCallBack);
		   }
	   }
	   else
	   {
		   Card card = timedPlayer.get(timedNum);
		   if (card != null)
		   {
			  // The callback travels with the last card's flip. If that card already matches the
			  // hand's face setting, no flip runs and the callback is queued at once.
			  if (timedPlayer.areCardsFacedUp() != card.isFacedUp) flip(card, timedCallBack);	  
			  else if (timedCallBack != null) CardsAnimation.callBackList.add(timedCallBack);
		   }
		   else
		   {
			   if (timedCallBack != null) CardsAnimation.callBackList.add(timedCallBack);
		   }
	   }
   }
     
   /**
    * Raises stock.get(0) with setTopLowLevel and shows the next card face down at the stored stock
    * spot, beneath the others.
    */
   public static void updateStockSprites()
   {
	   if (stock.get(0) != null)
	   {
	      CardSpriteManager.setTopLowLevel(stock.get(0));
	      if (stock.numCards > 1)
	      {
	    	 CardSpriteManager.setBottom(stock.get(1));
	    	 CardSpriteManager.showFacedDown(stock.get(1), stockX, stockY, stockRot, true);
	      }
	   }
   }   
}
