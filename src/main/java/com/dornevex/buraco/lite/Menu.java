/*
 * Runs the animated title screen as an AndEngine activity whose single scene holds two menus that
 * take turns on screen: a main menu (continue, new, help, more games, share) and a new-game menu
 * (play, players, difficulty, rules, interface, back). onLoadResources loads the font and textures
 * and onLoadComplete builds every item, parks it off-screen and stores its centred X. animateMenu
 * then slides whichever set isMainMenuOnScreen picks to those X values and snaps the other set
 * away. Touches are ignored until a slide's finish listener sets allowTouch; a press enlarges an
 * item into selected, and a release acts on it. Player count and difficulty are read from and
 * written back to PreferenceRules, and the labels are refreshed from it on start and on each
 * switch.
 */
package com.dornevex.buraco.lite;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.configuration.AppConfigurationManager;
import com.dornevex.library.cards.savegame.SaveGameManager;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.StrokeFont;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseStrongInOut;
import org.anddev.andengine.util.modifier.ease.EaseStrongOut;

public class Menu extends BaseGameActivity {
	/**
	 * Ids handed to onCreateDialog: DIALOG_WHAT_IS_NEW gets its own layout, and every other id,
	 * this one included, falls to the default branch.
	 */
	public static final int DIALOG_FULL_VERSION = 2;
	public static final int DIALOG_WHAT_IS_NEW = 1;

	/**
	 * Scene size in camera units; FillResolutionPolicy stretches it to the real screen, so every
	 * position below is in this 480 by 800 space.
	 */
	private static int CAMERA_WIDTH = 480;
	private static int CAMERA_HEIGHT = 800;
	/**
	 * Set in onLoadComplete to 1.33 times the logo height; the background strip's top edge and the
	 * first row of both menus are measured from it.
	 */
	private static float REFERENCE_Y = 0;
	/**
	 * Each menu item's resting X, computed in onLoadComplete as (CAMERA_WIDTH - width) / 2 so the
	 * text is centred; a 200-unit-wide item rests at 140.
	 */
	private static float MENU_CONTINUE_X = 0;
	private static float MENU_NEW_X = 0;
	private static float MENU_RULES_X = 0;
	private static float MENU_HELP_X = 0;
	private static float MENU_MORE_GAMES_X = 0;
	private static float MENU_SHARE_X = 0;
	private static float MENU_PLAY_X = 0;
	private static float MENU_NUM_PLAYERS_X = 0;
	private static float MENU_DIFFICULT_X = 0;
	private static float MENU_BACK_X = 0;
	private static float MENU_INTERFACE_X = 0;
	// ===========================================================
	// Fields
	// ===========================================================

	private BitmapTextureAtlas menuFontTexture;
	private Camera mCamera;
	private Sprite mAnimBkgSprite;
	private BitmapTextureAtlas mAnimBkgTexture;
	private TextureRegion mAnimBkgTextureRegion;
	private BitmapTextureAtlas buracoLogoTexture;
	private Sprite gameTitle;
	private TextureRegion buracoLogoTexRegion;
	private Text continueMenu;
	private Text newMenu;
	private Text rulesMenu;
	private Text helpMenu;
	private Text moreGamesMenu;
	private Text shareMenu;
	private Text playMenu;
	private ChangeableText numPlayersMenu;
	private ChangeableText difficultMenu;
	private Text interfaceMenu;
	private Text backMenu;
	private Scene mScene;
	/**
	 * False while any slide runs, so taps on moving items do nothing; only the finish listeners in
	 * animateMenu set it back to true.
	 */
	private boolean allowTouch = false;
	/**
	 * Mirrors whether a saved game exists, refreshed each time animateMenu shows the main menu;
	 * the continue item can only be selected or acted on while it is true.
	 */
	private boolean enableContinue = false;
	/**
	 * Picks which set animateMenu brings in and whether the back key leaves the activity or
	 * returns to the main menu.
	 */
	private boolean isMainMenuOnScreen = true;
	/**
	 * Lets the first animateMenu call also drop the title and fade in the background, work that
	 * must not repeat on later switches.
	 */
	private boolean isMenuFirstShown = true;
	/**
	 * Holds the dialog onCreateDialog built last; the button listeners dismiss through this field
	 * rather than through a local.
	 */
	private Dialog dialog;
	private String difficultText = "";

	/**
	 * The item currently enlarged by touch, or null; ACTION_UP acts on whatever this holds.
	 */
	Text selected = null;
	/**
	 * Root view built in onSetContentView that contains the render surface.
	 */
	RelativeLayout relativeLayout;
	private StrokeFont menuFont;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	protected Dialog onCreateDialog(int id) {
		// Both branches build a new Dialog with the app's background style, store it in the dialog
		// field, and wire the single OK button to dismiss it.
		switch (id) {
		case DIALOG_WHAT_IS_NEW:
			dialog = new Dialog(this, R.style.myBackgroundStyle);
			dialog.setTitle(R.string.dialog_what_is_new_title);
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.dialog_what_is_new);
			
			((Button) dialog.findViewById(R.id.dialog_what_is_new_ok)).setText("Ok");
			((Button) dialog.findViewById(R.id.dialog_what_is_new_ok)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			return dialog;
		default:
			dialog = new Dialog(this, R.style.myBackgroundStyle);
			dialog.setCancelable(true);
			dialog.setTitle(getResources().getString(R.string.lite_dumb_title));
			dialog.setContentView(R.layout.dialog_dumb_ai);
			
			
			((Button) dialog.findViewById(R.id.dialog_dumb_ok)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			return dialog;
		}

	}

	@Override
	protected void onSetContentView() {
		// Replaces BaseGameActivity's default content with a RelativeLayout so the render surface
		// can be placed by layout rules.
		this.relativeLayout = new RelativeLayout(this);

	    final FrameLayout.LayoutParams relativeLayoutLayoutParams = new FrameLayout.LayoutParams(
	            LayoutParams.FILL_PARENT,
	            LayoutParams.FILL_PARENT);

	    this.mRenderSurfaceView = new RenderSurfaceView(this);
	    // The surface draws its frames by calling into the engine, so the renderer must be set
	    // before the view is shown.
	    this.mRenderSurfaceView.setRenderer(this.mEngine);

	    final RelativeLayout.LayoutParams surfaceViewLayoutParams = new RelativeLayout.LayoutParams(
	            super.createSurfaceViewLayoutParams());
	    surfaceViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT); 

	    final RelativeLayout.LayoutParams layersViewLayoutParams = new RelativeLayout.LayoutParams(
	            super.createSurfaceViewLayoutParams());
	    layersViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    layersViewLayoutParams.height = LayoutParams.FILL_PARENT;
	    layersViewLayoutParams.width = LayoutParams.FILL_PARENT;

	    final RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
	            super.createSurfaceViewLayoutParams());
	    adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    adViewLayoutParams.height = LayoutParams.WRAP_CONTENT;
	    adViewLayoutParams.width = LayoutParams.FILL_PARENT;
		
	    this.relativeLayout.addView(this.mRenderSurfaceView, surfaceViewLayoutParams);
	    
	    this.setContentView(this.relativeLayout, relativeLayoutLayoutParams);
	}

	@Override
	public void onCreate(final Bundle pSavedInstanceState) {
	super.onCreate(pSavedInstanceState);
	// Refreshes the shared app configuration with the application context before the engine starts
	// loading.
	AppConfigurationManager.INSTANCE.update(getApplicationContext());
	}

	@Override
	protected void onStart() {
	super.onStart();
	// Labels are refreshed on each start because the settings screens this menu opens can change
	// players or difficulty; on the very first start both items are still null and the helpers
	// skip.
	AnalyticsManager.INSTANCE.sendView("Menu");
	setDifficultOnMenu();
	setNumOfPlayersOnMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResumeGame() {
	    // Rerunning animateMenu on resume rechecks for a saved game, so the continue item's colour
	    // and enabled state match what a finished or abandoned game left behind.
	    if (this.isMainMenuOnScreen)
	      this.animateMenu();
	}
	
	@Override
	public Engine onLoadEngine() {
		// Camera spans 0..480 by 0..800; the options ask for fullscreen portrait with the fill
		// policy stretching that area to the display.
		this.mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		return new Engine(new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new FillResolutionPolicy(), this.mCamera));
	}

	@Override
	public void onLoadResources() {
		// A 512 by 512 atlas holds the menu font's glyphs, drawn in bold at size 50 with a 2-unit
		// white stroke around the fill colour.
		this.menuFontTexture = new BitmapTextureAtlas(512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		menuFont = new StrokeFont(menuFontTexture, Typeface.create(Typeface.DEFAULT,
				Typeface.BOLD), 50, true,
				Color.rgb(0xD0, 0xB1, 0x20), 2, Color.WHITE);
		// Renders these capitals, digits and symbols into the atlas up front, before the font is
		// loaded into the font manager below.
		menuFont.prepareLetters("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890ÇÁ:".toCharArray());
		this.mEngine.getTextureManager().loadTexture(menuFontTexture);
		this.mEngine.getFontManager().loadFont(menuFont);
		
		this.buracoLogoTexture = new BitmapTextureAtlas(512, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		// getDisplayLanguage names the language in the default locale's own tongue, so an Italian
		// device reports "italiano"; it gets the other logo and, on first run only, the Italian
		// rules preset and a meld-direction setting, after which the first-run flag is cleared so
		// neither repeats.
		if (Locale.getDefault().getDisplayLanguage().equals("italiano")) {
			this.buracoLogoTexRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.buracoLogoTexture, this.getApplicationContext(), "gfx/burraco.png", 0, 0);
			if(PreferenceRules.getFirstRun(getApplicationContext())) {
				PreferenceRules.setPresetItalian(getApplicationContext());
				PreferenceInterface.setMeldDir(getApplicationContext(), false);
				PreferenceRules.setFirstRun(getApplicationContext(), false);
			}
		} else {
			this.buracoLogoTexRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.buracoLogoTexture, this.getApplicationContext(), "gfx/buraco.png", 0, 0);
		}
		
		this.mEngine.getTextureManager().loadTexture(buracoLogoTexture);

		// A wide 1024 by 256 atlas holds the scrolling background strip image.
		this.mAnimBkgTexture = new BitmapTextureAtlas(1024, 256,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mAnimBkgTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mAnimBkgTexture, this, "gfx/menu_bkg_full.jpg", 0, 0);
		this.mEngine.getTextureManager().loadTexture(this.mAnimBkgTexture);	
	}

	@Override
	public Scene onLoadScene() {
		// The scene starts empty; entities are added in onLoadComplete, after the textures and
		// font they use are loaded.
		this.mScene = new Scene();
		return this.mScene;
	}

	@Override
	public void onLoadComplete() {
		// The title starts centred horizontally and fully above the top edge, at -1.2 times its
		// height; animateMenu's first call drops it into view.
		this.gameTitle = new Sprite(0, 0, this.buracoLogoTexRegion);
		this.gameTitle.setPosition((CAMERA_WIDTH - this.gameTitle.getWidth()) * 0.5f, -this.gameTitle.getHeight() * 1.2f);
		
		// With a 150-unit-tall logo this gives 150 + 49.5 = 199.5, the Y of the strip's top edge
		// and the base for the menu rows.
		REFERENCE_Y = this.gameTitle.getHeight() + this.gameTitle.getHeight() * 0.33f;
		
		this.mScene.attachChild(this.gameTitle);
		
		// Background strip scrolls left and wraps around once its end reaches the screen edge
		this.mAnimBkgSprite = new Sprite(0,REFERENCE_Y, this.mAnimBkgTextureRegion) {
			@Override
			public void onManagedUpdate(final float pSecondsElapsed) {
				super.onManagedUpdate(pSecondsElapsed);
				// Moves left 25 units per second; once the right edge reaches CAMERA_WIDTH the
				// strip jumps back to X 0, so a strip W wide restarts every (W - 480) / 25
				// seconds.
				this.mX -= 25 * pSecondsElapsed;
				if (this.mX + this.mWidth <= CAMERA_WIDTH) {
					this.mX = 0;
				}
			}
		};
		this.mScene.attachChild(this.mAnimBkgSprite);
		// Culling off keeps the strip drawn even while most of it lies outside the camera.
		this.mAnimBkgSprite.setCullingEnabled(false);
		// Standard alpha blending, needed for the strip's alpha to take effect; it starts at 0 and
		// the first animateMenu fades it to 1 over 3 seconds.
		this.mAnimBkgSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.mAnimBkgSprite.setAlpha(0);

		// Each item stores its centred target X, then waits off-screen, alternating left (-1.1
		// times its width) and right (CAMERA_WIDTH + 10) so the set slides in from both sides;
		// with a 150-unit logo this first row sits at 199.5 + 180 = 379.5.
		this.continueMenu = new Text(0, 0, menuFont, getResources().getString(R.string.main_menu_continue));
		MENU_CONTINUE_X = ((CAMERA_WIDTH - continueMenu.getWidth()) * 0.5f);
		this.continueMenu.setPosition(-this.continueMenu.getWidth() * 1.1f, REFERENCE_Y + this.gameTitle.getHeight() * 1.2f);
		this.mScene.attachChild(this.continueMenu);
		
		this.newMenu = new Text(0, 0, menuFont, getResources().getString(R.string.main_menu_new));
		MENU_NEW_X = ((CAMERA_WIDTH - newMenu.getWidth()) * 0.5f);
		// Main-menu rows stack downward, each at the previous row's Y plus 1.3 times its scaled
		// height.
		this.newMenu.setPosition(CAMERA_WIDTH + 10, this.continueMenu.getY() + this.continueMenu.getHeightScaled() * 1.3f);
		this.mScene.attachChild(this.newMenu);
		
		this.helpMenu = new Text(0, 0, menuFont, getResources().getString(R.string.main_menu_help));
		MENU_HELP_X = ((CAMERA_WIDTH - helpMenu.getWidth()) * 0.5f);
		this.helpMenu.setPosition(-this.helpMenu.getWidth() * 1.1f, this.newMenu.getY() + this.newMenu.getHeightScaled() * 1.3f);
		this.mScene.attachChild(this.helpMenu);
		
		this.moreGamesMenu = new Text(0, 0, menuFont, getResources().getString(R.string.main_menu_more_games));
		MENU_MORE_GAMES_X = ((CAMERA_WIDTH - moreGamesMenu.getWidth()) * 0.5f);
		this.moreGamesMenu.setPosition(CAMERA_WIDTH + 10, this.helpMenu.getY() + this.helpMenu.getHeightScaled() * 1.3f);
		this.mScene.attachChild(this.moreGamesMenu);
		
		this.shareMenu = new Text(0, 0, menuFont, getResources().getString(R.string.main_menu_share));
		MENU_SHARE_X = ((CAMERA_WIDTH - shareMenu.getWidth()) * 0.5f);
		this.shareMenu.setPosition(-this.shareMenu.getWidth() * 1.1f, this.moreGamesMenu.getY() + this.moreGamesMenu.getHeightScaled() * 1.3f);
		this.mScene.attachChild(this.shareMenu);
		
		this.playMenu = new Text(0, 0, menuFont, getResources().getString(R.string.main_menu_play));
		MENU_PLAY_X = ((CAMERA_WIDTH - playMenu.getWidth()) * 0.5f);
		// The second menu starts on the same row as continue, so both sets share screen space and
		// only one can be on screen at a time; its rows are spaced by 1.1 times height instead.
		this.playMenu.setPosition(-this.playMenu.getWidth() * 1.1f, REFERENCE_Y + this.gameTitle.getHeight() * 1.2f);
		this.mScene.attachChild(this.playMenu);
		
		// A ChangeableText so the count can be rewritten in place; the label is the players
		// string, a space and the stored count.
		this.numPlayersMenu = new ChangeableText(0,0, menuFont, getResources().getString(R.string.main_menu_players) + " " + PreferenceRules.getNumPlayers(getApplicationContext()));
		MENU_NUM_PLAYERS_X = ((CAMERA_WIDTH - numPlayersMenu.getWidth()) * 0.5f);
		this.numPlayersMenu.setPosition(CAMERA_WIDTH + 10, this.playMenu.getY() + this.playMenu.getHeightScaled() * 1.1f);
		this.mScene.attachChild(this.numPlayersMenu);
		
		difficultText = "";
		// Only "easy" and "normal" are matched; any other stored value, including an unknown one,
		// shows the hard label.
		if(PreferenceRules.getDifficult(getApplicationContext()).equals("easy")) {
			difficultText = getResources().getString(R.string.pref_difficult_easy);
		} else if(PreferenceRules.getDifficult(getApplicationContext()).equals("normal")) {
			difficultText = getResources().getString(R.string.pref_difficult_normal);
		} else {
			difficultText = getResources().getString(R.string.pref_difficult_hard);
		}		
		// The explicit capacity of 15 characters lets setText later swap in a longer difficulty
		// label than the one first shown.
		this.difficultMenu = new ChangeableText(0,0, menuFont, difficultText, 15);
		MENU_DIFFICULT_X = ((CAMERA_WIDTH - difficultMenu.getWidth()) * 0.5f);
		this.difficultMenu.setPosition(-this.difficultMenu.getWidth() * 1.1f, this.numPlayersMenu.getY() + this.numPlayersMenu.getHeightScaled() * 1.1f);
		this.mScene.attachChild(this.difficultMenu);
		
		this.rulesMenu = new Text(0, 0, menuFont, getResources().getString(R.string.main_menu_rules));
		MENU_RULES_X = ((CAMERA_WIDTH - rulesMenu.getWidth()) * 0.5f);
		this.rulesMenu.setPosition(CAMERA_WIDTH + 10, this.difficultMenu.getY() + this.difficultMenu.getHeightScaled() * 1.1f);
		this.mScene.attachChild(this.rulesMenu);
		
		this.interfaceMenu = new Text(0, 0, menuFont, getResources().getString(R.string.main_menu_interface));
		MENU_INTERFACE_X = ((CAMERA_WIDTH - interfaceMenu.getWidth()) * 0.5f);
		this.interfaceMenu.setPosition(CAMERA_WIDTH + 10, this.rulesMenu.getY() + this.rulesMenu.getHeightScaled() * 1.1f);
		this.mScene.attachChild(this.interfaceMenu);
		
		this.backMenu = new Text(0, 0, menuFont, getResources().getString(R.string.main_menu_back));
		MENU_BACK_X = ((CAMERA_WIDTH - backMenu.getWidth()) * 0.5f);
		this.backMenu.setPosition(-this.backMenu.getWidth() * 1.1f, this.interfaceMenu.getY() + this.interfaceMenu.getHeightScaled() * 1.1f);
		this.mScene.attachChild(this.backMenu);

		// Every item of both menus is hit-tested, in the fixed order listed; the set that is not
		// shown lies off-screen, so in practice only visible items can be hit.
		Scene.IOnSceneTouchListener touch = new Scene.IOnSceneTouchListener() {
			
			// Only every targetNum-th move event updates the highlighted item
			int num = 0;
			int targetNum = 5;
			
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				// All input is dropped while allowTouch is false, yet the event is still reported
				// as consumed.
				if (allowTouch) {
					int x = (int) pSceneTouchEvent.getX();
					int y = (int) pSceneTouchEvent.getY();
					
					switch (pSceneTouchEvent.getAction()) {
					// A press on an item makes it selected and scales it to 1.3 over 0.5 seconds,
					// starting from its current scale so an interrupted grow does not jump.
					case TouchEvent.ACTION_DOWN:				
						if (continueMenu.contains(x, y)) {
							// A press on a greyed-out continue item leaves selected null, so the
							// release that follows does nothing.
							if (enableContinue) {
								selected = continueMenu;
								continueMenu.clearEntityModifiers();
								continueMenu.registerEntityModifier(new ScaleModifier(0.5f, continueMenu.getScaleX(), 1.3f));
							}
						} else if (newMenu.contains(x, y)) {
							selected = newMenu;
							newMenu.clearEntityModifiers();
							newMenu.registerEntityModifier(new ScaleModifier(0.5f, newMenu.getScaleX(), 1.3f));
						} else if (rulesMenu.contains(x, y)) {
							selected = rulesMenu;
							rulesMenu.clearEntityModifiers();
							rulesMenu.registerEntityModifier(new ScaleModifier(0.5f, rulesMenu.getScaleX(), 1.3f));
						} else if (helpMenu.contains(x, y)) {
							selected = helpMenu;
							helpMenu.clearEntityModifiers();
							helpMenu.registerEntityModifier(new ScaleModifier(0.5f, helpMenu.getScaleX(), 1.3f));
						} else if (moreGamesMenu.contains(x, y)) {
							selected = moreGamesMenu;
							moreGamesMenu.clearEntityModifiers();
							moreGamesMenu.registerEntityModifier(new ScaleModifier(0.5f, moreGamesMenu.getScaleX(), 1.3f));
						} else if (shareMenu.contains(x, y)) {
							selected = shareMenu;
							shareMenu.clearEntityModifiers();
							shareMenu.registerEntityModifier(new ScaleModifier(0.5f, shareMenu.getScaleX(), 1.3f));
						} else if (playMenu.contains(x, y)) {
							selected = playMenu;
							playMenu.clearEntityModifiers();
							playMenu.registerEntityModifier(new ScaleModifier(0.5f, playMenu.getScaleX(), 1.3f));
						} else if (numPlayersMenu.contains(x, y)) {
							selected = numPlayersMenu;
							numPlayersMenu.clearEntityModifiers();
							numPlayersMenu.registerEntityModifier(new ScaleModifier(0.5f, numPlayersMenu.getScaleX(), 1.3f));
						} else if (difficultMenu.contains(x, y)) {
							selected = difficultMenu;
							difficultMenu.clearEntityModifiers();
							difficultMenu.registerEntityModifier(new ScaleModifier(0.5f, difficultMenu.getScaleX(), 1.3f));
						} else if (interfaceMenu.contains(x, y)) {
							selected = interfaceMenu;
							interfaceMenu.clearEntityModifiers();
							interfaceMenu.registerEntityModifier(new ScaleModifier(0.5f, interfaceMenu.getScaleX(), 1.3f));
						} else if (backMenu.contains(x, y)) {
							selected = backMenu;
							backMenu.clearEntityModifiers();
							backMenu.registerEntityModifier(new ScaleModifier(0.5f, backMenu.getScaleX(), 1.3f));
						}
						
						break;
					case TouchEvent.ACTION_UP:
						// The release acts on selected wherever the finger is lifted; only the
						// move handling below can clear the selection when the finger drifts off.
						if (selected != null) {
							if (selected == continueMenu) {
								selected.clearEntityModifiers();
								selected.setScale(1.0f);
								selected = null;
								if (enableContinue) {
									isMainMenuOnScreen = true;
									// Continue opens the game screen without clearing the save,
									// unlike play.
									Menu.this.startActivity(new Intent(Menu.this, BuracoLite.class));
								} 
							} else if (selected == newMenu) {
								// Switches to the new-game menu; animateMenu reads the flag, so it
								// must be set before the call.
								isMainMenuOnScreen = false;
								animateMenu();
								selected.clearEntityModifiers();
								selected.setScale(1.0f);
								selected = null;
							} else if (selected == rulesMenu) {
								Menu.this.startActivity(new Intent(Menu.this, PreferenceRules.class));
								selected.clearEntityModifiers();
								selected.setScale(1.0f);
								selected = null;
							} else if (selected == helpMenu) {
								Menu.this.startActivity(new Intent(Menu.this, HelpScreen.class));
								selected.clearEntityModifiers();
								selected.setScale(1.0f);
								selected = null;
							} else if (selected == moreGamesMenu) {
								Menu.this.startActivity(new Intent(Menu.this, MoreGames.class));
								selected.clearEntityModifiers();
								selected.setScale(1.0f);
								selected = null;
							} else if (selected == shareMenu) {
								Intent intent=new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_title));
								intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_msg));
								Menu.this.startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
								selected.clearEntityModifiers();
								selected.setScale(1.0f);
								selected = null;
							} else if (selected == playMenu) {
								// Play wipes any saved game before opening the game screen, and
								// resets the flag so the main menu is what reappears on resume.
								SaveGameManager.clearSavedGame(getApplicationContext());
								Menu.this.startActivity(new Intent(Menu.this, BuracoLite.class));
								selected.clearEntityModifiers();
								selected.setScale(1.0f);
								selected = null;
								isMainMenuOnScreen = true;
							} else if (selected == numPlayersMenu) {
								if (numPlayersMenu != null) {
									// Toggles between "2" and "4"; any stored value other than "2"
									// becomes "2".
									if(PreferenceRules.getNumPlayers(getApplicationContext()).equals("2")) {
										PreferenceRules.setNumPlayers(getApplicationContext(), "4");
									} else {
										PreferenceRules.setNumPlayers(getApplicationContext(), "2");
									}
									numPlayersMenu.setText(getResources().getString(R.string.main_menu_players) + " " + PreferenceRules.getNumPlayers(getApplicationContext()));
								}
								selected.clearEntityModifiers();
								selected.setScale(1.0f);
								selected = null;
							} else if (selected == difficultMenu) {
								if (difficultMenu != null) {
									// Cycles easy to normal to hard and back to easy; an
									// unrecognised stored value restarts the cycle at easy.
									if(PreferenceRules.getDifficult(getApplicationContext()).equals("easy")) {
										difficultText = getResources().getString(R.string.pref_difficult_normal);
										PreferenceRules.setDifficult(getApplicationContext(), "normal");
									} else if(PreferenceRules.getDifficult(getApplicationContext()).equals("normal")) {
										difficultText = getResources().getString(R.string.pref_difficult_hard);
										PreferenceRules.setDifficult(getApplicationContext(), "hard");
									} else {
										difficultText = getResources().getString(R.string.pref_difficult_easy);
										PreferenceRules.setDifficult(getApplicationContext(), "easy");
									}									
									difficultMenu.setText(difficultText);
								}
								// Labels differ in width, so the item is re-centred from its new
								// width and placed directly, with no slide.
								MENU_DIFFICULT_X = ((CAMERA_WIDTH - difficultMenu.getWidth()) * 0.5f);
								difficultMenu.setPosition(MENU_DIFFICULT_X, numPlayersMenu.getY() + numPlayersMenu.getHeightScaled() * 1.1f);
								selected.clearEntityModifiers();
								selected.setScale(1.0f);
								selected = null;
							}  else if (selected == interfaceMenu) {
								Menu.this.startActivity(new Intent(Menu.this, PreferenceInterface.class));
								selected.clearEntityModifiers();
								selected.setScale(1.0f);
								selected = null;
							} else if (selected == backMenu) {
								isMainMenuOnScreen = true;
								animateMenu();
								selected.clearEntityModifiers();
								selected.setScale(1.0f);
								selected = null;
							}
						}
			
						break;
					case TouchEvent.ACTION_MOVE:
						// The counter throttles highlighting: with targetNum 5, only moves 5, 10,
						// 15 and so on are hit-tested.
						num++;
						if(num >= targetNum) {
							num = 0;
							if (continueMenu.contains(x, y)) {
								// The old selection shrinks back to scale 1 and is cleared first,
								// so when continue is disabled the finger ends with nothing
								// selected.
								if (selected != null) {
									selected.clearEntityModifiers();
									selected.registerEntityModifier(new ScaleModifier(0.5f, selected.getScaleX(), 1.0f));
									selected = null;
								}
								if (enableContinue) {
									selected = continueMenu;
									continueMenu.clearEntityModifiers();
									continueMenu.registerEntityModifier(new ScaleModifier(0.5f, continueMenu.getScaleX(), 1.3f));
								}
								
							} else if (newMenu.contains(x, y)) {
								// If the item under the finger is already selected, its shrink is
								// cleared again just below and replaced by a grow, so it stays
								// enlarged.
								if (selected != null) {
									selected.clearEntityModifiers();
									selected.registerEntityModifier(new ScaleModifier(0.5f, selected.getScaleX(), 1.0f));
								}
								selected = newMenu;
								newMenu.clearEntityModifiers();
								newMenu.registerEntityModifier(new ScaleModifier(0.5f, newMenu.getScaleX(), 1.3f));
								
							} else if (rulesMenu.contains(x, y)) {
								if (selected != null) {
									selected.clearEntityModifiers();
									selected.registerEntityModifier(new ScaleModifier(0.5f, selected.getScaleX(), 1.0f));
								}
								selected = rulesMenu;
								rulesMenu.clearEntityModifiers();
								rulesMenu.registerEntityModifier(new ScaleModifier(0.5f, rulesMenu.getScaleX(), 1.3f));
								
							} else if (helpMenu.contains(x, y)) {
								if (selected != null) {
									selected.clearEntityModifiers();
									selected.registerEntityModifier(new ScaleModifier(0.5f, selected.getScaleX(), 1.0f));
								}
								selected = helpMenu;
								helpMenu.clearEntityModifiers();
								helpMenu.registerEntityModifier(new ScaleModifier(0.5f, helpMenu.getScaleX(), 1.3f));
								
							} else if (moreGamesMenu.contains(x, y)) {
								if (selected != null) {
									selected.clearEntityModifiers();
									selected.registerEntityModifier(new ScaleModifier(0.5f, selected.getScaleX(), 1.0f));
								}
								selected = moreGamesMenu;
								moreGamesMenu.clearEntityModifiers();
								moreGamesMenu.registerEntityModifier(new ScaleModifier(0.5f, moreGamesMenu.getScaleX(), 1.3f));
								
							} else if (playMenu.contains(x, y)) {
								if (selected != null) {
									selected.clearEntityModifiers();
									selected.registerEntityModifier(new ScaleModifier(0.5f, selected.getScaleX(), 1.0f));
								}
								selected = playMenu;
								playMenu.clearEntityModifiers();
								playMenu.registerEntityModifier(new ScaleModifier(0.5f, playMenu.getScaleX(), 1.3f));
								
							} else if (shareMenu.contains(x, y)) {
								if (selected != null) {
									selected.clearEntityModifiers();
									selected.registerEntityModifier(new ScaleModifier(0.5f, selected.getScaleX(), 1.0f));
								}
								selected = shareMenu;
								shareMenu.clearEntityModifiers();
								shareMenu.registerEntityModifier(new ScaleModifier(0.5f, shareMenu.getScaleX(), 1.3f));
								
							} else if (numPlayersMenu.contains(x, y)) {
								if (selected != null) {
									selected.clearEntityModifiers();
									selected.registerEntityModifier(new ScaleModifier(0.5f, selected.getScaleX(), 1.0f));
								}
								selected = numPlayersMenu;
								numPlayersMenu.clearEntityModifiers();
								numPlayersMenu.registerEntityModifier(new ScaleModifier(0.5f, numPlayersMenu.getScaleX(), 1.3f));
							} else if (difficultMenu.contains(x, y)) {
								if (selected != null) {
									selected.clearEntityModifiers();
									selected.registerEntityModifier(new ScaleModifier(0.5f, selected.getScaleX(), 1.0f));
								}
								selected = difficultMenu;
								difficultMenu.clearEntityModifiers();
								difficultMenu.registerEntityModifier(new ScaleModifier(0.5f, difficultMenu.getScaleX(), 1.3f));
								
							} else if (interfaceMenu.contains(x, y)) {
								if (selected != null) {
									selected.clearEntityModifiers();
									selected.registerEntityModifier(new ScaleModifier(0.5f, selected.getScaleX(), 1.0f));
								}
								selected = interfaceMenu;
								interfaceMenu.clearEntityModifiers();
								interfaceMenu.registerEntityModifier(new ScaleModifier(0.5f, interfaceMenu.getScaleX(), 1.3f));
								
							} else if (backMenu.contains(x, y)) {
								if (selected != null) {
									selected.clearEntityModifiers();
									selected.registerEntityModifier(new ScaleModifier(0.5f, selected.getScaleX(), 1.0f));
								}
								selected = backMenu;
								backMenu.clearEntityModifiers();
								backMenu.registerEntityModifier(new ScaleModifier(0.5f, backMenu.getScaleX(), 1.3f));
								
							} else if (selected != null) {
								selected.clearEntityModifiers();
								selected.registerEntityModifier(new ScaleModifier(0.5f, selected.getScaleX(), 1.0f));
								selected = null;
							}
						}
						break;
					}
				}
				
				return true;
			}
		};
		
		this.mScene.setOnSceneTouchListener(touch);
		
		// First call: drops the title, fades in the background and slides the main menu in.
		animateMenu();
	}
	
	// ===========================================================
	// Methods
	// ===========================================================
	private void setNumOfPlayersOnMenu() {
		// Null until onLoadComplete builds the item, which happens after the first onStart.
		if (numPlayersMenu != null) {
			numPlayersMenu.setText(getResources().getString(R.string.main_menu_players) + " " + PreferenceRules.getNumPlayers(getApplicationContext()));
		}
	}
	
	private void setDifficultOnMenu() {
		// Same label mapping as onLoadComplete; the label is then re-centred under the players
		// row, which is created alongside it in onLoadComplete.
		if (difficultMenu != null) {
			if(PreferenceRules.getDifficult(getApplicationContext()).equals("easy")) {
				difficultText = getResources().getString(R.string.pref_difficult_easy);
			} else if(PreferenceRules.getDifficult(getApplicationContext()).equals("normal")) {
				difficultText = getResources().getString(R.string.pref_difficult_normal);
			} else {
				difficultText = getResources().getString(R.string.pref_difficult_hard);
			}									
			difficultMenu.setText(difficultText);
			MENU_DIFFICULT_X = ((CAMERA_WIDTH - difficultMenu.getWidth()) * 0.5f);
			difficultMenu.setPosition(MENU_DIFFICULT_X, numPlayersMenu.getY() + numPlayersMenu.getHeightScaled() * 1.1f);
		}
	}
	
	@Override
	public void onBackPressed() {
		// On the main menu the key takes the default path; on the second menu it acts only once
		// touch is allowed, so a press during a slide is ignored.
		if (isMainMenuOnScreen) {
			super.onBackPressed();
		} else if(allowTouch) {
			// The entities change on the engine update thread, which runs their modifiers.
			mEngine.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					// Repeats the back item's release path, ending with scale 1 and no selection,
					// the same state a tap on back leaves.
					selected = backMenu;
					backMenu.clearEntityModifiers();
					backMenu.registerEntityModifier(new ScaleModifier(0.5f, backMenu.getScaleX(), 1.3f));
					isMainMenuOnScreen = true;
					animateMenu();
					if (selected != null) {
						selected.clearEntityModifiers();
						selected.setScale(1.0f);
						selected = null;
					}
				}
			});
		}
	}
	
	public void animateMenu() {
		// Over 3 seconds the title eases from its start Y down to 0.13 times its height while the
		// background fades from transparent to opaque.
		if (isMenuFirstShown) {
			this.gameTitle.registerEntityModifier(new MoveModifier(3, this.gameTitle.getX(), this.gameTitle.getX(), this.gameTitle.getY(), this.gameTitle.getHeight() * 0.13f, EaseStrongOut.getInstance()));
			this.mAnimBkgSprite.registerEntityModifier(new AlphaModifier(3, 0, 1));
			isMenuFirstShown = false;
		}
		if (isMainMenuOnScreen) {
			// Continue is drawn fully white when a save exists and at half colour and half alpha
			// when not, and enableContinue follows the same test.
			if(SaveGameManager.hasSavedGame(getApplicationContext())) {
				continueMenu.setColor(1, 1, 1, 1);
				enableContinue = true;
			} else {
				continueMenu.setColor(0.5f, 0.5f, 0.5f, 0.5f);
				enableContinue = false;
			}
			
			// All five slides last 1.5 seconds and keep each item's Y; only the share item's slide
			// carries the listener that re-enables touch when it ends.
			allowTouch = false;
			this.continueMenu.registerEntityModifier(new MoveModifier(1.5f,
					this.continueMenu.getX(), MENU_CONTINUE_X, this.continueMenu.getY(), this.continueMenu.getY(),
					EaseStrongInOut.getInstance())); 
			this.newMenu.registerEntityModifier(new MoveModifier(1.5f,
					this.newMenu.getX(), MENU_NEW_X, this.newMenu.getY(), this.newMenu.getY(),
					EaseStrongInOut.getInstance())); 
			this.helpMenu.registerEntityModifier(new MoveModifier(1.5f,
					this.helpMenu.getX(), MENU_HELP_X, this.helpMenu.getY(), this.helpMenu.getY(),
					EaseStrongInOut.getInstance())); 
			this.moreGamesMenu.registerEntityModifier(new MoveModifier(1.5f,
					this.moreGamesMenu.getX(), MENU_MORE_GAMES_X, this.moreGamesMenu.getY(), this.moreGamesMenu.getY(),
					EaseStrongInOut.getInstance())); 
			this.shareMenu.registerEntityModifier(new MoveModifier(1.5f,
					this.shareMenu.getX(), MENU_SHARE_X, this.shareMenu.getY(), this.shareMenu.getY(), new IEntityModifier.IEntityModifierListener() {
						
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
							
						}
						
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							allowTouch = true;
						}
					},
					EaseStrongInOut.getInstance())); 
			
			// Second-menu items are snapped back to their off-screen sides with no animation,
			// ready to slide in on the next switch.
			this.playMenu.setPosition(-this.playMenu.getWidth() * 1.1f, this.playMenu.getY());
			this.numPlayersMenu.setPosition(CAMERA_WIDTH + 10, this.numPlayersMenu.getY());
			this.difficultMenu.setPosition(-this.difficultMenu.getWidth() * 1.1f, this.difficultMenu.getY());
			this.rulesMenu.setPosition(CAMERA_WIDTH + 10, this.rulesMenu.getY());
			this.interfaceMenu.setPosition(-this.interfaceMenu.getWidth() * 1.1f, this.interfaceMenu.getY());
			this.backMenu.setPosition(CAMERA_WIDTH + 10, this.backMenu.getY());
		} else {
			// Touch stays off until the difficulty item's slide finishes, since that slide carries
			// the listener.
			allowTouch = false;
			this.playMenu.registerEntityModifier(new MoveModifier(1.5f,
					this.playMenu.getX(), MENU_PLAY_X, this.playMenu.getY(), this.playMenu.getY(),
					EaseStrongInOut.getInstance())); 
			// Labels are refreshed before sliding because the settings screens may have changed
			// them since the last display.
			numPlayersMenu.setText(getResources().getString(R.string.main_menu_players) + " " + PreferenceRules.getNumPlayers(getApplicationContext()));
			this.numPlayersMenu.registerEntityModifier(new MoveModifier(1.5f,
					this.numPlayersMenu.getX(), MENU_NUM_PLAYERS_X, this.numPlayersMenu.getY(), this.numPlayersMenu.getY(),
					EaseStrongInOut.getInstance())); 
			
			difficultText = "";
			if(PreferenceRules.getDifficult(getApplicationContext()).equals("easy")) {
				difficultText = getResources().getString(R.string.pref_difficult_easy);
			} else if(PreferenceRules.getDifficult(getApplicationContext()).equals("normal")) {
				difficultText = getResources().getString(R.string.pref_difficult_normal);
			} else {
				difficultText = getResources().getString(R.string.pref_difficult_hard);
			}									
			difficultMenu.setText(difficultText);
			// The target X is recomputed after setText because the new label can be wider or
			// narrower than the one measured in onLoadComplete.
			MENU_DIFFICULT_X = ((CAMERA_WIDTH - difficultMenu.getWidth()) * 0.5f);
			this.difficultMenu.registerEntityModifier(new MoveModifier(1.5f,
					this.difficultMenu.getX(), MENU_DIFFICULT_X, this.difficultMenu.getY(), this.difficultMenu.getY(),
					new IEntityModifier.IEntityModifierListener() {
						
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
							
						}
						
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							allowTouch = true;
						}
					},
					EaseStrongInOut.getInstance())); 
			
			this.rulesMenu.registerEntityModifier(new MoveModifier(1.5f,
					this.rulesMenu.getX(), MENU_RULES_X, this.rulesMenu.getY(), this.rulesMenu.getY(),
					EaseStrongInOut.getInstance())); 
			this.interfaceMenu.registerEntityModifier(new MoveModifier(1.5f,
					this.interfaceMenu.getX(), MENU_INTERFACE_X, this.interfaceMenu.getY(), this.interfaceMenu.getY(),
					EaseStrongInOut.getInstance())); 
			this.backMenu.registerEntityModifier(new MoveModifier(1.5f,
					this.backMenu.getX(), MENU_BACK_X, this.backMenu.getY(), this.backMenu.getY(),
					EaseStrongInOut.getInstance())); 
		
			// Main-menu items are snapped off-screen to the same alternating sides they started
			// from in onLoadComplete.
			this.continueMenu.setPosition(-this.continueMenu.getWidth() * 1.1f, this.continueMenu.getY());
			this.newMenu.setPosition(CAMERA_WIDTH + 10, this.newMenu.getY());
			this.helpMenu.setPosition(-this.helpMenu.getWidth() * 1.1f, this.helpMenu.getY());
			this.moreGamesMenu.setPosition(CAMERA_WIDTH + 10, this.moreGamesMenu.getY());
			this.shareMenu.setPosition(-this.shareMenu.getWidth() * 1.1f, this.shareMenu.getY());
		}		
	}
	
	private void showDialogOnUi(final int dialogId) {
		// showDialog must run on the UI thread; Activity calls onCreateDialog for an id the first
		// time it is shown and reuses that dialog afterwards.
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	showDialog(dialogId);
	        }
	    });
	}

}
