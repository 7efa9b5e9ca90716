/*
 * Opens a URL for the game, either in an outside app or in an in-game window. On SDK 11 and above,
 * open() sends an ACTION_VIEW intent and never builds the window. Below that, it inflates one
 * window with an embedded WebView, turns on JavaScript, attaches MyWebViewClient and loads the
 * URL. The client swaps the page and the progress bar with two flags, so the page only appears
 * once a chain of redirects has finished loading.
 */
package gui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import engine.GameActivity;

import managers.WindowManager;

@SuppressLint("SetJavaScriptEnabled")
public class WebView extends Window {
	private static WebView instance;
	private WebViewClient client;
	private android.webkit.WebView webview;
	private TextView title;
	private ProgressBar loading;
	private ImageView close;
	
	private WebView() {
		super(GameActivity.getLayoutResourceID("webview"), AnimationStart.FROM_BOTTOM, AnimationEnd.TO_BOTTOM, false);
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new WebView();
			instance.inflate();
		}
	}
	
	public static void close() {
		if (instance != null) {
			instance.hide();//关闭页面
		}
	}
	
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(WebView.class.getName());
	}
	
	public static void open(String titleStr, String URL) {//使用浏览器
		if(Build.VERSION.SDK_INT >= 11){
			Intent intent=new Intent("android.intent.action.VIEW", Uri.parse(URL));  
			GameActivity.instance.startActivity(intent);
		} else {
		// A call made while the window is already open is ignored, and the first page keeps
		// showing.
		if (!isOpen()) {
			checkInstance();
			// The page stays hidden until onPageFinished shows it.
			instance.webview.setVisibility(View.GONE);//加载时隐藏
			instance.loading.setVisibility(View.GONE);
			
			instance.webview.clearView();//清除一下
			instance.webview.getSettings().setJavaScriptEnabled(true);//支持js？
			instance.webview.getSettings().setUserAgentString(
					"Mozilla/5.0 (Linux; U; Android 2.2; en-ca; SGH-T959D" +
					" Build/FROYO) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
			instance.client = new MyWebViewClient();
			instance.webview.setWebViewClient(instance.client);
			instance.webview.loadUrl(URL);//加载url
			instance.title.setText(titleStr);//设置标志
			instance.show();//显示
		}
		}
	}
	
	@Override
	public void addListeners() {
		// Close popup
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasFocus()) {
					hide();//关闭页面
				}
			}
		});
	}

	@Override
	public void getElements() {
		View view = getView();
		webview = (android.webkit.WebView) GameActivity.instance.findViewByName(view, "webview_content");
		loading = (ProgressBar) GameActivity.instance.findViewByName(view, "webview_loading");
		title = (TextView) GameActivity.instance.findViewByName(view, "webview_title");
		close = (ImageView) GameActivity.instance.findViewByName(view, "close");
	}
	
	/**
	 * Releases the client and the instance, so the next open() sets up a new window.
	 */
	@Override
	public void hide() {
		super.hide();
		if (instance != null) {
			instance.client = null;
		}
		instance = null;
	}
	/**
	 * Keeps the page hidden while loadingFinished is false or a redirect is pending, and shows the
	 * progress bar in the meantime.
	 */
	static class MyWebViewClient extends WebViewClient {
		private boolean loadingFinished = true;
		private boolean redirect = false;
		
		@Override
		public void onPageFinished(android.webkit.WebView view, String url) {//完成页面
			if (instance != null) {
				// Trace: a link tapped while a page is still loading sets redirect, so the next
				// finish is skipped and only clears redirect. The finish that comes after it shows
				// the page.
				if (!redirect) loadingFinished = true;
				if (loadingFinished && !redirect) {
					instance.webview.setVisibility(View.VISIBLE);//隐藏进度条
					instance.loading.setVisibility(View.GONE);
				} else redirect = false;
			}
		}
		
		@Override
		public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {//开始
			if (instance != null) {
				loadingFinished = false;
				instance.webview.setVisibility(View.GONE);//隐藏页面
				instance.loading.setVisibility(View.VISIBLE);//显示进度条
			}
		}

		@Override
		public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {//错误
			// Stops the load instead of going on when the certificate check fails.
			handler.cancel();
		}

		/**
		 * Returning true stops the WebView from handling the URL itself, and the URL is loaded in
		 * this same view instead, so tapped links stay inside the window.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {//重载
			if (instance != null) {
				if (!loadingFinished) redirect = true;
				loadingFinished = false;
				instance.webview.loadUrl(url);//加载
			}
			return true;
		}		
	}
}
