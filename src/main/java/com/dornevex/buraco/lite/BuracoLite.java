/*
 * Runs a partnership card game for one human and up to three AI seats as one activity that keeps
 * all game state in fields. The engine calls onLoadEngine, onLoadResources, onLoadScene and
 * onLoadComplete in that order, and newRoundTimer then starts initGame, which restores a save or
 * runs newGame, newRound and the animated deal into startTurn. Human turns move through touch
 * callbacks and AI turns through AITimer and handleAIPlayer, which asks AIManager for one action
 * at a time. Both paths reach endTurn, which saves and then starts the next seat or scores the
 * round. Touches, timers and animation callbacks share the engine update thread, while dialogs,
 * toasts and ad views are driven on the UI thread.
 */
package com.dornevex.buraco.lite;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.galrelio.ad.BackgroundAdView;
import com.galrelio.ad.RemoveAdView;
import com.galrelio.adlib.ads.AdManager;
import com.galrelio.adlib.ads.SmartAdFullScreenBanner;
import com.galrelio.adlib.ads.SmartAdStandardBanner;
import com.galrelio.adlib.enuns.SmartAdBannerType;
import com.galrelio.adlib.enuns.SmartAdTagType;
import com.galrelio.adlib.util.ScreenUtil;
import com.galrelio.analytics.AnalyticsManager;
import com.dornevex.buraco.ai.AIAction;
import com.dornevex.buraco.ai.AIActionList;
import com.dornevex.buraco.ai.AIManager;
import com.dornevex.buraco.ai.IAIProcessFinished;
import com.dornevex.library.cards.Card;
import com.dornevex.library.cards.Deck;
import com.dornevex.library.cards.animation.AnimationSpeed;
import com.dornevex.library.cards.animation.CardsAnimation;
import com.dornevex.library.cards.animation.IAnimationCallBack;
import com.dornevex.library.cards.hands.AIHand;
import com.dornevex.library.cards.hands.HandReleaseMultipleExpand;
import com.dornevex.library.cards.hands.IPlayerHand;
import com.dornevex.library.cards.manager.CardSpriteManager;
import com.dornevex.library.cards.melds.IMeldAreaSelectCallBack;
import com.dornevex.library.cards.melds.IMeldSelectCallBack;
import com.dornevex.library.cards.melds.Meld;
import com.dornevex.library.cards.melds.MeldHighlight;
import com.dornevex.library.cards.melds.MeldSprite;
import com.dornevex.library.cards.melds.MeldsOnTable;
import com.dornevex.library.cards.savegame.SaveGameManager;

import java.util.ArrayList;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * Seat 0 is the human. In a four-player game seats 0 and 2 form the player team and seats 1 and 3
 * the rival team. In a two-player game only seats 0 and 2 are dealt, and seat 2 plays for the
 * rival team. The static layout fields below are rewritten by updateScreenConstants on every
 * orientation change.
 */
public class BuracoLite extends BaseGameActivity {
	/**
	 * Dialog ids handed to showDialog and matched by the switch in onCreateDialog. Buttons and the
	 * dismiss listener call removeDialog, so the next showDialog with the same id builds the
	 * dialog again with the current scores instead of reusing a cached one.
	 */
	public static final int	DIALOG_EXIT					= 1;
	public static final int	DIALOG_END_ROUND			= 2;
	public static final int	DIALOG_END_GAME				= 3;
	public static final int	DIALOG_SCORE				= 4;
	public static final int	DIALOG_NOT_POINTS			= 5;
	public static final int	DIALOG_STARTUP_TIP			= 6;
	public static final int	DIALOG_CANT_GO_OUT			= 7;
	public static final int	DIALOG_POT					= 9;

	/**
	 * Go-out conditions held in prefGoOutCond. NONE lets a hand empty at any time. DIRTY needs a
	 * meld of seven or more cards and CLEAN needs such a meld that is clean, unless the team can
	 * still take a pot (see canUseAllCards).
	 */
	public static final int	GO_OUT_NONE					= 0;
	public static final int	GO_OUT_DIRTY				= 1;
	public static final int	GO_OUT_CLEAN				= 2;

	/**
	 * Pixel size of one card cell in the face atlases. onLoadComplete cuts faces on a grid of
	 * these cells, and onLoadEngine divides the on-screen card width by 85 to get cardScale.
	 */
	public static final int	CARD_TEXTURE_WIDTH			= 85;
	public static final int	CARD_TEXTURE_HEIGHT			= 122;
	/**
	 * Capacity of deck and deckOriginal: onLoadComplete creates two copies of each of 52 faces
	 * (104 cards) plus four jokers, 108 in all.
	 */
	public static final int	MAX_CARDS					= 108;

	/**
	 * Share of the camera width that one card should take. An 800 px wide camera asks for 800 ×
	 * 0.184 = 147.2 px, before onLoadEngine applies its dpi-based cap.
	 */
	public static final float CARD_REL_DIM				= 0.184f;

	/**
	 * Matches the 14-card meld length that calculatePoints scores as a case of its own.
	 */
	public static final int	MAX_CARDS_ON_MELD			= 14;

	/**
	 * Seat of the human hand and of the human's partner. In four-player games calculatePoints,
	 * handleEndCards and startTurn treat seats 0 and 2 as the player team.
	 */
	public static final int	PLAYER_POS					= 0;
	public static final int	PARTNER_POS					= 2;

	public static final int	MAX_PLAYERS					= 4;
	/**
	 * Defaults only: onLoadEngine overwrites both with the display size before any layout constant
	 * is computed.
	 */
	private static int			CAMERA_WIDTH				= 800;
	private static int			CAMERA_HEIGHT				= 480;

	/**
	 * Device orientation codes that onChangeOrientation derives from sensor degrees. Which two of
	 * them count as landscape is chosen at run time in landscapeOrientation1 and
	 * landscapeOrientation2.
	 */
	private static final int	ORIENTATION_UP				= 1;
	private static final int	ORIENTATION_LEFT			= 2;
	private static final int	ORIENTATION_RIGHT			= 3;
	private static final int	ORIENTATION_DOWN			= 4;

	/**
	 * Per-seat layout tables indexed by seat number and filled by updateScreenConstants.
	 * updateScreenEntities hands DIST_PLAYER_ALIGN to each hand whenever the orientation changes.
	 */
	public static int[]			DIST_PLAYER_X				= { 0, 0, 0, 0 };
	public static int[]			DIST_PLAYER_Y				= { 0, 0, 0, 0 };
	public static int[]			DIST_PLAYER_R				= { 0, 0, 0, 0 };
	public static int[]			DIST_PLAYER_ALIGN			= { 0, 0, 0, 0 };

	/**
	 * Point where dealCards gathers all cards into the shuffle animation before dealing starts.
	 */
	public static float			SHUFFLE_X					= 0;
	public static float			SHUFFLE_Y					= 0;
	public static float			SHUFFLE_R					= 0;

	/**
	 * Stock position and rotation. updateScreenEntities moves stockTouchArea, the card counter and
	 * the stock sprites here.
	 */
	public static float			STOCK_X						= 0;
	public static float			STOCK_Y						= 0;
	public static float			STOCK_R						= 0;

	/**
	 * Pot positions. Index 0 is where potBottom is dealt. Index 1, rotated by −90, is where potTop
	 * is dealt, and handleEndCards starts each pot's cards from its matching index.
	 */
	public static float[]		POT_X						= { 0, 0 };
	public static float[]		POT_Y						= { 0, 0 };
	public static float[]		POT_R						= { 0, 0 };

	/**
	 * DISCARD_W is passed to discardPile.setMaxWidth, so the expanded pile lays out within that
	 * width.
	 */
	public static float			DISCARD_X					= 0;
	public static float			DISCARD_Y					= 0;
	public static float			DISCARD_R					= 0;
	public static float			DISCARD_W					= 0;

	/**
	 * Rectangle, rotation and margins of the player team's meld area. updateScreenConstants
	 * computes them, the MeldsOnTable constructor takes them at load, and updateScreenEntities
	 * copies them into playerMelds after a rotation.
	 */
	public static float			PLAYER_MELDS_AREA_X			= 0;
	public static float			PLAYER_MELDS_AREA_Y			= 0;
	public static float			PLAYER_MELDS_AREA_WIDTH		= 0;
	public static float			PLAYER_MELDS_AREA_HEIGHT	= 0;
	public static float			PLAYER_MELDS_AREA_ROT		= 0;
	public static float			PLAYER_MELDS_AREA_MARGIN_X	= 0;
	public static float			PLAYER_MELDS_AREA_MARGIN_Y	= 0;

	/**
	 * Same values for the rival team's meld area, copied into rivalMelds.
	 */
	public static float			RIVAL_MELDS_AREA_X			= 0;
	public static float			RIVAL_MELDS_AREA_Y			= 0;
	public static float			RIVAL_MELDS_AREA_WIDTH		= 0;
	public static float			RIVAL_MELDS_AREA_HEIGHT		= 0;
	public static float			RIVAL_MELDS_AREA_ROT		= 0;
	public static float			RIVAL_MELDS_AREA_MARGIN_X	= 0;
	public static float			RIVAL_MELDS_AREA_MARGIN_Y	= 0;

	// --------------------- Textures -----------------------------------------

	private BitmapTextureAtlas				mFontTexture;
	/**
	 * The first two face atlases are 512×512 and hold four rows of six cards each (6 × 85 = 510
	 * px, 4 × 122 = 488 px). The third, 512×256, holds the last four faces in row 0 next to the
	 * jokers at x 340 and 425, and the card backs in the row at y 122.
	 */
	private BitmapTextureAtlas[]			cardTexture					= new BitmapTextureAtlas[3];
	private BitmapTextureAtlas				thinkingTexture;
	private BitmapTextureAtlas				keyTexture;
	private TextureRegion					cardBackTexture;
	private TextureRegion					cardBackTexture2;
	/**
	 * onLoadResources points all four background fields at the same felt background, so every
	 * "bkg1" to "bkg4" choice in onResumeGame shows that one image.
	 */
	private RepeatingSpriteBackground		bkgTexture1;
	private RepeatingSpriteBackground		bkgTexture2;
	private RepeatingSpriteBackground		bkgTexture3;
	private RepeatingSpriteBackground		bkgTexture4;
	private TiledTextureRegion				thinkingTextureRegion;

	// --------------------- Sprites constants --------------------------------

	private float							cardScale;
	/**
	 * Card size on screen, the texture size times cardScale. The halves are used to centre the
	 * stock counter and the shuffle point.
	 */
	private float							cardWidth;
	private float							cardHeight;
	private float							cardHalfWidth;
	private float							cardHalfHeight;

	/**
	 * Face-down sprites that mark each pot on the table. dealCards or loadGame sets them, and they
	 * return to null once their pot is taken into a hand or moved into the stock.
	 */
	private Card							potTopBackCard				= null;
	private Card							potBottomBackCard			= null;
	/**
	 * Key sprites handed to the human hand. Each uses a 48×47 cell of the key atlas and is scaled
	 * like the cards.
	 */
	private Sprite							keyDown;
	private Sprite							keyAll;
	private Sprite							keyNone;
	private AnimatedSprite					thinkingSprite;

	/**
	 * Lookup tables indexed in onLoadComplete by a / 13 for suit and a % 13 for rank. Face cell a
	 * of the atlases must therefore follow hearts, diamonds, clubs and spades, each from two to
	 * ace. valueOrder gives those ranks the values 1 to 13.
	 */
	private final int[]						suitOrder					= { Card.HEART, Card.DIAMOND, Card.CLUB, Card.SPADE };
	private final int[]						rankOrder					= { Card.TWO, Card.THREE, Card.FOUR, Card.FIVE, Card.SIX,
			Card.SEVEN, Card.EIGHT, Card.NINE, Card.TEN, Card.JACK, Card.QUEEN, Card.KING, Card.ACE };
	private final int[]						pointsOrder					= { BuracoPoints.TWO, BuracoPoints.THREE, BuracoPoints.FOUR,
			BuracoPoints.FIVE, BuracoPoints.SIX, BuracoPoints.SEVEN, BuracoPoints.EIGHT, BuracoPoints.NINE, BuracoPoints.TEN,
			BuracoPoints.JACK, BuracoPoints.QUEEN, BuracoPoints.KING, BuracoPoints.ACE };
	private final int[]						valueOrder					= { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
	/**
	 * Current orientation, and the two orientation codes that updateScreenConstants and
	 * updateScreenEntities treat as landscape. That pair depends on the display's natural rotation
	 * and on prefInvertLandscape.
	 */
	private int								screenOrientation			= ORIENTATION_UP;
	private int								landscapeOrientation1		= ORIENTATION_LEFT;
	private int								landscapeOrientation2		= ORIENTATION_RIGHT;
	/**
	 * Gate for onChangeOrientation. It is false while dealing and during some hand and meld
	 * animations, so the layout is not rebuilt mid-move. Animation callbacks, startTurn and the
	 * end of loadGame set it back to true.
	 */
	private boolean							canChangeOrientation		= false;

	// --------------------- Huds ---------------------------------------------

	private Font							mFont;

	// --------------------- Layers -------------------------------------------

	private IEntity							mLayer;

	// --------------------- Objects ------------------------------------------

	private Camera							mCamera;
	private Scene							mScene;
	/**
	 * Live stock that cards are drawn from. Each round it is rebuilt from deckOriginal and
	 * shuffled, and onLoadComplete gives it to CardsAnimation as the animated stock.
	 */
	private Deck							deck;
	/**
	 * Master list of every card in play, riffled once at load. Jokers move into it or out of it
	 * according to prefAllowJoker.
	 */
	private Deck							deckOriginal;
	/**
	 * Holds the jokers while prefAllowJoker keeps them out of deckOriginal.
	 */
	private Deck							jokers;
	/**
	 * The two pots, 11 cards each once dealt. potTop is handed out or moved to the stock before
	 * potBottom.
	 */
	private Deck							potTop, potBottom;
	/**
	 * Stock count drawn on the stock. Values below ten are padded to two digits.
	 */
	private ChangeableText					deckNumCards;
	private ChangeableText					playerMeldPointsText;
	private ChangeableText					rivalMeldPointsText;
	/**
	 * Same object as players[0], kept with its concrete type so the back key and endTurn can
	 * compress its expanded view.
	 */
	private HandReleaseMultipleExpand		humanPlayerHand;
	/**
	 * Hands by seat. Only seat 0 takes touches, and seats 1 to 3 are AI hands. In two-player games
	 * seats 1 and 3 are reset each round but never dealt.
	 */
	private IPlayerHand[]					players						= new IPlayerHand[MAX_PLAYERS];
	private OrientationEventListener		orientationListener;
	/**
	 * Callbacks of the deal chain in dealCards. repeatAnimation deals to one seat and calls itself
	 * until the turn returns to firstPlayer, then continueAnimation deals the pots and reveals the
	 * hand.
	 */
	private IAnimationCallBack				continueAnimation			= null;
	private IAnimationCallBack				repeatAnimation				= null;
	/**
	 * Invisible rectangle over the stock that turns touches into onTouchStock. enableTouchStock
	 * registers or unregisters it.
	 */
	private Rectangle						stockTouchArea				= null;
	/**
	 * isStockTouchedDown is true from a down event on the stock until up or cancel.
	 * isStockSelected is true while the finger is still inside the stock, and it decides whether
	 * the up event draws a card.
	 */
	private boolean							isStockTouchedDown			= false;
	private boolean							rulesChanged				= false;
	/**
	 * The in-game banner shows only when the layout is portrait (this flag) and no dialog or menu
	 * is open (isAllowedToShowAd). isAdAvailable chooses between the background view and the
	 * remove-ad view. The last flag lets the back key close an open full-screen ad.
	 */
	private boolean							isIngameBannerAllowedToBeShown = false;
	private boolean							isAdAvailable				= false;
	private boolean							isAllowedToShowAd			= true;
	private boolean							isFullScreenInGameGameShow	= false;

	/**
	 * Rounds dealt in the current game. It is zero until the first newRound, which is why initGame
	 * offers the startup tip only then.
	 */
	private int								roundNum					= 0;
	/**
	 * True from the start of a turn until the seat draws from the stock or takes the discard pile.
	 * onTouchDiscardPile reads it to decide between taking the pile and discarding.
	 */
	private boolean							mustBuy						= false;
	/**
	 * Set when the stock and both pots are used up or a team goes out. endTurn then ends the round
	 * instead of passing the turn on.
	 */
	private boolean							isLastTurn;
	/**
	 * −1 until newGame picks a random first seat. After that, each new round and each new game
	 * moves it one step in the play direction.
	 */
	private int								firstPlayer					= -1;
	private int								turn;
	/**
	 * Seat step per turn: ±1 with four players, and ±2 with two players so play alternates between
	 * seats 0 and 2. The sign comes from prefDirection.
	 */
	private int								turnInc;
	private MeldSprite						discardPile;
	/**
	 * Card the human just took that may not be thrown straight back. It is either the first stock
	 * draw of a first turn without the automatic first discard, or the single card taken from a
	 * one-card discard pile.
	 */
	private Card							cardBought					= null;
	private boolean							isStockSelected				= false;
	/**
	 * Went-out flags that calculatePoints reads for the going-out bonus. handleEndCards clears
	 * both before it decides who went out.
	 */
	private boolean							playerWentOut				= false;
	private boolean							rivalWentOut				= false;
	/**
	 * Pot flags per team. A team that empties a hand without having a pot takes one and plays on.
	 */
	private boolean							playerGotPot				= false;
	private boolean							rivalGotPot					= false;
	/**
	 * True until the first endTurn of a round. While it is set, onTouchStock lets the human throw
	 * back a first stock draw.
	 */
	private boolean							isFirstTurn					= true;
	/**
	 * With a closed discard pile, the top card the human has tapped in order to meld it. It is
	 * cleared once it is used in a meld or tapped again.
	 */
	private Card							discardPileTop				= null;
	private MeldsOnTable					playerMelds;
	private MeldsOnTable					rivalMelds;
	/**
	 * Minimum points a team must meld, zero when no minimum applies. newRound and loadGame choose
	 * it per team from that team's game score.
	 */
	private int								minPointsToMeldPlayer		= 0;
	private int								minPointsToMeldRival		= 0;
	/**
	 * False while dealing and before the first game. newRoundTimer calls initGame when it is false
	 * and newRound when it is true, and AITimer does nothing while it is false.
	 */
	private boolean							hasGameStarted				= false;
	private Dialog							dialog;
	/**
	 * Index of the startup tip on display, 1 to 6.
	 */
	private int								tipId;

	/**
	 * Points of the cards melded by the player's team.
	 */
	private int								playerMeldedPoints			= 0;

	/**
	 * Points of the cards melded by the rival team.
	 */
	private int								rivalMeldedPoints			= 0;
	private RelativeLayout					relativeLayout;
	private RelativeLayout.LayoutParams		layersViewLayoutParams;
	/**
	 * Set when an AI seat melds the top discard card. The next handleAIPlayer call then moves the
	 * rest of the pile into that seat's hand.
	 */
	private boolean							remainingCards				= false;
	/**
	 * Undo stack of the human's meld actions in the current turn, with room for 100. It is cleared
	 * at every turn start, round end and load.
	 */
	private AIActionList					savedActions;
	/**
	 * Object that saveGame fills and stores. initGame replaces it with the stored save, or with a
	 * new one when there is none.
	 */
	private SavedGame						savedGameState				= new SavedGame();
	/**
	 * Copy of the discard pile taken at turn start. undoLast uses it to move cards the human took
	 * from the pile back onto it.
	 */
	private Deck							savedDiscard;

	/**
	 * Data used to show in endgame dialog
	 */
	private ArrayList<Integer>				pointsPlayerPerRound;
	/**
	 * Round-by-round scores, one entry per finished round, listed in the end-game and score
	 * dialogs and written into the save.
	 */
	private ArrayList<Integer>				pointsRivalPerRound;
	/**
	 * Counters to compute points at the end of each round.
	 */
	private int								pointsPlayerRound			= 0;
	/**
	 * Round and game totals, plus each score component for both teams. calculatePoints fills them
	 * and the end-of-round dialog shows them one by one.
	 */
	private int								pointsRivalRound			= 0;
	private int								pointsPlayerGame			= 0;
	private int								pointsRivalGame				= 0;
	private int								pointsPlayerGoingOut		= 0;
	private int								pointsPlayerCleanRuns		= 0;
	private int								pointsPlayerHalfCleanRuns	= 0;
	private int								pointsPlayerDirtyRuns		= 0;
	private int								pointsPlayerRunsAK			= 0;
	private int								pointsPlayerRunsAA			= 0;
	private int								pointsPlayerCardsMelded		= 0;
	private int								pointsPlayerCardsHands		= 0;
	private int								pointsPlayerPot				= 0;
	private int								pointsRivalGoingOut			= 0;
	private int								pointsRivalCleanRuns		= 0;
	private int								pointsRivalHalfCleanRuns	= 0;
	private int								pointsRivalDirtyRuns		= 0;
	private int								pointsRivalRunsAK			= 0;
	private int								pointsRivalRunsAA			= 0;
	private int								pointsRivalCardsMelded		= 0;
	private int								pointsRivalCardsHands		= 0;
	private int								pointsRivalPot				= 0;
	/**
	 * One-shot timer of 1 s. It fires once after load, and again each time a dialog button calls
	 * reset().
	 */
	private TimerHandler					newRoundTimer;
	/**
	 * Delay between AI moves, one card-move time long. Every AI action calls reset() so that
	 * handleAIPlayer runs again once the move has been shown; onResumeGame updates the delay when
	 * the speed changes.
	 */
	private TimerHandler					AITimer;

	/**
	 * Display options are read in onResumeGame. Rule options are read by updateRules or restored
	 * from a save. prefTotalPoints −1 means no game target, and prefDirection is +1 or −1.
	 */
	private boolean							prefShowHints				= true;
	private boolean							prefShowMeldArea			= true;
	private boolean							prefShowMeldPoints			= true;
	private int								prefNumPlayers				= 4;
	private int								prefDirection				= 0;
	private int								prefTotalPoints				= 0;
	private boolean							prefAllowJoker				= true;
	private boolean							prefAllowGroup				= true;
	private boolean							prefOpenDiscard				= true;
	private boolean							prefDiscardFirstAuto		= true;
	private boolean							prefAKWorth500				= true;
	private boolean							prefAAWorth1000				= true;
	private boolean							prefAllowAA					= true;
	private int								prefAceUsage				= 0;
	private boolean							prefAllowHalfCleanRuns		= true;
	private int								prefGoOutCond				= 0;
	private int								prefMinPointsToMeldLowScore	= 0;
	private int								prefMinPointsToMeldHighScore= 0;
	private boolean							prefInvertLandscape			= false;
	private boolean							prefShowStartupTip			= true;
	/**
	 * Set once an AI seat has discarded, or has gone out. The next handleAIPlayer call then ends
	 * the turn.
	 */
	private boolean							hasAIFinished;
	private BackgroundAdView 				backgroundAdView;
	private RemoveAdView					removeAdView;
	private SmartAdStandardBanner			smartAdStandardBanner;
	private SmartAdFullScreenBanner			fullScreenBannerInGame;
	private SmartAdFullScreenBanner			fullScreenBannerEndRound;

	// ===========================================================
	// METHODS FOR/FROM SUPERCLASS
	// ===========================================================

	@Override
	public void onSetContentView() {
		// Replaces the base layout with a relative layout: the render surface in the centre, and
		// the remove-ad and background-ad views over it along the bottom edge, both sharing
		// adViewLayoutParams.
		this.relativeLayout 		= new RelativeLayout(this);
		FrameLayout.LayoutParams relativeLayoutLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

		this.mRenderSurfaceView = new RenderSurfaceView(this);
        this.mRenderSurfaceView.setRenderer(mEngine);
        RelativeLayout.LayoutParams surfaceViewLayoutParams = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
        surfaceViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.layersViewLayoutParams = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
        this.layersViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.layersViewLayoutParams.height = RelativeLayout.LayoutParams.FILL_PARENT;
        this.layersViewLayoutParams.width = RelativeLayout.LayoutParams.FILL_PARENT;

        RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
        adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adViewLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        adViewLayoutParams.width = RelativeLayout.LayoutParams.FILL_PARENT;

        removeAdView = new RemoveAdView(this);
        removeAdView.refreshDrawableState();
        backgroundAdView = new BackgroundAdView(this);
        backgroundAdView.refreshDrawableState();
        // Views added later draw on top, so backgroundAdView covers removeAdView until
        // updateIngameBanner hides it or brings removeAdView to the front.
        this.relativeLayout.addView(this.mRenderSurfaceView, surfaceViewLayoutParams);
        this.relativeLayout.addView(removeAdView, adViewLayoutParams);
        this.relativeLayout.addView(backgroundAdView, adViewLayoutParams);


        setContentView(this.relativeLayout, relativeLayoutLayoutParams);

        // setupBanner must run first because confBackgroundAdView reads the size of the banner
        // that setupBanner creates.
        setupBanner();
        confBackgroundAdView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Ads resume after the activity does and pause before it does (see onPause).
		resumeAds();
	}

	@Override
	public void onPause() {
		pauseAds();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The listener is created in onLoadEngine. Disabling it stops orientation callbacks from
		// reaching the activity after it is destroyed.
		orientationListener.disable();
		destroyAds();
		super.onDestroy();
	}

	@Override
	public Engine onLoadEngine() {
		// Sensor listener that forwards raw degrees to onChangeOrientation. It is enabled only
		// when the device can report orientation.
		orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				onChangeOrientation(orientation);
			}
		};

		if (orientationListener.canDetectOrientation()) {
			orientationListener.enable();
		}

		Display display = getWindowManager().getDefaultDisplay();

		// The camera matches the display's pixels, so every layout constant is in screen pixels.
		CAMERA_WIDTH = display.getWidth();
		CAMERA_HEIGHT = display.getHeight();

		this.mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

		// Example: an 800 px wide display asks for 147.2 px. The limit is a fixed factor times the
		// horizontal dpi, about 94.5 px at 160 dpi, so there the width is capped to 94.5 px.
		float desiredWidth = CAMERA_WIDTH * CARD_REL_DIM;
		float limitWidth = (float) (0.59055118110236220472440944881890 * getResources().getDisplayMetrics().xdpi);

		// The cap is skipped when the tablet-scale option in the interface preferences is set.
		if (PreferenceInterface.getRemoveScaleTablet(getApplicationContext()) || desiredWidth <= limitWidth) {
			// Take the desired width
		}
		else {
			desiredWidth = limitWidth;
		}

		// At a width of 94.49 px the scale is 94.49 / 85 ≈ 1.112, so cardWidth stays 94.49 and
		// cardHeight becomes 122 × 1.112 ≈ 135.6.
		cardScale = desiredWidth / CARD_TEXTURE_WIDTH;
		cardWidth = CARD_TEXTURE_WIDTH * cardScale;
		cardHalfWidth = cardWidth / 2;
		cardHeight = CARD_TEXTURE_HEIGHT * cardScale;
		cardHalfHeight = cardHeight / 2;

		// The engine stays in portrait. On a display whose natural rotation is 0 or 180, LEFT and
		// RIGHT count as landscape; otherwise UP and DOWN do. prefInvertLandscape swaps the pairs,
		// and here it still holds its default because onResumeGame reads it later.
		if (display.getOrientation() == Surface.ROTATION_0 || display.getOrientation() == Surface.ROTATION_180) {
			if (!prefInvertLandscape) {
				landscapeOrientation1 = ORIENTATION_LEFT;
				landscapeOrientation2 = ORIENTATION_RIGHT;
			}
			else {
				landscapeOrientation1 = ORIENTATION_UP;
				landscapeOrientation2 = ORIENTATION_DOWN;
			}
		}
		else {
			if (!prefInvertLandscape) {
				landscapeOrientation1 = ORIENTATION_UP;
				landscapeOrientation2 = ORIENTATION_DOWN;
			}
			else {
				landscapeOrientation1 = ORIENTATION_LEFT;
				landscapeOrientation2 = ORIENTATION_RIGHT;
			}
		}

		// Layout constants must exist before onLoadComplete builds the meld areas and discard pile
		// from them. thinkingSprite is still null here, which updateScreenConstants checks.
		updateScreenConstants();

		// The activity itself stays in portrait; landscape play is drawn by rotating and moving
		// entities inside the portrait camera.
		final EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new FillResolutionPolicy(), this.mCamera);

		// Touch callbacks run on the engine update thread with the timers and update handlers, so
		// all of them change game fields one at a time.
		engineOptions.getTouchOptions().setRunOnUpdateThread(true);

		return new Engine(engineOptions);
	}

	@Override
	public void onLoadResources() {
		// Each face image is loaded at 0,0 of its atlas; onLoadComplete cuts the card regions out
		// of the atlases later.
		this.cardTexture[0] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.cardTexture[1] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.cardTexture[2] = new BitmapTextureAtlas(512, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.cardTexture[0], this, "gfx/deck_complete_1.png", 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.cardTexture[1], this, "gfx/deck_complete_2.png", 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.cardTexture[2], this, "gfx/deck_complete_3.png", 0, 0);

		mEngine.getTextureManager().loadTextures(this.cardTexture[0], this.cardTexture[1], this.cardTexture[2]);

		this.thinkingTexture = new BitmapTextureAtlas(512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Thinking indicator: eight frames in one row.
		this.thinkingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.thinkingTexture, this, "gfx/thinking.png", 0, 0, 8, 1);
		mEngine.getTextureManager().loadTexture(this.thinkingTexture);

		this.keyTexture = new BitmapTextureAtlas(256, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.keyTexture, this, "gfx/key_actions.png", 0, 0);
		mEngine.getTextureManager().loadTexture(this.keyTexture);

		this.bkgTexture1 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(
				this, "gfx/bkg_green_felt.jpg"));
		this.bkgTexture2 = this.bkgTexture1;
		this.bkgTexture3 = this.bkgTexture1;
		this.bkgTexture4 = this.bkgTexture1;

		this.mFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Font size follows the card scale, for example 29 × 1.112 ≈ 32 px.
		this.mFont = FontFactory.create(this.mFontTexture, Typeface.DEFAULT_BOLD, (int) (29 * cardScale), true, Color.WHITE);

		mEngine.getTextureManager().loadTexture(this.mFontTexture);
		mEngine.getFontManager().loadFont(this.mFont);
	}

	@Override
	public Scene onLoadScene() {
		this.mScene = new Scene();
		// Touch-area binding keeps a touched area receiving move and up events after the finger
		// leaves it, which the stock handler needs to drop its highlight. Front-to-back order
		// checks the topmost areas first.
		this.mScene.setTouchAreaBindingEnabled(true);
		this.mScene.setOnAreaTouchTraversalFrontToBack();

		return this.mScene;
	}

	@Override
	public void onLoadComplete() {
		// Root entity handed to CardSpriteManager for all card sprites. Meld frames, touch areas
		// and the thinking sprite are attached to the scene itself.
		mLayer = new Entity();
		mScene.attachChild(mLayer);

		this.deck = new Deck(MAX_CARDS);
		this.deckOriginal = new Deck(MAX_CARDS);
		this.potTop = new Deck(11);
		this.potBottom = new Deck(11);

		// Static meld settings shared by both meld areas. RULES set here is replaced by
		// updateRules or loadGame before the first deal.
		MeldsOnTable.MIN_NUM_HIGHLIGHT = 7;
		MeldsOnTable.RULES = 15;
		MeldsOnTable.SORT_TYPE = Meld.SORT_BY_VALUE_SUIT_ASC;
		// The first rank in rankOrder (the two) and the joker rank are registered as wild ranks.
		MeldsOnTable.WILD_RANKS.add(Card.TWO);
		MeldsOnTable.WILD_RANKS.add(Card.JOKER);
		MeldsOnTable.TYPE = MeldSprite.TYPE_COMPRESSED;
		MeldsOnTable.DIRECTION = MeldSprite.DIR_HORIZONTAL;

		MeldsOnTable.HIGHLIGHT_COLOR_CLEAN = MeldSprite.HIGHLIGHT_COLOR_GREEN;
		MeldsOnTable.HIGHLIGHT_COLOR_DIRTY = MeldSprite.HIGHLIGHT_COLOR_DARK_RED;
		MeldsOnTable.HIGHLIGHT_COLOR_HALFDIRTY = MeldSprite.HIGHLIGHT_COLOR_GREY;

		// Built from the PLAYER_MELDS_AREA_* values computed in onLoadEngine. Touching the empty
		// area calls onTouchMeldsTable, and touching a meld calls onTouchMeld.
		playerMelds = new MeldsOnTable(PLAYER_MELDS_AREA_X, PLAYER_MELDS_AREA_Y, PLAYER_MELDS_AREA_ROT, PLAYER_MELDS_AREA_WIDTH,
				PLAYER_MELDS_AREA_HEIGHT, PLAYER_MELDS_AREA_MARGIN_X, PLAYER_MELDS_AREA_MARGIN_Y, cardWidth, cardHeight);
		playerMelds.setOnTouchCallBack(new IMeldAreaSelectCallBack() {
			@Override
			public void onSelect() {
				onTouchMeldsTable();
			}
		}, new IMeldSelectCallBack() {
			@Override
			public void onSelect(MeldSprite mMeld) {
				onTouchMeld(mMeld);
			}
		});
		mScene.attachChild(playerMelds.touchArea);
		this.mScene.registerTouchArea(playerMelds.touchArea);
		playerMelds.enableTouchMelds();
		playerMelds.enableTouchTable();
		playerMelds.createFrame(0.99f);
		playerMelds.showFrame(false);
		// Frames go in at child index 0 so they are drawn behind the cards.
		mScene.attachChild(playerMelds.frame, 0);

		rivalMelds = new MeldsOnTable(RIVAL_MELDS_AREA_X, RIVAL_MELDS_AREA_Y, RIVAL_MELDS_AREA_ROT, RIVAL_MELDS_AREA_WIDTH, RIVAL_MELDS_AREA_HEIGHT,
				RIVAL_MELDS_AREA_MARGIN_X, RIVAL_MELDS_AREA_MARGIN_Y, cardWidth, cardHeight);
		// The rival area gets no callbacks; only the player area turns touches into actions.
		rivalMelds.setOnTouchCallBack(null, null);
		mScene.registerTouchArea(rivalMelds.touchArea);
		rivalMelds.createFrame(0.99f);
		rivalMelds.showFrame(false);
		mScene.attachChild(rivalMelds.frame, 0);

		// Back regions cut from the back row of the third atlas. onResumeGame later moves them to
		// the design chosen in the preferences.
		this.cardBackTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[2], 0, 122, 85, 122, false);
		this.cardBackTexture2 = TextureRegionFactory.extractFromTexture(this.cardTexture[2], 255, 122, 85, 122, false);

		// Pools of 48 back sprites for each of the two back designs.
		CardSpriteManager.init(mLayer, cardWidth, cardHeight, cardScale);
		CardSpriteManager.createBackCardsPool(this.cardBackTexture, 48);
		CardSpriteManager.createBackCardsPool2(this.cardBackTexture2, 48);
		this.mEngine.registerUpdateHandler(CardSpriteManager.updateHandler);
		// CardsAnimation keeps deck as its stock. Its timer and callback handler must be
		// registered so queued moves and their callbacks run.
		CardsAnimation.init(this.deck);
		this.mEngine.registerUpdateHandler(CardsAnimation.timedTimer);
		this.mEngine.registerUpdateHandler(CardsAnimation.callBackHandler);

		TextureRegion keyTR = TextureRegionFactory.extractFromTexture(this.keyTexture, 0, 0, 48, 47, false);
		this.keyDown = new Sprite(0, 0, keyTR);
		this.keyDown.setRotationCenter(0, 0);
		this.keyDown.setScaleCenter(0, 0);
		this.keyDown.setScale(cardScale);

		keyTR = TextureRegionFactory.extractFromTexture(this.keyTexture, 48, 0, 48, 47, false);
		this.keyAll = new Sprite(0, 0, keyTR);
		this.keyAll.setRotationCenter(0, 0);
		this.keyAll.setScaleCenter(0, 0);
		this.keyAll.setScale(cardScale);

		keyTR = TextureRegionFactory.extractFromTexture(this.keyTexture, 96, 0, 48, 47, false);
		this.keyNone = new Sprite(0, 0, keyTR);
		this.keyNone.setRotationCenter(0, 0);
		this.keyNone.setScaleCenter(0, 0);
		this.keyNone.setScale(cardScale);

		// Builds four seats: seat 0 is the human hand with its touch shape registered and its
		// bottom margin allowed, and seats 1 to 3 are AI hands aligned left, top and right.
		for (int a = 0; a < 4; a++) {
			if (a == 0) {
				humanPlayerHand = new HandReleaseMultipleExpand(4, CAMERA_WIDTH, CAMERA_HEIGHT, cardWidth, cardHeight, mEngine, this.keyDown,
						this.keyAll, this.keyNone);
				players[a] = humanPlayerHand;

				this.mScene.registerTouchArea(players[a].getTouchShape());
				humanPlayerHand.setMarginBottonAllowed(true);
			}
			else {
				int align;

				switch (a) {
				case 1:
					align = IPlayerHand.ALIGN_LEFT;
					break;
				case 2:
					align = IPlayerHand.ALIGN_TOP;
					break;
				default:
					align = IPlayerHand.ALIGN_RIGHT;
					break;
				}

				// AI hands are placed left, top and right for seats 1 to 3. Seat 0 is always the
				// human hand and the only one with a touch area.
				players[a] = new AIHand(align, cardHeight / 7, CAMERA_WIDTH * 0.65f, CAMERA_WIDTH, CAMERA_HEIGHT, cardWidth, cardHeight);
			}
		}

		// 52 faces, 24 per atlas (tex = a / 24) in six columns (atlasX = a % 6 × 85). Example: a =
		// 13 gives tex 0, column 1 (x 85), row 2 (y 244), suit index 1 and rank index 0, the two
		// of diamonds.
		for (int a = 0; a < 52; a++) {
			int tex = a / 24;
			int atlasX = a % 6 * CARD_TEXTURE_WIDTH;
			// Row inside the chosen atlas: the global row (a / 6) minus the 4 rows held by each
			// earlier atlas. For example, a = 30 gives tex 1, column 0 and global row 5, so atlasY = 5
			// × 122 − 488 = 122. a = 50 gives tex 2 and atlasY = 8 × 122 − 976 = 0.
			int atlasY = (a / 6) * CARD_TEXTURE_HEIGHT - tex * CARD_TEXTURE_HEIGHT * 4;

			int suit = a / 13;
			int rank = a % 13;

			TextureRegion cardTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[tex], atlasX, atlasY, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT,
					false);

			// The two Card objects for a face differ only in the last argument (0 or 1), and each
			// gets its own sprite, so both copies can be on screen at once.
			Card cardTemp = new Card(suitOrder[suit], rankOrder[rank], pointsOrder[rank], valueOrder[rank], 0);
			Sprite faceTemp = new Sprite(0, 0, cardTexture);

			Card cardTemp2 = new Card(suitOrder[suit], rankOrder[rank], pointsOrder[rank], valueOrder[rank], 1);
			Sprite faceTemp2 = new Sprite(0, 0, cardTexture);

			// After this loop deck holds 104 cards; the jokers are kept in a deck of their own.
			deck.addTop(cardTemp);
			deck.addTop(cardTemp2);
			CardSpriteManager.add(cardTemp, faceTemp);
			CardSpriteManager.add(cardTemp2, faceTemp2);
		}

		jokers = new Deck(4);
		TextureRegion cardTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[2], 340, 0, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false);
		// Jokers use suit and rank JOKER, which is the rank registered as wild in
		// MeldsOnTable.WILD_RANKS. They score 30 and take the first value of valueOrder. They stay
		// in the separate jokers deck until newGame or loadGame moves them into deckOriginal.
		Card cardTemp = new Card(Card.JOKER, Card.JOKER, BuracoPoints.JOKER, valueOrder[0], 0);
		Sprite faceTemp = new Sprite(0, 0, cardTexture);
		Card cardTemp2 = new Card(Card.JOKER, Card.JOKER, BuracoPoints.JOKER, valueOrder[0], 1);
		Sprite faceTemp2 = new Sprite(0, 0, cardTexture);

		jokers.addTop(cardTemp);
		jokers.addTop(cardTemp2);
		CardSpriteManager.add(cardTemp, faceTemp);
		CardSpriteManager.add(cardTemp2, faceTemp2);

		// Second joker image at x 425; with the first it gives four jokers, two of each image.
		cardTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[2], 425, 0, CARD_TEXTURE_WIDTH, CARD_TEXTURE_HEIGHT, false);
		cardTemp = new Card(Card.JOKER, Card.JOKER, BuracoPoints.JOKER, valueOrder[0], 0);
		faceTemp = new Sprite(0, 0, cardTexture);
		cardTemp2 = new Card(Card.JOKER, Card.JOKER, BuracoPoints.JOKER, valueOrder[0], 1);
		faceTemp2 = new Sprite(0, 0, cardTexture);

		jokers.addTop(cardTemp);
		jokers.addTop(cardTemp2);
		CardSpriteManager.add(cardTemp, faceTemp);
		CardSpriteManager.add(cardTemp2, faceTemp2);

		// Discard pile laid out as an expanded horizontal meld with no sorting, so cards stay in
		// the order they were thrown. The minimum touch area keeps an empty pile tappable.
		this.discardPile = new MeldSprite(cardWidth, cardHeight, DISCARD_X, DISCARD_Y, DISCARD_R, new IMeldSelectCallBack() {
			@Override
			public void onSelect(MeldSprite mMeld) {
				onTouchDiscardPile();
			}
		});
		discardPile.setType(MeldSprite.TYPE_EXPANDED);
		discardPile.setDirection(MeldSprite.DIR_HORIZONTAL);
		discardPile.meld.sortBy(Meld.SORT_NONE);
		discardPile.setMinimumTouchArea(cardWidth, cardHeight);

		discardPile.setMaxWidth(DISCARD_W);

		mScene.attachChild(discardPile.touchArea);
		mScene.attachChild(discardPile.frame, 0);
		discardPile.showFrame(false);
		this.mScene.registerTouchArea(discardPile.touchArea);

		// Down tints the top stock card and selects it. Moving out clears the tint and selection,
		// and moving back in restores them. Up while selected clears the tint and calls
		// onTouchStock, and cancel clears both flags. Any exception is dropped, and the event
		// always counts as handled.
		stockTouchArea = new Rectangle(STOCK_X, STOCK_Y, cardWidth, cardHeight) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				try {
					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN: {
						if (CardsAnimation.stock.numCards > 0) {
							CardSpriteManager.get(CardsAnimation.stock.getTop()).setColor(0.83f, 0.75f, 0.43f);
						}

						isStockTouchedDown = true;
						isStockSelected = true;

						break;
					}
					case TouchEvent.ACTION_UP: {
						if (isStockSelected) {
							if (CardsAnimation.stock.numCards > 0) {
								CardSpriteManager.get(CardsAnimation.stock.getTop()).setColor(1f, 1f, 1f);
							}

							isStockSelected = false;

							onTouchStock();
						}

						isStockTouchedDown = false;

						break;
					}
					case TouchEvent.ACTION_MOVE: {
						if (isStockTouchedDown) {
							if (pTouchAreaLocalX < stockTouchArea.getWidth() && pTouchAreaLocalX > 0 && pTouchAreaLocalY < stockTouchArea.getHeight()
									&& pTouchAreaLocalY > 0) {
								if (!isStockSelected) {
									if (CardsAnimation.stock.numCards > 0) {
										CardSpriteManager.get(CardsAnimation.stock.getTop()).setColor(0.83f, 0.75f, 0.43f);
									}

									isStockSelected = true;
								}
							}
							else {
								if (isStockSelected) {
									if (CardsAnimation.stock.numCards > 0) {
										CardSpriteManager.get(CardsAnimation.stock.getTop()).setColor(1f, 1f, 1f);
									}

									isStockSelected = false;
								}
							}
						}

						break;
					}
					case TouchEvent.ACTION_CANCEL: {
						if (CardsAnimation.stock.numCards > 0) {
							CardSpriteManager.get(CardsAnimation.stock.getTop()).setColor(1f, 1f, 1f);
						}

						isStockSelected = false;
						isStockTouchedDown = false;

						break;
					}
					}
				}
				catch (Exception e) {
				}

				return true;
			}
		};
		stockTouchArea.setVisible(false);
		stockTouchArea.setRotationCenter(0, 0);
		mScene.attachChild(stockTouchArea);
		this.mScene.registerTouchArea(stockTouchArea);

		// deckOriginal gets the 104 cards in creation order and is riffled once; newRound copies
		// and shuffles it each round.
		deckOriginal.copyFrom(deck);
		deckOriginal.riffle();

		// AIManager reads the discard meld and stock directly. When it finishes thinking it calls
		// handleAIPlayer.
		AIManager.init(this.discardPile.meld, this.deck, prefNumPlayers, new IAIProcessFinished() {
			@Override
			public void onProcessFinished() {
				handleAIPlayer();
			}
		});

		// Counter placed over the stock card, with room for three characters.
		deckNumCards = new ChangeableText(STOCK_X + cardHalfWidth - 16 * cardScale, STOCK_Y + cardHalfHeight - 18 * cardScale, this.mFont, "0", 3);
		deckNumCards.setVisible(false);
		deckNumCards.setRotationCenter(0, 0);
		CardSpriteManager.addEntity(deckNumCards);

		playerMeldPointsText = new ChangeableText(CAMERA_WIDTH, CAMERA_HEIGHT, this.mFont, "0", 8);
		playerMeldPointsText.setVisible(false);
		playerMelds.addFrameText(playerMeldPointsText);

		rivalMeldPointsText = new ChangeableText(CAMERA_WIDTH, CAMERA_HEIGHT, this.mFont, "0", 8);
		rivalMeldPointsText.setVisible(false);
		rivalMelds.addFrameText(rivalMeldPointsText);

		// The first firing after load goes to initGame, since hasGameStarted is still false. The
		// end-round dialog resets the timer so newRound runs. The end-game dialog clears
		// hasGameStarted first, so initGame runs again.
		newRoundTimer = new TimerHandler(1, false, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				if (hasGameStarted) {
					newRound();
				}
				else {
					initGame();
				}
			}
		});

		mEngine.registerUpdateHandler(newRoundTimer);

		// Acts only once a game has started. Each AI action re-arms it with reset().
		AITimer = new TimerHandler(AnimationSpeed.cardMove, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				if (hasGameStarted) {
					handleAIPlayer();
				}
			}
		});

		mEngine.registerUpdateHandler(AITimer);

		// 120 ms per frame. Ignoring updates while hidden keeps the animation from advancing off
		// screen.
		thinkingSprite = new AnimatedSprite(0, 0, thinkingTextureRegion);
		thinkingSprite.setScale(cardScale);
		thinkingSprite.animate(120);
		thinkingSprite.setVisible(false);
		thinkingSprite.setIgnoreUpdate(true);
		mScene.attachChild(thinkingSprite);

		savedActions = new AIActionList(100);
		savedDiscard = new Deck();
		pointsPlayerPerRound = new ArrayList<Integer>();
		pointsRivalPerRound = new ArrayList<Integer>();

}

	@Override
	public void onResumeGame() {
		// Speed setting maps slow to level 2 and normal to 1; any other value gives 0. The AI
		// pause then follows the resulting card-move time.
		if (PreferenceInterface.getSpeed(getApplicationContext()).equals("slow")) {
			AnimationSpeed.setDuration(2);
		}
		else if (PreferenceInterface.getSpeed(getApplicationContext()).equals("normal")) {
			AnimationSpeed.setDuration(1);
		}
		else {
			AnimationSpeed.setDuration(0);
		}

		AITimer.setTimerSeconds(AnimationSpeed.cardMove);

		prefShowHints = PreferenceInterface.getShowHints(getApplicationContext());
		prefShowStartupTip = PreferenceInterface.getShowStartupTips(getApplicationContext());

		// TYPE and DIRECTION are static, so they apply to melds laid out from now on in both
		// areas.
		if (PreferenceInterface.getMeldType(getApplicationContext())) {
			MeldsOnTable.TYPE = MeldSprite.TYPE_COMPRESSED;
		}
		else {
			MeldsOnTable.TYPE = MeldSprite.TYPE_EXPANDED;
		}

		if (PreferenceInterface.getMeldDir(getApplicationContext())) {
			MeldsOnTable.DIRECTION = MeldSprite.DIR_HORIZONTAL;
		}
		else {
			MeldsOnTable.DIRECTION = MeldSprite.DIR_VERTICAL;
		}

		prefShowMeldArea = PreferenceInterface.getShowMeldArea(getApplicationContext());
		prefShowMeldPoints = PreferenceInterface.getShowMeldedPoints(getApplicationContext());

		// Frames and point texts are shown only after dealing, since dealCards hides them.
		if (hasGameStarted) {
			playerMelds.showFrame(prefShowMeldArea);
			rivalMelds.showFrame(prefShowMeldArea);
			playerMeldPointsText.setVisible(prefShowMeldPoints);
			rivalMeldPointsText.setVisible(prefShowMeldPoints);
		}

		if (PreferenceInterface.getDeck1(getApplicationContext()).equals("r1")) {
			// Both decks draw backs from row y = 122 of the third atlas. Each back steps by
			// one card width (85 px) per design, from 0 to 425, and 425 + 85 = 510 still fits the
			// 512 px atlas.
			this.cardBackTexture.setTexturePosition(0, 122);
		}
		else if (PreferenceInterface.getDeck1(getApplicationContext()).equals("r2")) {
			this.cardBackTexture.setTexturePosition(85, 122);
		}
		else if (PreferenceInterface.getDeck1(getApplicationContext()).equals("r3")) {
			this.cardBackTexture.setTexturePosition(170, 122);
		}

		// Each chain tests distinct keys, so at most one position applies. An unknown key keeps
		// the current back.
		if (PreferenceInterface.getDeck1(getApplicationContext()).equals("b1")) {
			this.cardBackTexture.setTexturePosition(255, 122);
		}
		else if (PreferenceInterface.getDeck1(getApplicationContext()).equals("b2")) {
			this.cardBackTexture.setTexturePosition(340, 122);
		}
		else if (PreferenceInterface.getDeck1(getApplicationContext()).equals("b3")) {
			this.cardBackTexture.setTexturePosition(425, 122);
		}

		if (PreferenceInterface.getDeck2(getApplicationContext()).equals("r1")) {
			this.cardBackTexture2.setTexturePosition(0, 122);
		}
		else if (PreferenceInterface.getDeck2(getApplicationContext()).equals("r2")) {
			this.cardBackTexture2.setTexturePosition(85, 122);
		}
		else if (PreferenceInterface.getDeck2(getApplicationContext()).equals("r3")) {
			this.cardBackTexture2.setTexturePosition(170, 122);
		}

		if (PreferenceInterface.getDeck2(getApplicationContext()).equals("b1")) {
			this.cardBackTexture2.setTexturePosition(255, 122);
		}
		else if (PreferenceInterface.getDeck2(getApplicationContext()).equals("b2")) {
			this.cardBackTexture2.setTexturePosition(340, 122);
		}
		else if (PreferenceInterface.getDeck2(getApplicationContext()).equals("b3")) {
			this.cardBackTexture2.setTexturePosition(425, 122);
		}

		// An unknown background key gives a plain black background.
		if (PreferenceInterface.getBkg(getApplicationContext()).equals("bkg1")) {
			this.mScene.setBackground(this.bkgTexture1);
		}
		else if (PreferenceInterface.getBkg(getApplicationContext()).equals("bkg2")) {
			this.mScene.setBackground(this.bkgTexture2);
		}
		else if (PreferenceInterface.getBkg(getApplicationContext()).equals("bkg3")) {
			this.mScene.setBackground(this.bkgTexture3);
		}
		else if (PreferenceInterface.getBkg(getApplicationContext()).equals("bkg4")) {
			this.mScene.setBackground(this.bkgTexture4);
		}
		else {
			mScene.setBackground(new ColorBackground(0, 0, 0));
		}

		if (rulesChanged) {
			showToast(getResources().getString(R.string.hint_rules_modifications));
			rulesChanged = false;
		}

		// The preference is read again and the landscape pair recomputed as in onLoadEngine. The
		// layout itself changes only at the next orientation event.
		this.prefInvertLandscape = PreferenceInterface.getInvLand(getApplicationContext());

		Display display = getWindowManager().getDefaultDisplay();

		if (display.getOrientation() == Surface.ROTATION_0 || display.getOrientation() == Surface.ROTATION_180) {
			if (!prefInvertLandscape) {
				landscapeOrientation1 = ORIENTATION_LEFT;
				landscapeOrientation2 = ORIENTATION_RIGHT;
			}
			else {
				landscapeOrientation1 = ORIENTATION_UP;
				landscapeOrientation2 = ORIENTATION_DOWN;
			}
		}
		else {
			if (!prefInvertLandscape) {
				landscapeOrientation1 = ORIENTATION_UP;
				landscapeOrientation2 = ORIENTATION_DOWN;
			}
			else {
				landscapeOrientation1 = ORIENTATION_LEFT;
				landscapeOrientation2 = ORIENTATION_RIGHT;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		// Back key: first compress an expanded hand, otherwise close an open full-screen ad,
		// otherwise ask whether to exit. Returning true stops the default back handling from
		// closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.humanPlayerHand.isExpanded) {
				humanPlayerHand.compress();
				humanPlayerHand.update();
				CardsAnimation.animate(this.humanPlayerHand, false, null);
			}
			else {
				if (isFullScreenInGameGameShow) {
					fullScreenBannerInGame.closeAd();
				}
				else {
					showDialogOnUi(DIALOG_EXIT);
				}

			}
		}
		else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		try {
			// Hides the banner while the menu is open. Undo is enabled only when the human has
			// meld actions this turn. Exceptions, such as one thrown before onLoadComplete creates
			// savedActions, are ignored.
			isAllowedToShowAd = false;
			updateIngameBanner();
			menu.findItem(R.id.menu_undo).setEnabled(savedActions.numActions > 0);
		}
		catch (Exception e) {

		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ingame, menu);

		return true;
	}

	@Override
	public void onOptionsMenuClosed(android.view.Menu menu) {
		super.onOptionsMenuClosed(menu);
		isAllowedToShowAd = true;
		updateIngameBanner();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.menu_undo:
			// Undo changes hands, melds and the pile, so it runs on the engine update thread, as
			// touches and AI moves do.
			mEngine.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					undoLast();
				}
			});
			break;
		case R.id.menu_endgame:
			// Menu callbacks already run on the UI thread, so showDialog is called directly here.
			showDialog(DIALOG_EXIT);
			break;
		case R.id.menu_score:
			showDialog(DIALOG_SCORE);
			break;
		case R.id.menu_interface:
			startActivity(new Intent(this, PreferenceInterface.class));
			break;
		case R.id.menu_help:
			startActivity(new Intent(this, HelpScreen.class));
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog hides the banner; the dismiss listener attached at the end shows it again.
		hideStandardBanner();

		switch (id) {
		case DIALOG_EXIT:
			dialog = new Dialog(this, R.style.myBackgroundStyle);
			dialog.setTitle(R.string.dialog_exit_title);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_exit_game);
			((TextView) dialog.findViewById(R.id.dialog_exit_message)).setText(R.string.dialog_exit_text);

			((Button) dialog.findViewById(R.id.dialog_exit_positive_button)).setText(R.string.dialog_exit);
			((Button) dialog.findViewById(R.id.dialog_exit_positive_button)).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(DIALOG_EXIT);
					showStandardBanner();
					finish();
				}
			});

			((Button) dialog.findViewById(R.id.dialog_exit_negative_button)).setText(R.string.dialog_continue);
			((Button) dialog.findViewById(R.id.dialog_exit_negative_button)).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(DIALOG_EXIT);
				}
			});

			break;
		case DIALOG_END_ROUND:
			dialog = new Dialog(this, R.style.myBackgroundStyle);
			dialog.setTitle(getResources().getString(R.string.dialog_end_round_title) + " " + this.roundNum);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_end_round);

			((Button) dialog.findViewById(R.id.dialog_end_round_positive_button)).setText(R.string.dialog_exit);
			((Button) dialog.findViewById(R.id.dialog_end_round_positive_button)).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			((Button) dialog.findViewById(R.id.dialog_end_round_negative_button)).setText(R.string.dialog_continue);
			((Button) dialog.findViewById(R.id.dialog_end_round_negative_button)).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Continue moves the first seat one step in the play direction and re-arms
					// newRoundTimer. hasGameStarted is true here, so newRound runs one second
					// later.
					removeDialog(DIALOG_END_ROUND);

					try {
						callAnalytics();
						firstPlayer = nextTurn(firstPlayer);
						newRoundTimer.reset();
					}
					catch (Exception e) {
					}
				}
			});

			((TextView) dialog.findViewById(R.id.dialog_end_round_player_AA_runs)).setText(pointsPlayerRunsAA + "");
			((TextView) dialog.findViewById(R.id.dialog_end_round_player_AK_runs)).setText(pointsPlayerRunsAK + "");
			((TextView) dialog.findViewById(R.id.dialog_end_round_player_clean_runs)).setText(pointsPlayerCleanRuns + "");
			((TextView) dialog.findViewById(R.id.dialog_end_round_player_half_clean_runs)).setText(pointsPlayerHalfCleanRuns + "");
			((TextView) dialog.findViewById(R.id.dialog_end_round_player_dirty_runs)).setText(pointsPlayerDirtyRuns + "");
			((TextView) dialog.findViewById(R.id.dialog_end_round_player_game)).setText(pointsPlayerGame + "");
			((TextView) dialog.findViewById(R.id.dialog_end_round_player_going_out)).setText(pointsPlayerGoingOut + "");
			((TextView) dialog.findViewById(R.id.dialog_end_round_player_hands)).setText(pointsPlayerCardsHands + "");
			((TextView) dialog.findViewById(R.id.dialog_end_round_player_melded)).setText(pointsPlayerCardsMelded + "");
			((TextView) dialog.findViewById(R.id.dialog_end_round_player_pot)).setText(pointsPlayerPot + "");
			((TextView) dialog.findViewById(R.id.dialog_end_round_player_round)).setText(pointsPlayerRound + "");
			((TextView) dialog.findViewById(R.id.dialog_end_round_rival_AA_runs)).setText(pointsRivalRunsAA + "");
			((TextView) dialog.findViewById(R.id.dialog_end_round_rival_AK_runs)).setText(pointsRivalRunsAK + "");
			((TextView) dialog.findViewById(R.id.dialog_end_round_rival_clean_runs)).setText(pointsRivalCleanRuns + "");
			((TextView) dialog.findViewById(R.id.dialog_end_round_rival_half_clean_runs)).setText(pointsRivalHalfCleanRuns + "");
			((TextView) dialog.findViewById(R.id.dialog_end_round_rival_dirty_runs)).setText(pointsRivalDirtyRuns + "");
			((TextView) dialog.findViewById(R.id.dialog_end_round_rival_game)).setText(pointsRivalGame + "");
			((TextView) dialog.findViewById(R.id.dialog_end_round_rival_going_out)).setText(pointsRivalGoingOut + "");
			((TextView) dialog.findViewById(R.id.dialog_end_round_rival_hands)).setText(pointsRivalCardsHands + "");
			((TextView) dialog.findViewById(R.id.dialog_end_round_rival_melded)).setText(pointsRivalCardsMelded + "");
			((TextView) dialog.findViewById(R.id.dialog_end_round_rival_pot)).setText(pointsRivalPot + "");
			((TextView) dialog.findViewById(R.id.dialog_end_round_rival_round)).setText(pointsRivalRound + "");
			// The end-of-round full-screen ad event is registered only once the dialog is on
			// screen.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					registerEventFullScreenEndGame();
				}
			});

			break;
		case DIALOG_END_GAME:
			dialog = new Dialog(this, R.style.myBackgroundStyle);
			dialog.setTitle(R.string.dialog_game_over);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_end_game);

			((Button) dialog.findViewById(R.id.dialog_end_game_positive_button)).setText(R.string.dialog_exit);
			((Button) dialog.findViewById(R.id.dialog_end_game_positive_button)).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					showStandardBanner();
				}
			});

			((Button) dialog.findViewById(R.id.dialog_end_game_negative_button)).setText(R.string.dialog_newgame);
			((Button) dialog.findViewById(R.id.dialog_end_game_negative_button)).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// New game clears the save and hasGameStarted, so the timer runs initGame,
					// which finds no save and calls newGame. firstPlayer is still set, so newGame
					// just moves it on one seat.
					removeDialog(DIALOG_END_GAME);

					try {
						SaveGameManager.clearSavedGame(getApplicationContext());
						hasGameStarted = false;
						newRoundTimer.reset();
					}
					catch (Exception e) {
					}
				}
			});

			((TextView) dialog.findViewById(R.id.dialog_end_game_player_points)).setText(pointsPlayerGame + "");
			((TextView) dialog.findViewById(R.id.dialog_end_game_rival_points)).setText(pointsRivalGame + "");

			// A tie falls into the else branch and shows the losing text.
			if (pointsPlayerGame > pointsRivalGame) {
				((TextView) dialog.findViewById(R.id.dialog_end_game_player_points)).setTextColor(Color.CYAN);
				((TextView) dialog.findViewById(R.id.dialog_end_game_desc)).setText(R.string.dialog_end_game_win);
			}
			else {
				((TextView) dialog.findViewById(R.id.dialog_end_game_rival_points)).setTextColor(Color.RED);
				((TextView) dialog.findViewById(R.id.dialog_end_game_desc)).setText(R.string.dialog_end_game_lose);
			}

			// One table row per finished round, round number first, between two grey rules.
			TableLayout table = (TableLayout) dialog.findViewById(R.id.dialog_end_table);
			View line = new View(this);
			line.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 3));
			line.setBackgroundColor(0xFF909090);
			table.addView(line);

			for (int a = 0, size = this.pointsPlayerPerRound.size(); a < size; a++) {
				TableRow row = new TableRow(this);
				TextView roundText = new TextView(this);
				roundText.setText((a + 1) + "");
				roundText.setGravity(Gravity.CENTER);
				roundText.setPadding(3, 3, 3, 3);
				TextView playerPointsText = new TextView(this);
				playerPointsText.setText(String.valueOf(pointsPlayerPerRound.get(a)));
				playerPointsText.setGravity(Gravity.CENTER);
				playerPointsText.setPadding(3, 3, 3, 3);
				TextView rivalPointsText = new TextView(this);
				rivalPointsText.setText(String.valueOf(pointsRivalPerRound.get(a)));
				rivalPointsText.setGravity(Gravity.CENTER);
				rivalPointsText.setPadding(3, 3, 3, 3);
				row.addView(roundText);
				row.addView(playerPointsText);
				row.addView(rivalPointsText);
				table.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
			}

			View bottomLine = new View(this);
			bottomLine.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 3));
			bottomLine.setBackgroundColor(0xFF909090);
			table.addView(bottomLine);

			break;
		case DIALOG_SCORE:
			dialog = new Dialog(this, R.style.myBackgroundStyle);
			dialog.setTitle(R.string.dialog_score);
			dialog.setCancelable(false);
			// The score dialog reuses the end-game layout; its Continue button only closes it.
			dialog.setContentView(R.layout.dialog_end_game);

			((Button) dialog.findViewById(R.id.dialog_end_game_positive_button)).setText(R.string.dialog_exit);
			((Button) dialog.findViewById(R.id.dialog_end_game_positive_button)).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					showStandardBanner();
				}
			});

			((Button) dialog.findViewById(R.id.dialog_end_game_negative_button)).setText(R.string.dialog_continue);
			((Button) dialog.findViewById(R.id.dialog_end_game_negative_button)).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(DIALOG_SCORE);
				}
			});

			((TextView) dialog.findViewById(R.id.dialog_end_game_player_points)).setText(pointsPlayerGame + "");
			((TextView) dialog.findViewById(R.id.dialog_end_game_rival_points)).setText(pointsRivalGame + "");
			((TextView) dialog.findViewById(R.id.dialog_end_game_desc)).setText(R.string.dialog_score);

			TableLayout scoreTable = (TableLayout) dialog.findViewById(R.id.dialog_end_table);
			View scoreTopLine = new View(this);
			scoreTopLine.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 3));
			scoreTopLine.setBackgroundColor(0xFF909090);
			scoreTable.addView(scoreTopLine);

			for (int a = 0, size = this.pointsPlayerPerRound.size(); a < size; a++) {
				TableRow row = new TableRow(this);
				TextView roundText = new TextView(this);
				roundText.setText((a + 1) + "");
				roundText.setGravity(Gravity.CENTER);
				roundText.setPadding(3, 3, 3, 3);
				TextView playerPointsText = new TextView(this);
				playerPointsText.setText(String.valueOf(pointsPlayerPerRound.get(a)));
				playerPointsText.setGravity(Gravity.CENTER);
				playerPointsText.setPadding(3, 3, 3, 3);
				TextView rivalPointsText = new TextView(this);
				rivalPointsText.setText(String.valueOf(pointsRivalPerRound.get(a)));
				rivalPointsText.setGravity(Gravity.CENTER);
				rivalPointsText.setPadding(3, 3, 3, 3);
				row.addView(roundText);
				row.addView(playerPointsText);
				row.addView(rivalPointsText);
				scoreTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
			}

			View scoreBottomLine = new View(this);
			scoreBottomLine.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 3));
			scoreBottomLine.setBackgroundColor(0xFF909090);
			scoreTable.addView(scoreBottomLine);

			break;
		case DIALOG_NOT_POINTS:
			dialog = new Dialog(this, R.style.myBackgroundStyle);
			dialog.setTitle(R.string.dialog_not_points_title);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_not_points);

			String warning = getResources().getString(R.string.dialog_not_points_message);
			// The placeholders TT and CC in the message are replaced by the minimum and by the
			// points melded so far.
			warning = warning.replace("TT", minPointsToMeldPlayer + "");
			warning = warning.replace("CC", playerMeldedPoints + "");
			((TextView) dialog.findViewById(R.id.dialog_not_points_message)).setText(warning);

			((Button) dialog.findViewById(R.id.dialog_not_points_positive_button)).setText(R.string.dialog_undo);
			((Button) dialog.findViewById(R.id.dialog_not_points_positive_button)).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(DIALOG_NOT_POINTS);
					// Undo-all changes hands and melds, so it is queued on the engine update
					// thread.
					mEngine.runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							undoAll();
						}
					});
					showStandardBanner();
				}
			});

			((Button) dialog.findViewById(R.id.dialog_not_points_negative_button)).setText(R.string.dialog_continue);
			((Button) dialog.findViewById(R.id.dialog_not_points_negative_button)).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(DIALOG_NOT_POINTS);
					showStandardBanner();
				}
			});

			break;
		case DIALOG_STARTUP_TIP:
			dialog = new Dialog(this, R.style.myBackgroundStyle);
			dialog.setTitle(R.string.dialog_tip_title);
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.dialog_startup_tip);

			// Math.random() × 5 + 1 truncates to 1 through 5, so the first tip shown is never tip
			// 6. The Next button then steps through all six.
			tipId = (int) (Math.random() * 5 + 1);
			String text;

			switch (tipId) {
			case 1:
				text = getResources().getString(R.string.dialog_tip_1);
				break;
			case 2:
				text = getResources().getString(R.string.dialog_tip_2);
				break;
			case 3:
				text = getResources().getString(R.string.dialog_tip_3);
				break;
			case 4:
				text = getResources().getString(R.string.dialog_tip_4);
				break;
			case 5:
				text = getResources().getString(R.string.dialog_tip_5);
				break;
			default:
				text = getResources().getString(R.string.dialog_tip_6);
				break;
			}

			((TextView) dialog.findViewById(R.id.dialog_startup_tip_message)).setText(text);

			((Button) dialog.findViewById(R.id.dialog_startup_tip_ok)).setText("Ok");
			((Button) dialog.findViewById(R.id.dialog_startup_tip_ok)).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(DIALOG_STARTUP_TIP);
					showStandardBanner();
				}
			});

			((Button) dialog.findViewById(R.id.dialog_startup_tip_next)).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tip 6 wraps to 1.
					tipId = tipId < 6 ? tipId + 1 : 1;

					String text;

					switch (tipId) {
					case 1:
						text = getResources().getString(R.string.dialog_tip_1);
						break;
					case 2:
						text = getResources().getString(R.string.dialog_tip_2);
						break;
					case 3:
						text = getResources().getString(R.string.dialog_tip_3);
						break;
					case 4:
						text = getResources().getString(R.string.dialog_tip_4);
						break;
					case 5:
						text = getResources().getString(R.string.dialog_tip_5);
						break;
					default:
						text = getResources().getString(R.string.dialog_tip_6);
						break;
					}

					((TextView) dialog.findViewById(R.id.dialog_startup_tip_message)).setText(text);
				}
			});

			((CheckBox) dialog.findViewById(R.id.dialog_startup_tip_not_show_again)).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkbox writes the startup-tip preference as soon as it is clicked.
					if (((CheckBox) v).isChecked()) {
						PreferenceInterface.setShowStartupTips(getApplicationContext(), false);
					}
					else {
						PreferenceInterface.setShowStartupTips(getApplicationContext(), true);
					}
				}
			});

			break;
		case DIALOG_CANT_GO_OUT:
			dialog = new Dialog(this, R.style.myBackgroundStyle);
			dialog.setTitle(R.string.dialog_cant_go_out);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_not_points);

			// The clean condition shows the clean-run hint; the dirty and none conditions show the
			// dirty-run hint.
			if (prefGoOutCond == GO_OUT_CLEAN) {
				((TextView) dialog.findViewById(R.id.dialog_not_points_message)).setText(getResources().getString(R.string.hint_clean_run));
			}
			else {
				((TextView) dialog.findViewById(R.id.dialog_not_points_message)).setText(getResources().getString(R.string.hint_dirty_run));
			}

			((Button) dialog.findViewById(R.id.dialog_not_points_positive_button)).setText(R.string.dialog_undo);
			((Button) dialog.findViewById(R.id.dialog_not_points_positive_button)).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(DIALOG_CANT_GO_OUT);
					mEngine.runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							undoAll();
						}
					});
				}
			});

			((Button) dialog.findViewById(R.id.dialog_not_points_negative_button)).setText(R.string.dialog_undo_last);
			((Button) dialog.findViewById(R.id.dialog_not_points_negative_button)).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(DIALOG_CANT_GO_OUT);
					mEngine.runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							undoLast();
						}
					});
				}
			});

			break;
		}

		// Each dialog built here gets a dismiss listener that removes it and shows the banner
		// again.
		dialog.setOnDismissListener(dismissListener(id));
		return dialog;
	}

	/**
	 * Registers the end of round full screen ad event after a short delay
	 */
	private void registerEventFullScreenEndGame() {
			// The Handler is bound to the UI thread that calls onShow; the event waits 1000 ms
			// after the dialog appears.
			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					fullScreenBannerEndRound.registerEvent();
				}
			}, 1000);
	}

	private void showDialogOnUi(final int dialogId) {
		// Game code mostly runs on the engine update thread, so dialogs are posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDialog(dialogId);
			}
		});
	}

	// ===========================================================
	// METHODS AND GAME FLOW
	// ===========================================================

	/**
	 * Init the screen
	 */
	public void initGame() {
		// Locks every human input until a turn starts, then resumes the stored game or starts a
		// new one.
		callAnalytics();
		enableTouchDiscardPile(false);
		enableTouchMelds(false);
		enableTouchPlayerCards(false);
		enableTouchStock(false);
		remainingCards = false;

		// A null result means no save, which leads to a new game.
		savedGameState = (SavedGame) SaveGameManager.getSavedGame(getApplicationContext());

		if (savedGameState != null) {
			loadGame();
		}
		else {
			// The tip is offered only before any round has been dealt in this activity.
			if (prefShowStartupTip && this.roundNum == 0) {
				showDialogOnUi(DIALOG_STARTUP_TIP);
			}

			savedGameState = new SavedGame();
			newGame();
		}
	}

	/**
	 * Init the game
	 */
	public void newGame() {
		// onResumeGame reloads the display options. updateRules must run before the joker handling
		// because it sets prefAllowJoker.
		onResumeGame();
		updateRules();

		/**
		 * Adds the jokers to the deck or removes them from it
		 */
		if (prefAllowJoker) {
			// Allowed jokers are appended to deckOriginal and their holder is emptied. Otherwise
			// every joker found in deckOriginal is moved back into jokers.
			if (jokers.numCards != 0) {
				jokers.startLoop();
				while (jokers.next()) {
					deckOriginal.addBottom(jokers.card);
				}
				jokers.reset();
			}
		}
		else {
			deckOriginal.startLoop();
			while (deckOriginal.next()) {
				if (deckOriginal.card.rank == Card.JOKER) {
					jokers.addBottom(deckOriginal.remove(deckOriginal.card));
				}
			}
		}

		deck.copyFrom(deckOriginal);

		isLastTurn = false;
		roundNum = 0;

		// Example: two players counter-clockwise gives turnInc −2, so seat 0 goes to −2 + 4 = 2
		// and seat 2 goes to 0.
		if (prefNumPlayers == 2) {
			turnInc = 2;
		}
		else {
			turnInc = 1;
		}

		turnInc *= prefDirection;

		// Random first seat: 0 to 11 steps from seat 0, giving any seat with four players and seat
		// 0 or 2 with two.
		if (firstPlayer == -1) {
			firstPlayer = 0;

			for (int num = (int) (Math.random() * 12); num > 0; num--) {
				firstPlayer = nextTurn(firstPlayer);
			}
		}
		else {
			firstPlayer = nextTurn(firstPlayer);
		}

		turn = firstPlayer;

		// Game totals and per-round lists start empty for the new game.
		pointsPlayerGame = 0;
		pointsRivalGame = 0;

		pointsPlayerPerRound.clear();
		pointsRivalPerRound.clear();

		newRound();
	}

	/**
	 * Starts a new round
	 */
	public void newRound() {
		// Target check before dealing: with prefTotalPoints at −1 it never ends the game;
		// otherwise either team at or above the target ends it.
		if (pointsPlayerGame >= prefTotalPoints && prefTotalPoints > 0) {
			showDialogOnUi(DIALOG_END_GAME);
		}
		else if (pointsRivalGame >= prefTotalPoints && prefTotalPoints > 0) {
			showDialogOnUi(DIALOG_END_GAME);
		}
		else {
			deck.copyFrom(deckOriginal);
			deck.shuffle();
			this.turn = firstPlayer;
			isLastTurn = false;
			playerGotPot = false;
			rivalGotPot = false;
			playerWentOut = false;
			rivalWentOut = false;
			roundNum++;
			deckNumCards.setVisible(false);
			deckNumCards.setText("" + deck.numCards);
			isFirstTurn = true;

			pointsPlayerRound = 0;
			pointsRivalRound = 0;
			playerMeldedPoints = 0;
			rivalMeldedPoints = 0;
			minPointsToMeldPlayer = 0;
			minPointsToMeldRival = 0;

			// Minimum per team by score: with a target of 3000, a team at 1600 (≥ 1500) gets the
			// high-score minimum and a team at 900 the low one. A preference of 0 keeps no
			// minimum.
			if (this.prefTotalPoints > 0) {
				if (pointsPlayerGame < this.prefTotalPoints * 0.5) {
					if (this.prefMinPointsToMeldLowScore > 0) {
						this.minPointsToMeldPlayer = this.prefMinPointsToMeldLowScore;
					}
				}
				else {
					if (this.prefMinPointsToMeldHighScore > 0) {
						this.minPointsToMeldPlayer = this.prefMinPointsToMeldHighScore;
					}
				}

				if (pointsRivalGame < this.prefTotalPoints * 0.5) {
					if (this.prefMinPointsToMeldLowScore > 0) {
						this.minPointsToMeldRival = this.prefMinPointsToMeldLowScore;
					}
				}
				else {
					if (this.prefMinPointsToMeldHighScore > 0) {
						this.minPointsToMeldRival = this.prefMinPointsToMeldHighScore;
					}
				}
			}

			// All four hands are reset, including the unused seats of a two-player game.
			for (int a = 0; a < 4; a++) {
				players[a].reset();
			}

			// Animation targets of every card are cleared before the new deal.
			for (int a = 0; a < deckOriginal.numCards; a++) {
				deckOriginal.get(a).toX = 0;
				deckOriginal.get(a).toY = 0;
				deckOriginal.get(a).toRot = 0;
			}

			CardSpriteManager.clean();
			MeldHighlight.reset();

			playerMelds.reset();
			rivalMelds.reset();

			discardPile.reset();

			enableTouchDiscardPile(false);
			enableTouchStock(false);
			enableTouchPlayerCards(false);
			enableTouchMelds(false);

			// The deal finishes asynchronously and ends in startTurn.
			dealCards();
		}
	}

	/**
	 * Starts a player turn
	 */
	public void startTurn() {
		// Each turn shows the frames again, empties the undo stack and takes a new discard
		// snapshot, so undo never reaches back into an earlier turn.
		playerMelds.showFrame(prefShowMeldArea);
		rivalMelds.showFrame(prefShowMeldArea);
		playerMeldPointsText.setVisible(prefShowMeldPoints);
		rivalMeldPointsText.setVisible(prefShowMeldPoints);
		savedActions.reset();
		savedDiscard = discardPile.meld.cards.clone();
		mustBuy = true;
		remainingCards = false;

		// Human turn: counts an in-game ad event and enables only the stock and the discard pile;
		// the hand and melds open after buying.
		if (turn == 0) {
			registerEventFullScreen();
			enableTouchStock(true);
			enableTouchDiscardPile(true);
		}
		else {
			hasAIFinished = false;
			int next;

			// An AI seat receives its hand, its team's melds, the other team's melds, its minimum,
			// the go-out check, both pot flags, its partner's and the next opponent's hand sizes,
			// and whether both pots remain. Seat 2 plays for the player team.
			if (prefNumPlayers == 4) {
				if (turn == 2) {
					next = turn;
					next = nextTurn(next);

					AIManager.start(players[turn].getCards(), playerMelds.melds, rivalMelds.melds, minPointsToMeldPlayer, canUseAllCards(true),
							playerGotPot, rivalGotPot, players[0].getNumCards(), players[next].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
				}
				else {
					next = turn;
					next = nextTurn(next);

					// The partner sits two steps on. Example with step +1 from seat 1: next is 2
					// and partner is 3.
					int partner = next;
					partner = nextTurn(partner);

					AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, minPointsToMeldRival, canUseAllCards(false),
							rivalGotPot, playerGotPot, players[partner].getNumCards(), players[next].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
				}
			}
			else {
				/**
				 * 2 players game: the AI plays for the rival team, with no partner
				 */
				AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, minPointsToMeldRival, canUseAllCards(false),
						rivalGotPot, playerGotPot, 0, players[0].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
			}
		}

		// Rotation is allowed again once the turn is set up.
		canChangeOrientation = true;
	}

	/**
	 * Ends the turn
	 */
	public void endTurn() {
		// Any turn end ends the round's first turn, compresses the human hand and hides the pile
		// frame.
		isFirstTurn = false;

		humanPlayerHand.compress();
		humanPlayerHand.update();
		CardsAnimation.animate(this.humanPlayerHand, false, null);
		discardPile.showFrame(false);

		if (turn == 0) {
			enableTouchDiscardPile(false);
			enableTouchMelds(false);
			enableTouchPlayerCards(false);
			enableTouchStock(false);
		}

		// On the last turn, saving first makes a resumed game go straight to endRound through
		// hasRoundFinished. Otherwise the save comes after nextTurn, so a resumed game starts at
		// the next seat.
		if (isLastTurn) {
			saveGame();
			endRound();
		}
		else {
			updateMeldedPoints();
			nextTurn();
			mustBuy = true;
			saveGame();
			startTurn();
		}
	}

	/**
	 * Ends the round
	 */
	public void endRound() {
		// Undo state is cleared before scoring, and the round's totals are appended before the
		// dialog reads them.
		savedActions.reset();
		savedDiscard.reset();
		deckNumCards.setVisible(false);
		calculatePoints();
		pointsPlayerPerRound.add(pointsPlayerRound);
		pointsRivalPerRound.add(pointsRivalRound);
		showDialogOnUi(DIALOG_END_ROUND);
	}

	/**
	 * Check if there's no pendings requesites to go out
	 *
	 * @return true=can use all cards, false= can't use all cards
	 */
	public boolean canUseAllCards(boolean isPlayerTeam) {
		// Examples: under the dirty rule, a team that already took a pot gets true with melds of 5
		// and 7 cards. A team without a pot gets true while any pot remains. Under the clean rule,
		// a team with only dirty 7-card melds gets false.
		if (prefGoOutCond == GO_OUT_NONE) {
			return true;
		}
		else {
			if (prefGoOutCond == GO_OUT_DIRTY) {
				MeldsOnTable melds;

				if (isPlayerTeam) {
					if (!playerGotPot && (potTop.numCards > 0 || potBottom.numCards > 0)) {
						return true;
					}

					melds = playerMelds;
				}
				else {
					if (!rivalGotPot && (potTop.numCards > 0 || potBottom.numCards > 0)) {
						return true;
					}

					melds = rivalMelds;
				}

				for (int a = 0, size = melds.melds.size(); a < size; a++) {
					if (melds.melds.get(a).meld.cards.numCards >= 7) {
						return true;
					}
				}

			}
			else {
				MeldsOnTable melds;

				if (isPlayerTeam) {
					if (!playerGotPot && (potTop.numCards > 0 || potBottom.numCards > 0)) {
						return true;
					}

					melds = playerMelds;
				}
				else {
					if (!rivalGotPot && (potTop.numCards > 0 || potBottom.numCards > 0)) {
						return true;
					}

					melds = rivalMelds;
				}

				for (int a = 0, size = melds.melds.size(); a < size; a++) {
					if (melds.melds.get(a).meld.cards.numCards >= 7 && melds.melds.get(a).meld.isClean) {
						return true;
					}
				}

				return false;
			}
		}

		// Reached when the dirty rule finds no meld of seven or more cards.
		return false;
	}

	/**
	 * Handler for when the last card is dropped, check for pot and last player, if someone can buy for real
	 *
	 * @param aiCallBack
	 *            Is the turn over an AI player?
	 * @param aiFinished
	 *            Does the AI player already lowered / dropped his last card?
	 */
	public void handleEndCards(final boolean aiCallBack, final boolean aiFinished) {
		// Called whenever a hand becomes empty. A team that already holds a pot, or has none left
		// to take, goes out and ends the round. Otherwise the seat takes a pot and keeps playing.
		boolean gameOver = false;

		this.playerWentOut = false;
		this.rivalWentOut = false;

		// The seat's team: seats 0 and 2 against 1 and 3 with four players; seat 0 against the
		// other seat with two.
		if (prefNumPlayers == 4) {
			if (this.turn == 0 || this.turn == 2) {
				if (playerGotPot) {
					this.playerWentOut = true;
					gameOver = true;
				}
				else if (this.potTop.numCards == 0 && this.potBottom.numCards == 0) {
					this.playerWentOut = true;
					gameOver = true;
				}
			}
			else {
				if (this.rivalGotPot) {
					this.rivalWentOut = true;
					gameOver = true;
				}
				else if (this.potTop.numCards == 0 && this.potBottom.numCards == 0) {
					this.rivalWentOut = true;
					gameOver = true;
				}
			}
		}
		else {
			if (this.turn == 0) {
				if (playerGotPot) {
					this.playerWentOut = true;
					gameOver = true;
				}
				else if (this.potTop.numCards == 0 && this.potBottom.numCards == 0) {
					this.playerWentOut = true;
					gameOver = true;
				}
			}
			else {
				if (this.rivalGotPot) {
					this.rivalWentOut = true;
					gameOver = true;
				}
				else if (this.potTop.numCards == 0 && this.potBottom.numCards == 0) {
					this.rivalWentOut = true;
					gameOver = true;
				}
			}
		}

		// The pot goes to the seat: potTop first, otherwise potBottom. Its sprites start at the
		// pot position so the animation moves them into the hand, and the early return leaves
		// isLastTurn unset.
		if (!gameOver) {
			if (this.potTop.numCards > 0) {
				potTop.startLoop();

				while (potTop.next()) {
					CardSpriteManager.get(potTop.card).setPosition(POT_X[1], POT_Y[1]);
					CardSpriteManager.get(potTop.card).setRotation(POT_R[1]);
				}

				players[this.turn].add(this.potTop);
				this.potTop.reset();
				players[this.turn].update();

				CardsAnimation.animate(players[this.turn], true, new IAnimationCallBack() {
					@Override
					public void onAnimationEnd() {
						potTopBackCard = null;

						// For an AI seat, hasAIFinished takes aiFinished. An AI that emptied its
						// hand by discarding ends its turn after taking the pot, while one that
						// melded its last cards keeps playing.
						if (aiCallBack) {
							canChangeOrientation = true;
							hasAIFinished = aiFinished;
							handleAIPlayer();
						}
					}
				});

				if (prefNumPlayers == 4) {
					if (this.turn == 0 || this.turn == 2) {
						playerGotPot = true;
					}
					else {
						rivalGotPot = true;
					}
				}
				else {
					if (this.turn == 0) {
						playerGotPot = true;
					}
					else {
						rivalGotPot = true;
					}
				}

				return;
			}
			else if (this.potBottom.numCards > 0) {
				this.potBottom.startLoop();
				while (this.potBottom.next()) {
					CardSpriteManager.get(this.potBottom.card).setPosition(POT_X[0], POT_Y[0]);
					CardSpriteManager.get(this.potBottom.card).setRotation(POT_R[0]);
				}

				this.players[turn].add(potBottom);
				this.potBottom.reset();
				players[this.turn].update();

				CardsAnimation.animate(players[this.turn], true, new IAnimationCallBack() {
					@Override
					public void onAnimationEnd() {
						potBottomBackCard = null;

						if (aiCallBack) {
							canChangeOrientation = true;
							hasAIFinished = aiFinished;
							handleAIPlayer();
						}
					}
				});

				if (prefNumPlayers == 4) {
					if (this.turn == 0 || this.turn == 2) {
						playerGotPot = true;
					}
					else {
						rivalGotPot = true;
					}
				}
				else {
					if (this.turn == 0) {
						playerGotPot = true;
					}
					else {
						rivalGotPot = true;
					}
				}

				return;
			}
		}

		// Going out makes this the last turn. A human caller's animation then calls endTurn; an AI
		// seat ends its turn through handleAIPlayer.
		isLastTurn = true;

		if (aiCallBack) {
			hasAIFinished = true;
			handleAIPlayer();
		}
	}

	/**
	 * Calculates the points based on the game data
	 */
	public void calculatePoints() {
		// Only the team flagged as going out gets the going-out bonus.
		if (this.playerWentOut) {
			pointsPlayerGoingOut = BuracoPoints.goingOut;
		}
		else {
			pointsPlayerGoingOut = 0;
		}

		if (this.rivalWentOut) {
			pointsRivalGoingOut = BuracoPoints.goingOut;
		}
		else {
			pointsRivalGoingOut = 0;
		}

		// A team that never took a pot loses 100 only when the other team took one. If neither
		// team took a pot, neither loses anything.
		if (playerGotPot || !rivalGotPot) {
			pointsPlayerPot = 0;
		}
		else if (rivalGotPot) {
			pointsPlayerPot = BuracoPoints.notGettingPot;
		}

		if (rivalGotPot || !playerGotPot) {
			pointsRivalPot = 0;
		}
		else if (playerGotPot) {
			pointsRivalPot = BuracoPoints.notGettingPot;
		}

		pointsPlayerCleanRuns = 0;
		pointsPlayerDirtyRuns = 0;
		pointsPlayerRunsAK = 0;
		pointsPlayerRunsAA = 0;
		pointsPlayerCardsMelded = 0;
		pointsPlayerHalfCleanRuns = 0;

		// Only melds of seven or more cards score a run bonus. A meld that is not clean scores
		// half-clean when that is allowed and it is half-clean, otherwise dirty. A clean 14-card
		// meld scores the AA bonus or a clean run, a clean 13-card meld the AK bonus or a clean
		// run, and any other clean one a clean run. Every meld also adds its card points.
		for (int a = 0, size = playerMelds.melds.size(); a < size; a++) {
			if (playerMelds.melds.get(a).meld.numCards >= 7) {
				if (!playerMelds.melds.get(a).meld.isClean) {
					if (prefAllowHalfCleanRuns) {
						if (playerMelds.melds.get(a).meld.isHalfClean) {
							pointsPlayerHalfCleanRuns = pointsPlayerHalfCleanRuns + BuracoPoints.halfCleanRun;
						}
						else {
							pointsPlayerDirtyRuns = pointsPlayerDirtyRuns + BuracoPoints.dirtRun;
						}
					}
					else {
						pointsPlayerDirtyRuns = pointsPlayerDirtyRuns + BuracoPoints.dirtRun;
					}
				}
				else if (playerMelds.melds.get(a).meld.numCards == 14) {
					if (prefAAWorth1000) {
						pointsPlayerRunsAA = pointsPlayerRunsAA + BuracoPoints.AARun;
					}
					else {
						pointsPlayerRunsAA = pointsPlayerRunsAA + BuracoPoints.cleanRun;
					}
				}
				else if (playerMelds.melds.get(a).meld.numCards == 13) {
					if (prefAKWorth500) {
						pointsPlayerRunsAK = pointsPlayerRunsAK + BuracoPoints.AKRun;
					}
					else {
						pointsPlayerRunsAK = pointsPlayerRunsAK + BuracoPoints.cleanRun;
					}
				}
				else {
					pointsPlayerCleanRuns = pointsPlayerCleanRuns + BuracoPoints.cleanRun;
				}
			}

			playerMelds.melds.get(a).meld.cards.startLoop();
			while (playerMelds.melds.get(a).meld.cards.next()) {
				pointsPlayerCardsMelded = pointsPlayerCardsMelded + playerMelds.melds.get(a).meld.cards.card.points;
			}
		}

		pointsRivalCleanRuns = 0;
		pointsRivalDirtyRuns = 0;
		pointsRivalRunsAK = 0;
		pointsRivalRunsAA = 0;
		pointsRivalCardsMelded = 0;
		pointsRivalHalfCleanRuns = 0;

		for (int a = 0, size = rivalMelds.melds.size(); a < size; a++) {
			if (rivalMelds.melds.get(a).meld.numCards >= 7) {
				if (!rivalMelds.melds.get(a).meld.isClean) {
					if (prefAllowHalfCleanRuns) {
						if (rivalMelds.melds.get(a).meld.isHalfClean) {
							pointsRivalHalfCleanRuns = pointsRivalHalfCleanRuns + BuracoPoints.halfCleanRun;
						}
						else {
							pointsRivalDirtyRuns = pointsRivalDirtyRuns + BuracoPoints.dirtRun;
						}
					}
					else {
						pointsRivalDirtyRuns = pointsRivalDirtyRuns + BuracoPoints.dirtRun;
					}
				}
				else if (rivalMelds.melds.get(a).meld.numCards == 14) {
					if (prefAAWorth1000) {
						pointsRivalRunsAA = pointsRivalRunsAA + BuracoPoints.AARun;
					}
					else {
						pointsRivalRunsAA = pointsRivalRunsAA + BuracoPoints.cleanRun;
					}
				}
				else if (rivalMelds.melds.get(a).meld.numCards == 13) {
					if (prefAKWorth500) {
						pointsRivalRunsAK = pointsRivalRunsAK + BuracoPoints.AKRun;
					}
					else {
						pointsRivalRunsAK = pointsRivalRunsAK + BuracoPoints.cleanRun;
					}
				}
				else {
					pointsRivalCleanRuns = pointsRivalCleanRuns + BuracoPoints.cleanRun;
				}
			}

			rivalMelds.melds.get(a).meld.cards.startLoop();
			while (rivalMelds.melds.get(a).meld.cards.next()) {
				pointsRivalCardsMelded = pointsRivalCardsMelded + rivalMelds.melds.get(a).meld.cards.card.points;
			}
		}

		pointsPlayerCardsHands = 0;
		pointsRivalCardsHands = 0;

		// Card points still in hand are subtracted. With two players the rival's hand is seat 2.
		if (prefNumPlayers == 4) {
			for (int a = 0; a < prefNumPlayers; a++) {
				Deck cards = players[a].getCards();

				if (a == 0 || a == 2) {
					cards.startLoop();
					while (cards.next()) {
						pointsPlayerCardsHands = pointsPlayerCardsHands - cards.card.points;
					}
				}
				else {
					cards.startLoop();
					while (cards.next()) {
						pointsRivalCardsHands = pointsRivalCardsHands - cards.card.points;
					}
				}
			}
		}
		else {
			Deck cards = players[0].getCards();

			cards.startLoop();
			while (cards.next()) {
				pointsPlayerCardsHands = pointsPlayerCardsHands - cards.card.points;
			}

			cards = players[2].getCards();

			cards.startLoop();
			while (cards.next()) {
				pointsRivalCardsHands = pointsRivalCardsHands - cards.card.points;
			}
		}

		// Round total is the sum of the nine components, and it is added to the game total.
		pointsPlayerRound = 0;
		pointsPlayerRound += pointsPlayerGoingOut;
		pointsPlayerRound += pointsPlayerCardsHands;
		pointsPlayerRound += pointsPlayerCardsMelded;
		pointsPlayerRound += pointsPlayerCleanRuns;
		pointsPlayerRound += pointsPlayerDirtyRuns;
		pointsPlayerRound += pointsPlayerHalfCleanRuns;
		pointsPlayerRound += pointsPlayerPot;
		pointsPlayerRound += pointsPlayerRunsAA;
		pointsPlayerRound += pointsPlayerRunsAK;
		pointsPlayerGame += pointsPlayerRound;

		pointsRivalRound = 0;
		pointsRivalRound += pointsRivalGoingOut;
		pointsRivalRound += pointsRivalCardsHands;
		pointsRivalRound += pointsRivalCardsMelded;
		pointsRivalRound += pointsRivalCleanRuns;
		pointsRivalRound += pointsRivalDirtyRuns;
		pointsRivalRound += pointsRivalHalfCleanRuns;
		pointsRivalRound += pointsRivalPot;
		pointsRivalRound += pointsRivalRunsAA;
		pointsRivalRound += pointsRivalRunsAK;
		pointsRivalGame += pointsRivalRound;
	}

	/**
	 * For when one can't have enough points to put on the table, or something happen on the process of putting something on the table
	 */
	public void undoAll() {
		// Each undoLast pops one action, so the loop ends with the stack empty.
		while (savedActions.numActions > 0) {
			undoLast();
		}
	}

	/**
	 * For when one can't have enough points to put on the table, or something happen on the process of putting something on the table
	 */
	public void undoLast() {
		if (savedActions.numActions == 0) {
			showToast(getResources().getString(R.string.hint_cant_undo));
		}
		else {
			AIAction action = savedActions.actions[savedActions.numActions - 1];

			// An action with no destination meld created a new meld, which is removed whole.
			// Otherwise its cards are taken back out of the meld they were added to.
			if (action.dest == null) {
				playerMelds.removeMeld(action.createdMeld);
			}
			else {
				action.dest.meld.remove(action.cards);
			}

			// Cards return to the hand at normal scale.
			players[0].add(action.cards);
			CardSpriteManager.setScale(action.cards, 1);

			// If the action took the discard pile, every card of savedDiscard found in the hand
			// goes back on the pile. This includes a pile top card that was part of the meld. The
			// turn then returns to buying.
			if (action.hasDiscardUsed == 1) {
				Deck playerCards = players[0].getCards();

				savedDiscard.startLoop();
				while (savedDiscard.next()) {
					if (playerCards.indexOf(savedDiscard.card) >= 0) {
						players[0].remove(savedDiscard.card);
						discardPile.add(savedDiscard.card);
					}
				}

				mustBuy = true;
				enableTouchDiscardPile(true);
				enableTouchMelds(false);
				enableTouchPlayerCards(false);
				enableTouchStock(true);
			}

			// Undoing cancels any going out and last-turn state.
			isLastTurn = false;
			playerWentOut = false;
			players[0].deselectAll();
			savedActions.remove(action);

			updateMeldedPoints();

			discardPile.update();
			CardsAnimation.animate(discardPile, true, true, null);

			playerMelds.update();
			CardsAnimation.animate(playerMelds, false, null);

			players[0].update();
			CardsAnimation.animate(players[0], true, null);
		}
	}

	/**
	 * User ask for a card on the stock
	 */
	public void onTouchStock() {
		// A draw happens only while buying and while the stock has cards.
		if (mustBuy && this.deck.numCards > 0) {
			CardsAnimation.updateStockSprites();

			// First turn without the automatic first discard: the first draw records cardBought,
			// so throwing it back lets the human draw again. A second draw, with cardBought set,
			// ends that allowance and opens the discard pile.
			if (isFirstTurn) {
				if (!prefDiscardFirstAuto) {
					if (this.cardBought == null) {
						this.cardBought = this.deck.getTop();
					}
					else {
						enableTouchDiscardPile(true);
						isFirstTurn = false;
					}
				}
				else {
					isFirstTurn = false;
				}
			}

			players[0].add(deck.removeTop());
			players[0].update();
			CardsAnimation.animate(players[0], true, new IAnimationCallBack() {
				@Override
				public void onAnimationEnd() {
					canChangeOrientation = true;
				}
			});

			mustBuy = false;
			enableTouchPlayerCards(true);
			enableTouchMelds(true);
			enableTouchStock(false);

			// Example: 7 cards left shows "07".
			if (deck.numCards < 10) {
				deckNumCards.setText("0" + deck.numCards);
			}
			else {
				deckNumCards.setText("" + deck.numCards);
			}

			// An empty stock takes potTop, then potBottom, as the new stock, and the early return
			// skips saveGame. Only when both pots are gone does the round reach its last turn.
			if (deck.numCards == 0) {
				if (this.potTop.numCards > 0) {
					this.deck.join(this.potTop);
					this.potTop.reset();
					CardsAnimation.move(this.potTopBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
						@Override
						public void onAnimationEnd() {
							CardSpriteManager.setBottomLowLevel(potTopBackCard);

							if (deck.numCards < 10) {
								deckNumCards.setText("0" + deck.numCards);
							}
							else {
								deckNumCards.setText("" + deck.numCards);
							}

							potTopBackCard = null;
						}
					});

					return;
				}
				else if (this.potBottom.numCards > 0) {
					this.deck.join(this.potBottom);
					this.potBottom.reset();
					CardsAnimation.move(this.potBottomBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
						@Override
						public void onAnimationEnd() {
							CardSpriteManager.setBottomLowLevel(potBottomBackCard);

							if (deck.numCards < 10) {
								deckNumCards.setText("0" + deck.numCards);
							}
							else {
								deckNumCards.setText("" + deck.numCards);
							}

							potBottomBackCard = null;
						}
					});

					return;
				}
				else {
					isLastTurn = true;
				}
			}

			saveGame();
		}
	}

	/**
	 * User ask for all cards in the discard pile
	 */
	public void onTouchDiscardPile() {
		try {
			// Not buying means the human has already drawn, so a tap on the pile is an attempt to
			// discard.
			if (!mustBuy) {
				// se tem pontos de jogada mínimo..
				if (minPointsToMeldPlayer > 0 && savedActions.numActions > 0 && playerMeldedPoints < minPointsToMeldPlayer) {
					showDialogOnUi(DIALOG_NOT_POINTS);
				}
				else if (players[0].getSelectedCards().numCards == 1) {
					// se sobrou só uma carta e não pode bater...
					if (players[0].getNumCards() == 1 && !canUseAllCards(true)) {
						showDialogOnUi(DIALOG_CANT_GO_OUT);
					}
					else if (players[0].getSelectedCards().getTop().isSame(cardBought)) {
						// tentou descartar a carta comprada, isso não é permitido...
						if (isFirstTurn) {
							// First turn without the automatic first discard: the drawn card goes
							// onto the pile, the turn goes back to buying and only the stock stays
							// enabled. The turn does not end.
							if (!prefDiscardFirstAuto) {
								mustBuy = true;
								enableTouchDiscardPile(false);
								enableTouchMelds(false);
								enableTouchPlayerCards(false);
								enableTouchStock(true);
								showToast(getResources().getString(R.string.hint_buy_again));

								if (discardPile.meld.add(players[0].getSelectedCards())) {
									players[0].removeSelectedCards();
									players[0].update();
									discardPile.update();
									CardsAnimation.animate(players[0].getCards(), false, null);
									this.canChangeOrientation = false;
									CardsAnimation.animate(discardPile, true, false, new IAnimationCallBack() {
										@Override
										public void onAnimationEnd() {
											canChangeOrientation = true;
										}
									});
								}
							}
							else {
								showToast(getResources().getString(R.string.hint_cant_discard));
							}
						}
						else {
							showToast(getResources().getString(R.string.hint_cant_discard));
						}
					}
					else {
						// OK, permitido viu....
						if (discardPile.meld.add(players[0].getSelectedCards())) {
							players[0].removeSelectedCards();
							players[0].update();
							discardPile.update();
							CardsAnimation.animate(players[0].getCards(), false, null);
							this.canChangeOrientation = false;
							// The turn ends only once the discard animation has finished.
							CardsAnimation.animate(discardPile, true, false, new IAnimationCallBack() {
								@Override
								public void onAnimationEnd() {
									canChangeOrientation = true;
									endTurn();
								}
							});

							// A discard that empties the hand takes a pot or sets the last turn
							// before the animation's endTurn runs.
							if (players[0].getNumCards() == 0) {
								handleEndCards(false, false);
							}

							// cardBought and the selection are cleared, and input stays off while
							// the animation runs.
							cardBought = null;
							players[0].deselectAll();

							enableTouchDiscardPile(false);
							enableTouchMelds(false);
							enableTouchPlayerCards(false);
						}
					}
				}
				else {
					showToast(getResources().getString(R.string.hint_discard_one));
				}
			}
			else {
				// Buying from the pile; an empty pile is ignored.
				if (discardPile.meld.numCards != 0) {
					this.cardBought = null;

					// A one-card pile is refused when the human's only card is the same card;
					// otherwise that card becomes cardBought so it cannot be thrown straight back.
					if (discardPile.meld.numCards == 1) {
						// se sobrou só uma carta e não pode bater...
						if (players[0].getNumCards() == 1 && players[0].get(0).isSame(discardPile.meld.get(0))) {
							showToast(getResources().getString(R.string.hint_cant_pick_discard_single));
							return;
						}

						this.cardBought = discardPile.meld.get(0);
					}

					// Closed pile: the first tap selects the top card, enables the hand and melds
					// and disables the stock; a second tap reverses this. The rest of the pile is
					// taken only when the selected card goes into a meld.
					if (!prefOpenDiscard) {
						if (discardPileTop != null) {
							CardSpriteManager.get(discardPileTop).setColor(1, 1, 1);
							discardPileTop = null;
							enableTouchStock(true);
							enableTouchMelds(false);
							enableTouchPlayerCards(false);
						}
						else {
							discardPileTop = discardPile.meld.cards.last();
							CardSpriteManager.get(this.discardPileTop).setColor(0.83f, 0.75f, 0.43f);
							enableTouchStock(false);
							enableTouchPlayerCards(true);
							enableTouchMelds(true);
						}
					}
					else {
						// Open pile: the whole pile moves into the hand.
						discardPile.showFrame(true);

						players[0].add(discardPile.meld.removeAll());
						players[0].update();
						discardPile.update();
						CardsAnimation.animate(players[0].getCards(), true, null);
						CardsAnimation.animate(discardPile, false, false, null);
						mustBuy = false;
						enableTouchPlayerCards(true);
						enableTouchStock(false);
						enableTouchMelds(true);
					}
				}
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * User click on the area of the melds, and wants to create a new one
	 */
	public void onTouchMeldsTable() {
		try {
			// Selected cards, plus the chosen closed-pile top card, form the candidate meld. It
			// needs at least three cards, and createNewMeld returning null leaves everything
			// unchanged.
			Deck deckTemp = new Deck();

			if (this.discardPileTop != null) {
				deckTemp.addBottom(this.discardPileTop);
			}

			deckTemp.join(players[0].getSelectedCards());

			if (deckTemp.numCards >= 3) {
				MeldSprite meld = playerMelds.createNewMeld(deckTemp);

				if (meld != null) {
					AIAction action = new AIAction(deckTemp);

					// Using the pile top takes the rest of the pile into the hand, and the action
					// is marked so undo can return those cards.
					if (this.discardPileTop != null) {
						discardPile.meld.remove(this.discardPileTop);
						discardPile.showFrame(true);
						players[0].add(discardPile.meld.removeAll());
						discardPile.update();
						CardSpriteManager.get(this.discardPileTop).setColor(1, 1, 1);
						this.mustBuy = false;
						this.discardPileTop = null;
						action.hasDiscardUsed = 1;
					}

					action.createdMeld = meld;

					savedActions.add(action);
					updateMeldedPoints();
					players[0].removeSelectedCards();
					players[0].update();
					CardsAnimation.animate(players[0].getCards(), true, null);
					playerMelds.update();

					// Melding the last cards calls handleEndCards, which either hands over a pot
					// (leaving playerWentOut false) or marks going out.
					if (players[0].getNumCards() == 0) {
						handleEndCards(false, false);
					}
					else {
						this.playerWentOut = false;
					}

					// Going out by melding ends the turn only when canUseAllCards allows it;
					// otherwise the dialog offers to undo.
					if (this.playerWentOut) {
						if (canUseAllCards(true)) {
							this.canChangeOrientation = false;
							CardsAnimation.animate(playerMelds, true, new IAnimationCallBack() {
								@Override
								public void onAnimationEnd() {
									canChangeOrientation = true;
									endTurn();
								}
							});
						}
						else {
							showDialogOnUi(DIALOG_CANT_GO_OUT);
						}
					}
					else {
						CardsAnimation.animate(playerMelds, true, null);
					}
				}
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * User click on melds, ask to add cards or discard to it
	 */
	public void onTouchMeld(MeldSprite mMeld) {
		try {
			Deck deckTemp = new Deck();

			if (this.discardPileTop != null) {
				deckTemp.addBottom(this.discardPileTop);
			}

			deckTemp.join(players[0].getSelectedCards());

			// Same flow as onTouchMeldsTable, but the cards join an existing meld. addToMeld
			// returning false leaves everything unchanged, and the action records the destination
			// meld so undo removes the cards from it.
			if (playerMelds.addToMeld(mMeld, deckTemp)) {
				AIAction action = new AIAction(deckTemp, mMeld);

				if (this.discardPileTop != null) {
					discardPile.meld.remove(this.discardPileTop);
					discardPile.showFrame(true);
					players[0].add(discardPile.meld.removeAll());
					discardPile.update();
					CardSpriteManager.get(this.discardPileTop).setColor(1, 1, 1);
					this.mustBuy = false;
					this.discardPileTop = null;
					action.hasDiscardUsed = 1;
				}

				savedActions.add(action);

				updateMeldedPoints();

				players[0].removeSelectedCards();
				players[0].update();
				CardsAnimation.animate(players[0].getCards(), true, null);
				playerMelds.update();

				if (players[0].getNumCards() == 0) {
					handleEndCards(false, false);
				}
				else {
					this.playerWentOut = false;
				}

				if (this.playerWentOut) {
					if (canUseAllCards(true)) {
						this.canChangeOrientation = false;
						CardsAnimation.animate(playerMelds, true, new IAnimationCallBack() {
							@Override
							public void onAnimationEnd() {
								canChangeOrientation = true;
								endTurn();
							}
						});
					}
					else {
						showDialogOnUi(DIALOG_CANT_GO_OUT);
					}
				}
				else {
					CardsAnimation.animate(playerMelds, true, null);
				}
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Enable or disable the touch on the stock
	 */
	public void enableTouchStock(boolean enable) {
		// Unregistering first means enabling twice never registers the area twice.
		mScene.unregisterTouchArea(stockTouchArea);

		if (enable) {
			mScene.registerTouchArea(stockTouchArea);
		}
	}

	/**
	 * Enable or disable the touch on the discard pile
	 */
	public void enableTouchDiscardPile(boolean enable) {
		mScene.unregisterTouchArea(discardPile.touchArea);

		if (enable) {
			this.mScene.registerTouchArea(discardPile.touchArea);
		}
	}

	/**
	 * Enable or disable the touch on player cards
	 */
	public void enableTouchPlayerCards(boolean enable) {
		mScene.unregisterTouchArea(players[0].getTouchShape());

		if (enable) {
			mScene.registerTouchArea(players[0].getTouchShape());
		}
	}

	/**
	 * Enable or disable the touch on all melds on the table
	 */
	public void enableTouchMelds(boolean enable) {
		// Only the player meld area is toggled; the rival area has no callbacks.
		if (enable) {
			playerMelds.enableTouch();
		}
		else {
			playerMelds.disableTouch();
		}
	}

	/**
	 * Expect the AI to finish his moves and call endTurn
	 */
	public void handleAIPlayer() {
		// Entry point for every AI step: AITimer, the AIManager finish callback and the end of pot
		// animations all call it.
		updateMeldedPoints();

		// After an AI has melded the top discard card, the rest of the pile goes into its hand
		// before the next action.
		if (remainingCards) {
			players[turn].add(discardPile.meld.removeAll());
			remainingCards = false;
			players[turn].update();
			discardPile.update();
			discardPile.showFrame(true);
			CardsAnimation.animate(players[turn], true, null);
			AITimer.reset();
		}
		else {
			// The spinner stays visible while AIManager answers ACTION_WAIT.
			showThinkingAnimation(true);

			if (hasAIFinished) {
				showThinkingAnimation(false);
				endTurn();
			}
			else {
				switch (AIManager.getNextAction()) {
				case AIManager.ACTION_BUY_STOCK:
					showThinkingAnimation(false);
					AIBuyFromStock();
					break;
				case AIManager.ACTION_BUY_DISCARD:
					showThinkingAnimation(false);
					AIBuyFromDiscardPile();
					break;
				case AIManager.ACTION_DISCARD:
					showThinkingAnimation(false);
					AIDiscard();
					break;
				case AIManager.ACTION_ADD_TO_MELD:
					showThinkingAnimation(false);
					AIAddCardToMeld();
					break;
				case AIManager.ACTION_CREATE_MELD:
					showThinkingAnimation(false);
					AICreateNewMeld();
					break;
				case AIManager.ACTION_USED_ALL:
					showThinkingAnimation(false);
					handleEndCards(true, false);
					break;
				// The top discard card is taken out for the AI's meld, and the rest of the pile is
				// collected on the next step through remainingCards.
				case AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD:
					showThinkingAnimation(false);
					discardPile.meld.remove(discardPile.meld.cards.last());
					remainingCards = true;
					discardPile.update();

					if (AIManager.meld == null) {
						AICreateNewMeld();
					}
					else {
						AIAddCardToMeld();
					}

					mustBuy = false;

					break;
				case AIManager.ACTION_WAIT:
					// Still thinking
					break;
				default:
					showThinkingAnimation(false);
					break;
				}
			}
		}
	}

	// ===========================================================
	// METHODS AND GAME FLOW FOR AI
	// ===========================================================

	/**
	 * AI touch the stock card
	 */
	public void AIBuyFromStock() {
		// AI draw queued on the update thread. It uses the same pot-to-stock logic as the human
		// draw but does not save; endTurn saves.
		mEngine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				CardsAnimation.updateStockSprites();
				players[turn].add(deck.removeTop());
				players[turn].update();
				CardsAnimation.animate(players[turn], true, null);
				AITimer.reset();

				if (deck.numCards < 10) {
					deckNumCards.setText("0" + deck.numCards);
				}
				else {
					deckNumCards.setText("" + deck.numCards);
				}

				if (deck.numCards == 0) {
					if (potTop.numCards > 0) {
						deck.join(potTop);
						potTop.reset();
						CardsAnimation.move(potTopBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
							@Override
							public void onAnimationEnd() {
								CardSpriteManager.setBottomLowLevel(potTopBackCard);

								if (deck.numCards < 10) {
									deckNumCards.setText("0" + deck.numCards);
								}
								else {
									deckNumCards.setText("" + deck.numCards);
								}

								potTopBackCard = null;
							}
						});
					}
					else if (potBottom.numCards > 0) {
						deck.join(potBottom);
						potBottom.reset();

						CardsAnimation.move(potBottomBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
							@Override
							public void onAnimationEnd() {
								CardSpriteManager.setBottomLowLevel(potBottomBackCard);

								if (deck.numCards < 10) {
									deckNumCards.setText("0" + deck.numCards);
								}
								else {
									deckNumCards.setText("" + deck.numCards);
								}

								potBottomBackCard = null;
							}
						});
					}
					else {
						isLastTurn = true;
					}
				}
			}
		});
	}

	/**
	 * AI picks all cards from discard pile
	 */
	public void AIBuyFromDiscardPile() {
		mEngine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				discardPile.showFrame(true);
				players[turn].add(discardPile.meld.removeAll());
				players[turn].update();
				discardPile.update();
				mustBuy = false;
				CardsAnimation.animate(discardPile, true, false, null);
				CardsAnimation.animate(players[turn], true, null);
				AITimer.reset();
			}
		});
	}

	/**
	 * AI lowers a new meld on the table (if possible)
	 */
	public void AICreateNewMeld() {
		// Melds go to the AI seat's team. A rejected meld still re-arms the timer so the AI moves
		// on to another action.
		mEngine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				MeldsOnTable teamMelds;

				if (prefNumPlayers == 4) {
					if (turn == 2) {
						teamMelds = playerMelds;
					}
					else {
						teamMelds = rivalMelds;
					}
				}
				else {
					teamMelds = rivalMelds;
				}

				if (teamMelds.createNewMeld(AIManager.deck) != null) {
					players[turn].remove(AIManager.deck);
					players[turn].update();
					CardsAnimation.animate(players[turn], true, null);
					AITimer.reset();
					teamMelds.update();
					CardsAnimation.animate(teamMelds, true, null);
				}
				else {
					AITimer.reset();
				}
			}
		});
	}

	/**
	 * AI adds a card on a existing meld (if possible)
	 */
	public void AIAddCardToMeld() {
		mEngine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				MeldsOnTable teamMelds;

				if (prefNumPlayers == 4) {
					if (turn == 2) {
						teamMelds = playerMelds;
					}
					else {
						teamMelds = rivalMelds;
					}
				}
				else {
					teamMelds = rivalMelds;
				}

				if (teamMelds.addToMeld(AIManager.meld, AIManager.deck)) {
					players[turn].remove(AIManager.deck);
					players[turn].update();
					CardsAnimation.animate(players[turn], true, null);
					AITimer.reset();
					teamMelds.update();
					CardsAnimation.animate(teamMelds, true, null);
				}
				else {
					AITimer.reset();
				}
			}
		});
	}

	/**
	 * AI discards a card to discard pile (if it can't lower anything)
	 */
	public void AIDiscard() {
		// Discarding ends the AI turn. An empty hand goes to handleEndCards(true, true); otherwise
		// hasAIFinished makes the next timer tick end the turn.
		mEngine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				players[turn].remove(AIManager.card);
				players[turn].update();
				discardPile.meld.add(AIManager.card);
				discardPile.update();

				if (players[turn].getNumCards() == 0) {
					handleEndCards(true, true);
				}
				else {
					CardsAnimation.animate(players[turn].getCards(), true, new IAnimationCallBack() {
						@Override
						public void onAnimationEnd() {
							canChangeOrientation = true;
						}
					});
					hasAIFinished = true;
					AITimer.reset();
				}

				CardsAnimation.animate(discardPile, true, false, null);
			}
		});
	}

	/**
	 * Deals the cards to all players
	 */
	public void dealCards() {
		// Deal chain: shuffleAll gathers the cards and then calls repeatAnimation, which deals 11
		// cards to the current seat and moves to the next seat until the turn returns to
		// firstPlayer.
		this.repeatAnimation = new IAnimationCallBack() {
			@Override
			public void onAnimationEnd() {
				CardsAnimation.dealToPlayer(players[turn], 11, new IAnimationCallBack() {
					@Override
					public void onAnimationEnd() {
						// Each seat's 11 cards are removed from deck once its deal animation ends.
						deck.removeTopDeck(11);
						nextTurn();

						// With four players this deals 4 × 11 = 44 cards; with two, 22.
						if (turn == firstPlayer) {
							continueAnimation.onAnimationEnd();
						}
						else {
							repeatAnimation.onAnimationEnd();
						}
					}
				});
			}
		};

		this.continueAnimation = new IAnimationCallBack() {
			@Override
			public void onAnimationEnd() {
				// Pots are dealt bottom then top, 11 cards each, before the stock moves into
				// place. Example: 108 cards and four players leave 108 − 44 − 22 = 42 in the
				// stock, one fewer after the automatic first discard.
				potBottomBackCard = CardsAnimation.deal(11, POT_X[0], POT_Y[0], POT_R[0], true, new IAnimationCallBack() {
					@Override
					public void onAnimationEnd() {
						potBottom = deck.removeTopDeck(11);
						potTopBackCard = CardsAnimation.deal(11, POT_X[1], POT_Y[1], POT_R[1], true, new IAnimationCallBack() {
							@Override
							public void onAnimationEnd() {
								potTop = deck.removeTopDeck(11);
								CardsAnimation.moveStock(STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
									@Override
									public void onAnimationEnd() {
										// With the automatic first discard, one stock card is
										// flipped onto the pile before the human hand is revealed.
										if (prefDiscardFirstAuto) {
											CardsAnimation.flipStockCard(new IAnimationCallBack() {
												@Override
												public void onAnimationEnd() {
													CardsAnimation.updateStockSprites();
													discardPile.add(deck.removeTop());
													discardPile.update();
													CardsAnimation.animate(discardPile, true, false, new IAnimationCallBack() {
														@Override
														public void onAnimationEnd() {
															CardsAnimation.flipHandCards(players[0], new IAnimationCallBack() {
																@Override
																public void onAnimationEnd() {
																	humanPlayerHand.touchArea.setVisible(true);
																	hasGameStarted = true;
																	deckNumCards.setText("" + deck.numCards);
																	deckNumCards.setVisible(true);
																	startTurn();
																}
															});
														}
													});
												}
											});
										}
										else {
											CardsAnimation.flipHandCards(players[0], new IAnimationCallBack() {
												@Override
												public void onAnimationEnd() {
													deckNumCards.setText("" + deck.numCards);
													deckNumCards.setVisible(true);
													hasGameStarted = true;
													startTurn();
												}
											});
										}
									}
								});
							}
						});
					}
				});
			}
		};

		// Before dealing: rotation and hand touches are blocked, frames and point texts are
		// hidden, and hasGameStarted is false so AITimer stays idle.
		canChangeOrientation = false;
		humanPlayerHand.touchArea.setVisible(false);
		playerMeldPointsText.setVisible(false);
		rivalMeldPointsText.setVisible(false);
		playerMelds.showFrame(false);
		rivalMelds.showFrame(false);
		hasGameStarted = false;
		updateMeldedPoints();
		CardSpriteManager.resetLowLevel();
		CardsAnimation.shuffleAll(SHUFFLE_X, SHUFFLE_Y, SHUFFLE_R, repeatAnimation);
	}

	/**
	 * Save the state of the game
	 */
	private void saveGame() {
		// Snapshot of everything a resume needs, written after each human stock draw and at each
		// endTurn.
		savedGameState.discardPile = this.discardPile.meld.cards.save();
		savedGameState.firstPlayer = this.firstPlayer;
		savedGameState.roundNum = this.roundNum;
		savedGameState.mustBuy = this.mustBuy;

		savedGameState.stock = this.deck.save();
		savedGameState.potTop = this.potTop.save();
		savedGameState.potBottom = this.potBottom.save();

		savedGameState.turn = this.turn;
		savedGameState.aiType = AIManager.type;

		savedGameState.playerGotPot = this.playerGotPot;
		savedGameState.rivalGotPot = this.rivalGotPot;

		// hasRoundFinished takes isLastTurn, so loadGame knows to go straight to endRound.
		savedGameState.hasRoundFinished = this.isLastTurn;

		savedGameState.playerWentOut = this.playerWentOut;
		savedGameState.rivalWentOut = this.rivalWentOut;

		savedGameState.prefNumPlayers = this.prefNumPlayers;
		savedGameState.prefDirection = this.prefDirection;
		savedGameState.prefTotalPoints = this.prefTotalPoints;
		savedGameState.prefAllowJoker = this.prefAllowJoker;
		savedGameState.prefAllowGroup = this.prefAllowGroup;
		savedGameState.prefOpenDiscard = this.prefOpenDiscard;
		savedGameState.prefDiscardFirstAuto = this.prefDiscardFirstAuto;
		// pref2AWorth500 carries prefAKWorth500, and loadGame reads it back into the same flag.
		savedGameState.pref2AWorth500 = this.prefAKWorth500;
		savedGameState.prefAAWorth1000 = this.prefAAWorth1000;
		savedGameState.prefAllowAA = this.prefAllowAA;
		savedGameState.prefAceUsage = this.prefAceUsage;
		savedGameState.prefAllowHalfCleanRuns = this.prefAllowHalfCleanRuns;
		savedGameState.prefGoOutCond = this.prefGoOutCond;
		savedGameState.prefMinPointsToMeldLowScore = this.prefMinPointsToMeldLowScore;
		savedGameState.prefMinPointsToMeldHighScore = this.prefMinPointsToMeldHighScore;

		// Per-round score lists are copied into plain int arrays for the save.
		savedGameState.pointsPlayerPerRound = new int[this.pointsPlayerPerRound.size()];

		for (int a = 0; a < this.pointsPlayerPerRound.size(); a++) {
			savedGameState.pointsPlayerPerRound[a] = this.pointsPlayerPerRound.get(a);
		}

		savedGameState.pointsRivalPerRound = new int[this.pointsRivalPerRound.size()];

		for (int a = 0; a < this.pointsRivalPerRound.size(); a++) {
			savedGameState.pointsRivalPerRound[a] = this.pointsRivalPerRound.get(a);
		}

		savedGameState.playersCards = new String[4];

		for (int a = 0; a < 4; a++) {
			savedGameState.playersCards[a] = this.players[a].save();
		}

		savedGameState.playerMelds = this.playerMelds.save();
		savedGameState.rivalMelds = this.rivalMelds.save();

		SaveGameManager.saveGame(getApplicationContext(), savedGameState);
	}

	/**
	 * Load the state of the game after save
	 */
	private void loadGame() {
		// Rules stored in the save replace the current preferences for the resumed game.
		this.turn = savedGameState.turn;
		this.roundNum = savedGameState.roundNum;
		this.mustBuy = savedGameState.mustBuy;
		this.firstPlayer = savedGameState.firstPlayer;

		this.playerGotPot = savedGameState.playerGotPot;
		this.rivalGotPot = savedGameState.rivalGotPot;

		this.playerWentOut = savedGameState.playerWentOut;
		this.rivalWentOut = savedGameState.rivalWentOut;

		this.prefNumPlayers = savedGameState.prefNumPlayers;
		this.prefDirection = savedGameState.prefDirection;
		this.prefTotalPoints = savedGameState.prefTotalPoints;
		this.prefAllowJoker = savedGameState.prefAllowJoker;
		this.prefAllowGroup = savedGameState.prefAllowGroup;
		this.prefOpenDiscard = savedGameState.prefOpenDiscard;
		this.prefDiscardFirstAuto = savedGameState.prefDiscardFirstAuto;
		this.prefAKWorth500 = savedGameState.pref2AWorth500;
		this.prefAAWorth1000 = savedGameState.prefAAWorth1000;
		this.prefAllowAA = savedGameState.prefAllowAA;
		this.prefAceUsage = savedGameState.prefAceUsage;
		this.prefAllowHalfCleanRuns = savedGameState.prefAllowHalfCleanRuns;
		this.prefGoOutCond = savedGameState.prefGoOutCond;
		this.prefMinPointsToMeldLowScore = savedGameState.prefMinPointsToMeldLowScore;
		this.prefMinPointsToMeldHighScore = savedGameState.prefMinPointsToMeldHighScore;

		// Same joker handling as newGame, driven by the saved prefAllowJoker.
		if (prefAllowJoker) {
			if (jokers.numCards != 0) {
				jokers.startLoop();
				while (jokers.next()) {
					deckOriginal.addBottom(jokers.card);
				}
				jokers.reset();
			}
		}
		else {
			deckOriginal.startLoop();
			while (deckOriginal.next()) {
				if (deckOriginal.card.rank == Card.JOKER) {
					jokers.addBottom(deckOriginal.remove(deckOriginal.card));
				}
			}
		}

		deck.copyFrom(this.deckOriginal);

		// Same rules formula as updateRules, built from the saved options.
		MeldsOnTable.RULES = 13;

		if (prefAllowGroup) {
			MeldsOnTable.RULES += Meld.RULE_SAME_RANK;
		}

		if (prefAllowAA) {
			MeldsOnTable.RULES += Meld.RULE_ALLOW_AA_RUNS;
		}

		MeldsOnTable.RULES = MeldsOnTable.RULES + prefAceUsage;
		MeldsOnTable.CHECK_HALF_CLEAN = prefAllowHalfCleanRuns;

		playerMelds.updateRules();
		rivalMelds.updateRules();

		if (prefOpenDiscard) {
			discardPile.setType(MeldSprite.TYPE_EXPANDED);
		}
		else {
			discardPile.setType(MeldSprite.TYPE_PILED);
		}

		BuracoPoints.doAKWorth500 = this.prefAKWorth500;
		BuracoPoints.doAAWorth1000 = this.prefAAWorth1000;
		BuracoPoints.isAAAlowed = this.prefAllowAA;
		BuracoPoints.isHalfCleanAllowed = this.prefAllowHalfCleanRuns;

		AIManager.areGroupsAllowed = this.prefAllowGroup;
		AIManager.isDiscardOpen = this.prefOpenDiscard;
		AIManager.setType(savedGameState.aiType);
		AIManager.numPlayers = this.prefNumPlayers;

		updateScreenConstants();

		// Game totals are rebuilt as the sums of the saved round scores.
		pointsPlayerGame = 0;
		pointsRivalGame = 0;

		for (int a = 0; a < savedGameState.pointsPlayerPerRound.length; a++) {
			pointsPlayerPerRound.add(savedGameState.pointsPlayerPerRound[a]);
			pointsRivalPerRound.add(savedGameState.pointsRivalPerRound[a]);
			pointsPlayerGame += savedGameState.pointsPlayerPerRound[a];
			pointsRivalGame += savedGameState.pointsRivalPerRound[a];
		}

		// Every pile and hand is loaded against deck, which was just copied from deckOriginal; the
		// stock itself is loaded last.
		discardPile.load(savedGameState.discardPile, this.deck);
		potTop.load(savedGameState.potTop, this.deck);
		potBottom.load(savedGameState.potBottom, this.deck);

		// The pot back cards are the first card of each pot and are checked for null before they
		// are moved below.
		this.potTopBackCard = this.potTop.first();
		this.potBottomBackCard = this.potBottom.first();

		for (int a = 0; a < 4; a++) {
			this.players[a].load(savedGameState.playersCards[a], this.deck);
		}

		playerMelds.load(savedGameState.playerMelds, this.deck);
		rivalMelds.load(savedGameState.rivalMelds, this.deck);
		deck.load(savedGameState.stock, this.deck);

		isLastTurn = false;

		// turnInc is derived as in newGame.
		if (prefNumPlayers == 2) {
			turnInc = 2;
		}
		else {
			turnInc = 1;
		}

		turnInc *= prefDirection;
		pointsPlayerRound = 0;
		pointsRivalRound = 0;
		// Undo starts empty, and the discard snapshot is taken for the resumed turn.
		savedActions.reset();
		savedDiscard = discardPile.meld.cards.clone();
		playerMelds.showFrame(prefShowMeldArea);
		rivalMelds.showFrame(prefShowMeldArea);
		playerMeldPointsText.setVisible(prefShowMeldPoints);
		rivalMeldPointsText.setVisible(prefShowMeldPoints);

		minPointsToMeldPlayer = 0;
		minPointsToMeldRival = 0;

		// Minimums are recomputed from the rebuilt totals exactly as in newRound.
		if (prefTotalPoints > 0) {
			if (pointsPlayerGame < prefTotalPoints * 0.5) {
				if (prefMinPointsToMeldLowScore > 0) {
					minPointsToMeldPlayer = prefMinPointsToMeldLowScore;
				}
			}
			else {
				if (prefMinPointsToMeldHighScore > 0) {
					minPointsToMeldPlayer = prefMinPointsToMeldHighScore;
				}
			}

			if (pointsRivalGame < prefTotalPoints * 0.5) {
				if (prefMinPointsToMeldLowScore > 0) {
					minPointsToMeldRival = prefMinPointsToMeldLowScore;
				}
			}
			else {
				if (prefMinPointsToMeldHighScore > 0) {
					minPointsToMeldRival = prefMinPointsToMeldHighScore;
				}
			}
		}

		updateMeldedPoints();

		// Rotation stays blocked until the restored layout has finished animating.
		canChangeOrientation = false;
		updateScreenEntities();

		humanPlayerHand.touchArea.setVisible(true);

		if (deck.numCards < 10) {
			deckNumCards.setText("0" + deck.numCards);
		}
		else {
			deckNumCards.setText("" + deck.numCards);
		}

		deckNumCards.setVisible(true);
		CardsAnimation.moveStock(STOCK_X, STOCK_Y, STOCK_R, null);
		playerMelds.update();
		CardsAnimation.animate(playerMelds, true, null);
		rivalMelds.update();
		CardsAnimation.animate(rivalMelds, true, null);

		for (int a = 0; a < 4; a++) {
			players[a].update();
			CardsAnimation.animate(players[a], true, null);
		}

		if (this.potBottomBackCard != null) {
			CardsAnimation.move(this.potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null);
		}

		if (this.potTopBackCard != null) {
			CardsAnimation.move(this.potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);
		}

		discardPile.update();
		// Once the pile animation ends the game resumes: either endRound, or human input set by
		// mustBuy, or an AI restart set up as in startTurn.
		CardsAnimation.animate(discardPile, true, true, new IAnimationCallBack() {
			@Override
			public void onAnimationEnd() {
				canChangeOrientation = true;
				hasGameStarted = true;

				if (savedGameState.hasRoundFinished) {
					endRound();
				}
				else {
					if (turn == 0) {
						if (mustBuy) {
							enableTouchStock(true);
							enableTouchDiscardPile(true);
							enableTouchPlayerCards(false);
							enableTouchMelds(false);
						}
						else {
							enableTouchDiscardPile(true);
							enableTouchStock(false);
							enableTouchPlayerCards(true);
							enableTouchMelds(true);
						}
					}
					else {
						hasAIFinished = false;

						if (prefNumPlayers == 4) {
							int next;

							if (turn == 2) {
								next = turn;
								next = nextTurn(next);

								AIManager.start(players[turn].getCards(), playerMelds.melds, rivalMelds.melds, minPointsToMeldPlayer,
										canUseAllCards(true), playerGotPot, rivalGotPot, players[0].getNumCards(), players[next].getNumCards(),
										potBottom.numCards > 0 && potTop.numCards > 0);
							}
							else {
								next = turn;
								next = nextTurn(next);

								int partner = next;
								partner = nextTurn(partner);

								AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, minPointsToMeldRival,
										canUseAllCards(false), rivalGotPot, playerGotPot, players[partner].getNumCards(), players[next].getNumCards(),
										potBottom.numCards > 0 && potTop.numCards > 0);
							}
						}
						else {
							/**
							 * 2 players game: the AI plays for the rival team, with no partner
							 */
							AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, minPointsToMeldRival, canUseAllCards(false),
									rivalGotPot, playerGotPot, 0, players[0].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
						}
					}
				}
			}
		});
	}

	/**
	 * Returns the next player turn, according to the play direction in the rules
	 *
	 * @param tempTurn
	 *            Current player
	 * @return the next player
	 */
	private int nextTurn(int tempTurn) {
		// Examples: seat 0 with step −1 gives −1 + 4 = 3; seat 3 with +1 gives 4 % 4 = 0; seat 0
		// with −2 gives 2. The step is at most ±2, so adding 4 once is enough.
		int outTurn = tempTurn + turnInc;

		if (outTurn < 0) {
			outTurn = outTurn + 4;
		}
		else {
			outTurn = outTurn % 4;
		}

		return outTurn;
	}

	/**
	 * Changes to the next player, according to the play direction in the rules
	 */
	private void nextTurn() {
		this.turn = nextTurn(this.turn);
	}

	// ===========================================================
	// SCREEN
	// ===========================================================

	/**
	 * Changes the constants based on the orientation of the screen Tries to put the call of this function to minimum to avoid inconsistence on the design. It
	 * will calculate all the correct positions for all elements up to MAX_PLAYERS players
	 */
	private void updateScreenConstants() {
		// Landscape inside the portrait camera: hands, stock and pots are rotated by 90 or 180,
		// the stock and pots sit along the right edge, and the two meld areas lie side by side
		// below the stock. The in-game banner is not allowed in this layout.
		if (screenOrientation == this.landscapeOrientation1 || screenOrientation == this.landscapeOrientation2) {
			DIST_PLAYER_X[0] = 0;
			DIST_PLAYER_X[1] = (int) (CAMERA_WIDTH / 2 - cardWidth / 2);
			DIST_PLAYER_X[2] = (int) (CAMERA_WIDTH + cardHeight + 5);
			DIST_PLAYER_X[3] = (int) (CAMERA_WIDTH / 2 - cardWidth / 2);

			DIST_PLAYER_Y[0] = (int) (CAMERA_WIDTH / 2 + cardWidth / 2);
			DIST_PLAYER_Y[1] = 0;
			DIST_PLAYER_Y[2] = DIST_PLAYER_Y[0];
			DIST_PLAYER_Y[3] = CAMERA_HEIGHT;

			DIST_PLAYER_R[0] = 90;
			DIST_PLAYER_R[1] = 180;
			DIST_PLAYER_R[2] = 90;
			DIST_PLAYER_R[3] = 0;

			DIST_PLAYER_ALIGN[0] = IPlayerHand.ALIGN_LEFT;
			DIST_PLAYER_ALIGN[1] = IPlayerHand.ALIGN_TOP;
			DIST_PLAYER_ALIGN[2] = IPlayerHand.ALIGN_RIGHT;
			DIST_PLAYER_ALIGN[3] = IPlayerHand.ALIGN_BOTTOM;

			// The shuffle point is the same in both layouts.
			SHUFFLE_X = CAMERA_WIDTH / 2 - cardHalfHeight;
			SHUFFLE_Y = CAMERA_HEIGHT / 2 + cardHalfWidth;
			SHUFFLE_R = -90;

			STOCK_X = CAMERA_WIDTH - cardWidth / 3 - (cardHeight - cardWidth) / 2 - 5;
			STOCK_Y = cardHeight / 7 + 5 + cardHeight;
			STOCK_R = 180;

			// POT
			POT_X[0] = CAMERA_WIDTH - cardWidth / 3;
			POT_Y[0] = 0;
			POT_R[0] = 0;

			POT_X[1] = CAMERA_WIDTH - cardWidth / 3 - (cardHeight - cardWidth) / 2;
			POT_Y[1] = cardHeight - (cardHeight - cardWidth) / 2;
			POT_R[1] = -90;

			DISCARD_X = STOCK_X - cardWidth - 5;
			DISCARD_Y = STOCK_Y;
			DISCARD_R = 180;
			DISCARD_W = DISCARD_X - cardHeight - 5;

			PLAYER_MELDS_AREA_X = CAMERA_WIDTH - cardHeight / 7 - 5;
			PLAYER_MELDS_AREA_Y = STOCK_Y + 5;
			// Each meld area takes half of the space below the stock, minus 5 px; the rival area
			// starts 5 px after the player area.
			PLAYER_MELDS_AREA_WIDTH = (CAMERA_HEIGHT - PLAYER_MELDS_AREA_Y) / 2 - 5;
			PLAYER_MELDS_AREA_HEIGHT = CAMERA_WIDTH - cardHeight - 5 - (cardHeight / 7 + 5);
			PLAYER_MELDS_AREA_ROT = 90;
			PLAYER_MELDS_AREA_MARGIN_X = 0;
			PLAYER_MELDS_AREA_MARGIN_Y = 0;

			RIVAL_MELDS_AREA_X = PLAYER_MELDS_AREA_X;
			RIVAL_MELDS_AREA_Y = PLAYER_MELDS_AREA_Y + PLAYER_MELDS_AREA_WIDTH + 5;
			RIVAL_MELDS_AREA_WIDTH = PLAYER_MELDS_AREA_WIDTH;
			RIVAL_MELDS_AREA_HEIGHT = PLAYER_MELDS_AREA_HEIGHT;
			RIVAL_MELDS_AREA_ROT = 90;
			RIVAL_MELDS_AREA_MARGIN_X = 0;
			RIVAL_MELDS_AREA_MARGIN_Y = 0;

			if (thinkingSprite != null) {
				thinkingSprite.setPosition(CAMERA_WIDTH - thinkingSprite.getWidthScaled(), CAMERA_HEIGHT - thinkingSprite.getHeightScaled());
			}

			isIngameBannerAllowedToBeShown = false;
		}
		else {
			// Portrait example with a 480 px camera and uncapped 88.32 × 126.77 cards: STOCK_X ≈
			// 23.1, DISCARD_X ≈ 116.4 and DISCARD_W ≈ 480 − 116.4 − 23.1 ≈ 340.5.
			DIST_PLAYER_X[0] = (int) (CAMERA_WIDTH / 2 - cardWidth / 2);
			DIST_PLAYER_X[1] = 0;
			DIST_PLAYER_X[2] = DIST_PLAYER_X[0];
			DIST_PLAYER_X[3] = CAMERA_WIDTH + 5;

			DIST_PLAYER_Y[0] = CAMERA_HEIGHT;
			DIST_PLAYER_Y[1] = (int) (CAMERA_WIDTH / 2 + cardWidth / 2);
			DIST_PLAYER_Y[2] = 0;
			DIST_PLAYER_Y[3] = DIST_PLAYER_Y[1];

			DIST_PLAYER_R[0] = 0;
			DIST_PLAYER_R[1] = 90;
			DIST_PLAYER_R[2] = 180;
			DIST_PLAYER_R[3] = -90;

			DIST_PLAYER_ALIGN[0] = IPlayerHand.ALIGN_BOTTOM;
			DIST_PLAYER_ALIGN[1] = IPlayerHand.ALIGN_LEFT;
			DIST_PLAYER_ALIGN[2] = IPlayerHand.ALIGN_TOP;
			DIST_PLAYER_ALIGN[3] = IPlayerHand.ALIGN_RIGHT;

			SHUFFLE_X = CAMERA_WIDTH / 2 - cardHalfHeight;
			SHUFFLE_Y = CAMERA_HEIGHT / 2 + cardHalfWidth;
			SHUFFLE_R = -90;

			STOCK_X = cardHeight / 7 + 5;
			STOCK_Y = (CAMERA_HEIGHT - cardHeight) / 2 - cardHalfHeight * 1.5f + 5;
			STOCK_R = 0;

			// POT
			POT_X[0] = CAMERA_WIDTH - cardWidth / 3;
			POT_Y[0] = 0;
			POT_R[0] = 0;

			POT_X[1] = CAMERA_WIDTH - cardWidth / 3 - (cardHeight - cardWidth) / 2;
			POT_Y[1] = cardHeight - (cardHeight - cardWidth) / 2;
			POT_R[1] = -90;

			DISCARD_X = STOCK_X + cardWidth + 5;
			DISCARD_Y = STOCK_Y;
			DISCARD_R = STOCK_R;
			DISCARD_W = CAMERA_WIDTH - DISCARD_X - STOCK_X;

			// Player melds fill the full width below the stock and stop 1.5 card heights plus 10
			// px above the bottom, leaving room for the hand.
			PLAYER_MELDS_AREA_X = 0;
			PLAYER_MELDS_AREA_Y = STOCK_Y + cardHeight + 5;
			PLAYER_MELDS_AREA_WIDTH = CAMERA_WIDTH;
			PLAYER_MELDS_AREA_HEIGHT = CAMERA_HEIGHT - cardHeight * 1.5f - PLAYER_MELDS_AREA_Y - 10;
			PLAYER_MELDS_AREA_ROT = 0;
			PLAYER_MELDS_AREA_MARGIN_X = cardHeight / 7 + 5;
			PLAYER_MELDS_AREA_MARGIN_Y = 0;

			// The rival area is anchored at the right edge and rotated 180, so it lays out above
			// the stock from right to left; its margin keeps it clear of the top pot.
			RIVAL_MELDS_AREA_X = CAMERA_WIDTH;
			RIVAL_MELDS_AREA_Y = STOCK_Y - 5;
			RIVAL_MELDS_AREA_WIDTH = CAMERA_WIDTH;
			RIVAL_MELDS_AREA_HEIGHT = RIVAL_MELDS_AREA_Y - (cardHeight / 7) - 5;
			RIVAL_MELDS_AREA_ROT = 180;
			RIVAL_MELDS_AREA_MARGIN_X = CAMERA_WIDTH - POT_X[1] + 5;
			RIVAL_MELDS_AREA_MARGIN_Y = 0;

			if (thinkingSprite != null) {
				thinkingSprite.setPosition(0, 0);
			}

			// Portrait layout allows the banner.
			isIngameBannerAllowedToBeShown = true;
		}

		// Applies the banner flag just set.
		updateIngameBanner();
	}

	/**
	 * Updates the entities based on the current screen setup (Change the transform params so it keeps consistent with the change of the orientation)
	 */
	private void updateScreenEntities() {
		// Moves every entity to the current constants. The counter stays hidden until the stock
		// has finished moving.
		stockTouchArea.setPosition(STOCK_X, STOCK_Y);
		stockTouchArea.setRotation(STOCK_R);
		deckNumCards.setVisible(false);

		// In landscape the stock is rotated 180, so the counter's offsets are subtracted from its
		// anchor.
		if (screenOrientation == this.landscapeOrientation1 || screenOrientation == this.landscapeOrientation2) {
			deckNumCards.setRotation(90);
			deckNumCards.setPosition(STOCK_X - cardHalfWidth - cardScale * 16, STOCK_Y - cardHalfHeight - cardScale * 18);
		}
		else {
			deckNumCards.setRotation(0);
			deckNumCards.setPosition(STOCK_X + cardHalfWidth - cardScale * 16, STOCK_Y + cardHalfHeight - cardScale * 18);
		}

		CardsAnimation.moveStock(STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
			@Override
			public void onAnimationEnd() {
				deckNumCards.setVisible(true);
			}
		});

		this.discardPile.setMaxWidth(DISCARD_W);
		discardPile.startX = DISCARD_X;
		discardPile.startY = DISCARD_Y;
		discardPile.rotation = DISCARD_R;
		discardPile.update();
		CardsAnimation.animate(discardPile, true, false, null);

		// Each hand takes its seat's alignment for the new orientation before it is laid out
		// again.
		for (int a = 0; a < 4; a++) {
			players[a].setAlign(DIST_PLAYER_ALIGN[a]);
			players[a].update();

			if (a == 0) {
				CardsAnimation.animate(players[a].getCards(), true, null);
			}
			else {
				CardsAnimation.animate(players[a].getCards(), false, null);
			}
		}

		playerMelds.startX = PLAYER_MELDS_AREA_X;
		playerMelds.startY = PLAYER_MELDS_AREA_Y;
		playerMelds.rotation = PLAYER_MELDS_AREA_ROT;
		playerMelds.width = PLAYER_MELDS_AREA_WIDTH;
		playerMelds.height = PLAYER_MELDS_AREA_HEIGHT;
		playerMelds.marginX = PLAYER_MELDS_AREA_MARGIN_X;
		playerMelds.marginY = PLAYER_MELDS_AREA_MARGIN_Y;
		playerMelds.update(true);
		playerMelds.updateFrame();
		CardsAnimation.animate(playerMelds, true, null);

		rivalMelds.startX = RIVAL_MELDS_AREA_X;
		rivalMelds.startY = RIVAL_MELDS_AREA_Y;
		rivalMelds.rotation = RIVAL_MELDS_AREA_ROT;
		rivalMelds.width = RIVAL_MELDS_AREA_WIDTH;
		rivalMelds.height = RIVAL_MELDS_AREA_HEIGHT;
		rivalMelds.marginX = RIVAL_MELDS_AREA_MARGIN_X;
		rivalMelds.marginY = RIVAL_MELDS_AREA_MARGIN_Y;
		rivalMelds.update(true);
		rivalMelds.updateFrame();
		CardsAnimation.animate(rivalMelds, true, null);
	}

	/**
	 * Updates the melded points on screen
	 */
	public void updateMeldedPoints() {
		try {
			// Team totals are the summed card points of their melds. With a minimum they read like
			// "45 (75)"; exceptions leave the old text.
			rivalMeldedPoints = 0;

			for (int a = 0, size = rivalMelds.melds.size(); a < size; a++) {
				rivalMeldedPoints = rivalMeldedPoints + BuracoPoints.cardsPoints(rivalMelds.melds.get(a).meld.cards);
			}

			if (minPointsToMeldRival > 0) {
				rivalMeldPointsText.setText(rivalMeldedPoints + " (" + minPointsToMeldRival + ")");
			}
			else {
				rivalMeldPointsText.setText(rivalMeldedPoints + "");
			}

			rivalMelds.updateFrame();

			playerMeldedPoints = 0;

			for (int a = 0, size = this.playerMelds.melds.size(); a < size; a++) {
				playerMeldedPoints = playerMeldedPoints + BuracoPoints.cardsPoints(this.playerMelds.melds.get(a).meld.cards);
			}

			if (minPointsToMeldPlayer > 0) {
				playerMeldPointsText.setText(playerMeldedPoints + " (" + minPointsToMeldPlayer + ")");
			}
			else {
				playerMeldPointsText.setText(playerMeldedPoints + "");
			}

			playerMelds.updateFrame();
		}
		catch (Exception e) {
			// Do nothing
		}
	}

	// ===========================================================
	// SETTINGS
	// ===========================================================

	private void updateRules() {
		// Reads the rule preferences. Unknown values fall back to four players, hard AI, no target
		// (−1), no minimum, ace usage 48 and no go-out condition.
		if (PreferenceRules.getNumPlayers(getApplicationContext()).equals("2")) {
			prefNumPlayers = 2;
		}
		else {
			prefNumPlayers = 4;
		}

		if (PreferenceRules.getDirClockwise(getApplicationContext())) {
			prefDirection = 1;
		}
		else {
			prefDirection = -1;
		}

		if (PreferenceRules.getDifficult(getApplicationContext()).equals("easy")) {
			AIManager.setType(AIManager.TYPE_EASY);
		}
		else if (PreferenceRules.getDifficult(getApplicationContext()).equals("normal")) {
			AIManager.setType(AIManager.TYPE_NORMAL);
		}
		else {
			AIManager.setType(AIManager.TYPE_HARD);
		}

		if (PreferenceRules.getTotalPoints(getApplicationContext()).equals("2005")) {
			prefTotalPoints = 2005;
		}
		else if (PreferenceRules.getTotalPoints(getApplicationContext()).equals("3000")) {
			prefTotalPoints = 3000;
		}
		else if (PreferenceRules.getTotalPoints(getApplicationContext()).equals("5000")) {
			prefTotalPoints = 5000;
		}
		else {
			prefTotalPoints = -1;
		}

		if (PreferenceRules.getDiscardFirstAuto(getApplicationContext())) {
			prefDiscardFirstAuto = true;
		}
		else {
			prefDiscardFirstAuto = false;
		}

		if (PreferenceRules.getMinMeldLow(getApplicationContext()).equals("50")) {
			prefMinPointsToMeldLowScore = 50;
		}
		else if (PreferenceRules.getMinMeldLow(getApplicationContext()).equals("75")) {
			prefMinPointsToMeldLowScore = 75;
		}
		else {
			prefMinPointsToMeldLowScore = 0;
		}

		if (PreferenceRules.getMinMeldHigh(getApplicationContext()).equals("50")) {
			prefMinPointsToMeldHighScore = 50;
		}
		else if (PreferenceRules.getMinMeldHigh(getApplicationContext()).equals("75")) {
			prefMinPointsToMeldHighScore = 75;
		}
		else {
			prefMinPointsToMeldHighScore = 0;
		}

		if (PreferenceRules.getAllowJoker(getApplicationContext())) {
			prefAllowJoker = true;
		}
		else {
			prefAllowJoker = false;
		}

		if (PreferenceRules.getAllowGroup(getApplicationContext())) {
			prefAllowGroup = true;
		}
		else {
			prefAllowGroup = false;
		}

		// The discard pile's display type and the AI's view of the pile follow the open or closed
		// setting.
		if (PreferenceRules.getDiscardOpen(getApplicationContext())) {
			prefOpenDiscard = true;
			discardPile.setType(MeldSprite.TYPE_EXPANDED);
			AIManager.isDiscardOpen = true;
		}
		else {
			prefOpenDiscard = false;
			discardPile.setType(MeldSprite.TYPE_PILED);
			AIManager.isDiscardOpen = false;
		}

		if (PreferenceRules.getWorth500(getApplicationContext())) {
			prefAKWorth500 = true;
		}
		else {
			prefAKWorth500 = false;
		}

		if (PreferenceRules.getAceUsage(getApplicationContext()).equals("start")) {
			prefAceUsage = 16;
		}
		else if (PreferenceRules.getAceUsage(getApplicationContext()).equals("end")) {
			prefAceUsage = 32;
		}
		else {
			prefAceUsage = 48;
		}

		if (PreferenceRules.getAllowAA(getApplicationContext())) {
			prefAllowAA = true;
		}
		else {
			prefAllowAA = false;
		}

		if (PreferenceRules.getWorth1000(getApplicationContext())) {
			prefAAWorth1000 = true;
		}
		else {
			prefAAWorth1000 = false;
		}

		if (PreferenceRules.getAllowHalfClean(getApplicationContext())) {
			prefAllowHalfCleanRuns = true;
		}
		else {
			prefAllowHalfCleanRuns = false;
		}

		if (PreferenceRules.getGoOutCond(getApplicationContext()).equals("dirty")) {
			prefGoOutCond = GO_OUT_DIRTY;
		}
		else if (PreferenceRules.getGoOutCond(getApplicationContext()).equals("clean")) {
			prefGoOutCond = GO_OUT_CLEAN;
		}
		else {
			prefGoOutCond = GO_OUT_NONE;
		}

		// RULES is rebuilt from the base value 13 plus the option flags and ace usage, and both
		// meld areas must then re-read it.
		MeldsOnTable.RULES = 13;

		if (prefAllowGroup) {
			MeldsOnTable.RULES = MeldsOnTable.RULES + Meld.RULE_SAME_RANK;
		}

		if (prefAllowAA) {
			MeldsOnTable.RULES = MeldsOnTable.RULES + Meld.RULE_ALLOW_AA_RUNS;
		}

		MeldsOnTable.RULES = MeldsOnTable.RULES + prefAceUsage;
		MeldsOnTable.CHECK_HALF_CLEAN = prefAllowHalfCleanRuns;

		playerMelds.updateRules();
		rivalMelds.updateRules();

		BuracoPoints.doAKWorth500 = this.prefAKWorth500;
		BuracoPoints.doAAWorth1000 = this.prefAAWorth1000;
		BuracoPoints.isAAAlowed = this.prefAllowAA;
		BuracoPoints.isHalfCleanAllowed = this.prefAllowHalfCleanRuns;

		AIManager.areGroupsAllowed = this.prefAllowGroup;
		AIManager.numPlayers = this.prefNumPlayers;
	}


	// ===========================================================
	// ORIENTATION
	// ===========================================================

	private void onChangeOrientation(int orientation) {
		// Acts only when the angle is known and rotation is allowed. 45–134° gives RIGHT, 135–224°
		// DOWN, 225–315° LEFT, anything else UP; for example 100° gives RIGHT.
		if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN && canChangeOrientation) {
			int newOrientation;

			if (orientation >= 45 && orientation <= 315) {
				if (orientation < 135) {
					newOrientation = ORIENTATION_RIGHT;
				}
				else if (orientation < 225) {
					newOrientation = ORIENTATION_DOWN;
				}
				else {
					newOrientation = ORIENTATION_LEFT;
				}
			}
			else {
				newOrientation = ORIENTATION_UP;
			}

			// Upside down is ignored, and nothing changes if the orientation is the same
			if (newOrientation != ORIENTATION_DOWN && newOrientation != screenOrientation) {
				// A new orientation first rebuilds the constants, then moves the entities to them.
				screenOrientation = newOrientation;
				updateScreenConstants();
				updateScreenEntities();
			}
		}
	}

	/**
	 * Hints can be switched off. The toast is posted to the UI thread and raised above the hand by
	 * one card height plus 10 dp, or 1.5 card heights plus 10 dp when ads are shown.
	 */
	private void showToast(final String out) {
		if (prefShowHints) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int marginBottom = new ScreenUtil(BuracoLite.this).convertDpiToPx(10);
					Toast toast = Toast.makeText(getApplicationContext(), out, Toast.LENGTH_SHORT);

					if (!AdManager.INSTANCE.mustShowAd()) {
						toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, (int) (cardHeight + marginBottom));
					} else {
						toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, (int) (1.5f * cardHeight + marginBottom));
					}

					toast.show();
				}
			});
		}
	}

	/**
	 * Hidden means not updated, so the frames do not advance while the spinner is off screen.
	 */
	private void showThinkingAnimation(boolean doShow) {
		if (doShow) {
			thinkingSprite.setIgnoreUpdate(false);
			thinkingSprite.setVisible(true);
		}
		else {
			thinkingSprite.setVisible(false);
			thinkingSprite.setIgnoreUpdate(true);
		}
	}

	private boolean isTablet() {
		return new ScreenUtil(this).getDeviceScreenSize() > 7.0;
	}


	// ===========================================================
	// GALRELIO AD
	// ===========================================================

	public void onClickRemoveInGameBanner(View v) {
		// Opens the address held in a string resource in a viewing activity.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.buraco_galrelio_url))));
    }

	/**
	 * The standard banner lives in the root layout and refreshes the ad views after a load or a
	 * failed load. The in-game full-screen banner records when it is open for the back key, and
	 * closes itself when the user leaves the app.
	 */
	private void setupBanner() {
		this.smartAdStandardBanner = SmartAdStandardBanner.getInstance(this, SmartAdTagType.INGAME_SP, this.relativeLayout);
		this.smartAdStandardBanner.setCallBackOnFailedToLoad(onFailedLoadAd());
		this.smartAdStandardBanner.setCallBackOnAdLoaded(OnAdLoaded());

		this.fullScreenBannerInGame = SmartAdFullScreenBanner.createBanner(this, SmartAdBannerType.SINGLE_PLAYER_FULL_INGAME);
		this.fullScreenBannerInGame.setCallBackOnAdOpened(new Runnable() {
			@Override
			public void run() {
				isFullScreenInGameGameShow = true;
			}
		});
		this.fullScreenBannerInGame.setCallBackOnAdClosed(new Runnable() {
			@Override
			public void run() {
				isFullScreenInGameGameShow = false;
			}
		});
		this.fullScreenBannerInGame.setCallBackOnAdLeftApplication(new Runnable() {
			@Override
			public void run() {
				fullScreenBannerInGame.closeAd();
			}
		});

		this.fullScreenBannerEndRound = SmartAdFullScreenBanner.createBanner(this, SmartAdBannerType.SINGLE_PLAYER_FULL_MATCHEND);
		this.isAdAvailable = false;
		this.isIngameBannerAllowedToBeShown = true;
 	}

	/**
	 * Both placeholder views take the banner's size in pixels.
	 */
	private void confBackgroundAdView() {
		AdSize adSize = this.smartAdStandardBanner.getSize();

		int width = adSize.getWidthInPixels(this);
		int height = adSize.getHeightInPixels(this);

		backgroundAdView.setSize(width, height);
		removeAdView.setSize(width, height);
	}

	/**
	 * Does nothing until onSetContentView has created the ad views; the view changes themselves
	 * run on the UI thread.
	 */
	private void updateIngameBanner() {
		if (backgroundAdView != null && removeAdView != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (isIngameBannerAllowedToBeShown && isAllowedToShowAd) {
						smartAdStandardBanner.showAd();

						// A loaded ad shows the background view; otherwise the remove-ad view is
						// shown and brought to the front.
						if (isAdAvailable) {
							removeAdView.setVisibility(View.GONE);
							backgroundAdView.setVisibility(View.VISIBLE);
						} else {
							backgroundAdView.setVisibility(View.GONE);
							removeAdView.setVisibility(View.VISIBLE);
							removeAdView.bringToFront();
						}
					} else {
						backgroundAdView.setVisibility(View.GONE);
						removeAdView.setVisibility(View.GONE);
						smartAdStandardBanner.hide();
					}
				}
			});
		}
	}

	/**
	 * Called at the start of every human turn from startTurn.
	 */
	private void registerEventFullScreen() {
		this.fullScreenBannerInGame.registerEvent();
	}

	public Runnable onFailedLoadAd() {
		return new Runnable() {
			public void run() {
				updateIngameBanner();
			}
		};
	}

	/**
	 * After a load the views are refreshed, and the banner is hidden again if a dialog or the menu
	 * is open.
	 */
	public Runnable OnAdLoaded() {
		return new Runnable() {
			public void run() {
				isAdAvailable = true;
				updateIngameBanner();

				if (!isAllowedToShowAd) {
					hideStandardBanner();
				}
			}
		};
	}

	private void hideStandardBanner() {
		isAllowedToShowAd = false;
		updateIngameBanner();
	}

	private void showStandardBanner() {
		isAllowedToShowAd = true;
		updateIngameBanner();
	}

	/**
	 * Each ad object is paused, resumed or destroyed together with the activity.
	 */
	private void pauseAds() {
		this.smartAdStandardBanner.onPause();
		this.fullScreenBannerInGame.onPause();
		this.fullScreenBannerEndRound.onPause();
	}

	private void resumeAds() {
		this.smartAdStandardBanner.onResume();
		this.fullScreenBannerInGame.onResume();
		this.fullScreenBannerEndRound.onResume();
	}

	private void destroyAds() {
		this.smartAdStandardBanner.onDestroy();
		this.fullScreenBannerInGame.onDestroy();
		this.fullScreenBannerEndRound.onDestroy();
	}

	/**
	 * Removing the dialog makes the next showDialog rebuild it with fresh values, and the banner
	 * is shown again.
	 */
	private DialogInterface.OnDismissListener dismissListener(final int dialogId) {
		return new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				removeDialog(dialogId);
				showStandardBanner();
			}
		};
	}

	/**
	 * Screen name built from the player-count preference, for example "BuracoLite_4P".
	 */
	private void callAnalytics() {
		String s = "_" + PreferenceRules.getNumPlayers(getApplicationContext()) + "P";
		AnalyticsManager.INSTANCE.sendView("BuracoLite" + s);
	}
}
