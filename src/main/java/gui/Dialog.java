/*
 * Generic singleton confirmation dialog with a title, a cancel button that simply closes it, and
 * an ok button whose action the caller supplies. setTitle and setOkListener create the instance on
 * demand, so they can run before open, and open then reuses that instance on the UI thread. hide
 * drops the instance, so the title and listener must be set again for each showing.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import engine.GameActivity;

import managers.WindowManager;

public class Dialog extends Window {

	private static Dialog	instance;

	private TextView		title;
	private TextView		cancel;
	private TextView		ok;

	private Dialog() {
		super(GameActivity.getLayoutResourceID("dialog"), false);
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new Dialog();
			instance.inflate();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(Dialog.class.getName());
	}

	public static void open() {
		if (!isOpen()) {
			// Creation and showing are posted to the UI thread, while the isOpen check above runs
			// on the calling thread.
			GameActivity.executeOnUiThread(new Runnable() {

				public void run() {
					checkInstance();

					instance.show();
				}

			});
		}
	}

	public static void setOkListener(View.OnClickListener listener) {
		Dialog.checkInstance();

		Dialog.instance.ok.setOnClickListener(listener);
	}

	public static void setTitle(String text) {
		Dialog.checkInstance();

		Dialog.instance.title.setText(text);
	}

	@Override
	public void addListeners() {
		Dialog.instance.cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Dialog.close();
			}

		});
	}

	@Override
	public void getElements() {
		View view = this.getView();

		this.title = (TextView) GameActivity.instance.findViewByName(view, "dialog_title");
		this.cancel = (TextView) GameActivity.instance.findViewByName(view, "dialog_cancel");
		this.ok = (TextView) GameActivity.instance.findViewByName(view, "dialog_ok");
	}

	@Override
	public void hide() {
		super.hide();

		Dialog.instance = null;
	}
}
