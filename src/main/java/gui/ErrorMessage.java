/*
 * Singleton popup that shows one message text with a close button. show builds the window on the
 * UI thread, sets the text and shows it. close, or a tap on the button while the window has focus,
 * hides it and drops the instance.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import engine.GameActivity;

import managers.WindowManager;

public class ErrorMessage extends Window {

	private static ErrorMessage	instance;

	private TextView			errormessage;
	private ImageView			close;

	private ErrorMessage() {
		super(GameActivity.getLayoutResourceID("errormessage"), false);
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new ErrorMessage();
			instance.inflate();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(ErrorMessage.class.getName());
	}

	public static void show(final String message) {
		// A message that arrives while one is already visible is dropped; it is neither queued nor
		// used to replace the text.
		if (!isOpen()) {
			GameActivity.executeOnUiThread(new Runnable() {

				public void run() {

					checkInstance();

					instance.errormessage.setText(message);

					instance.show();

				}

			});
		}
	}

	@Override
	public void addListeners() {
		this.close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (!ErrorMessage.this.hasFocus()) {
					return;
				}

				ErrorMessage.this.hide();
			}

		});
	}

	@Override
	public void getElements() {
		View view = this.getView();

		this.errormessage = (TextView) GameActivity.instance.findViewByName(view, "errormessage");

		this.close = (ImageView) GameActivity.instance.findViewByName(view, "close_error");
	}

	@Override
	public void hide() {
		super.hide();

		// Nulling the instance lets the next show inflate a fresh popup.
		ErrorMessage.instance = null;
	}

}
