/*
 * Settings window with music and sound-effect toggles, a version label, two buttons that open
 * LanguageSelector, and a close button. A static instance is created lazily by checkInstance(),
 * inflated once, and cleared in hide(), so every open builds a fresh view whose labels reflect the
 * current SoundManager state. Views are looked up by resource name through GameActivity rather
 * than by generated ids.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import engine.GameActivity;

import managers.SoundManager;
import managers.WindowManager;

// ------------------------------------------------------------------------------------------------

public class Settings extends Window {
	/**
	 * Null whenever the window is hidden, because hide() clears it.
	 */
	private static Settings instance;
	
	private TextView newgame;
	private TextView toggle_music;
	private TextView toggle_sfx;
	private TextView help;
	private TextView about;
	private View close;

	// --------------------------------------------------------------------------------------------
	
	private Settings() {
		super(
			GameActivity.getLayoutResourceID("settings"),
			Window.AnimationStart.FROM_RIGHT,
			Window.AnimationEnd.TO_RIGHT,
			false
		);
	}

	// --------------------------------------------------------------------------------------------

	public static void checkInstance() {
		if (instance == null) {
			instance = new Settings();
			instance.inflate();
		}
	}
	
	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}
	
	public static boolean isOpen() {
		// Requires both a live instance and WindowManager reporting this class name as visible.
		return (instance != null && WindowManager.isVisible(Settings.class.getName()));
	}
	
	public static void open() {
		if (!isOpen()) {
			checkInstance();
			instance.show();
		}
	}
	
	// --------------------------------------------------------------------------------------------

	@Override
	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			// Every listener checks hasFocus() so clicks are ignored while another window is on
			// top.
			if (hasFocus()) {
				hide();
			}
		}});
		
		toggle_music.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			if (hasFocus()) {
				// The label is chosen from SoundManager's state after the toggle, not by flipping
				// the old text, so it always matches the real setting.
				SoundManager.toggleMusic();
				
				if (SoundManager.isMusicOn()) {
					toggle_music.setText(GameActivity.string("option_music_on"));
				}
				else {
					toggle_music.setText(GameActivity.string("option_music_off"));
				}
			}
		}});
		
		toggle_sfx.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			if (hasFocus()) {
				SoundManager.toggleSfx();
				
				if (SoundManager.isSfxOn()) {
					toggle_sfx.setText(GameActivity.string("option_sfx_on"));
				}
				else {
					toggle_sfx.setText(GameActivity.string("option_sfx_off"));
				}
			}
		}});
		
		help.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			if (hasFocus()) {
				// The help button opens LanguageSelector with argument 1; the about button below
				// uses 2.
				LanguageSelector.open(1);
			}
		}});
		
		about.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			if (hasFocus()) {
				LanguageSelector.open(2);
			}
		}});
		
	}

	@Override
	public void getElements() {
		View v = this.getView();
		TextView version = (TextView) GameActivity.instance.findViewByName(v, "settings_version");
		
		// The new-game button is looked up only to hide it. Note that about is bound to
		// button_language and help to button_pushnotifications.
		newgame = (TextView) GameActivity.instance.findViewByName(v, "button_newgame");
		newgame.setVisibility(View.GONE);
		toggle_music = (TextView) GameActivity.instance.findViewByName(v, "button_music");
		toggle_sfx = (TextView) GameActivity.instance.findViewByName(v, "button_sfx");
		about = (TextView) GameActivity.instance.findViewByName(v, "button_language");
		help = (TextView) GameActivity.instance.findViewByName(v, "button_pushnotifications");
		close = GameActivity.instance.findViewByName(v, "close");
		
		// Fills the game_version string with the value from GameActivity.getVersion().
		version.setText(GameActivity.string("game_version", GameActivity.getVersion()));
		
		// Initial labels come from the current sound state, so reopening shows the right text.
		if (SoundManager.isMusicOn()) {
			toggle_music.setText(GameActivity.string("option_music_on"));
		}
		else {
			toggle_music.setText(GameActivity.string("option_music_off"));
		}
		
		if (SoundManager.isSfxOn()) {
			toggle_sfx.setText(GameActivity.string("option_sfx_on"));
		}
		else {
			toggle_sfx.setText(GameActivity.string("option_sfx_off"));
		}
		// Fixed literal labels replace whatever text the layout defines for these two buttons.
		help.setText("游戏帮助");
		about.setText("游戏关于");
	}
	
	@Override
	public void hide() {
		super.hide();
		// Clearing instance makes the next open() inflate a fresh view.
		instance = null;
	}
}

// ------------------------------------------------------------------------------------------------
