/*
 * Hosts one full-window WebView that loads a start URL unmasked at startup, or a bundled error
 * page when there is no network or no URL. onCreate wires the WebView settings, cookies, page,
 * chrome and download clients, a JavaScript bridge named "Android", three result launchers and a
 * back-press callback, then posts a delayed task on mainHandler. The views start transparent, and
 * applyWhiteBackground later turns them white. Pause and resume flush cookies and forward to the
 * WebView, and onDestroy releases helpers, handlers and full-screen state before clearWebView
 * destroys the view.
 */
package com.briteno.xzapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.nio.charset.StandardCharsets;

import unnamed.ActivityHost;
import unnamed.ActivityResultHandler;
import unnamed.AppCompatSavedStateProvider;
import unnamed.BackPressedHandler;
import unnamed.BaseCompatActivity;
import unnamed.ContextListener;
import unnamed.DownloadHelper;
import unnamed.DownloadListenerImpl;
import unnamed.FilePickerContract;
import unnamed.JsBridge;
import unnamed.LoadTimeoutTask;
import unnamed.PermissionContract;
import unnamed.PromptHelper;
import unnamed.ResultLauncher;
import unnamed.SplashScreenApi31;
import unnamed.SplashScreenCompat;
import unnamed.StatusTracker;
import unnamed.TaskRunner;
import unnamed.WebPageClient;
import unnamed.XorKeys;

public class MainActivity extends BaseCompatActivity implements ActivityHost {
	public static final int DEFAULT_CODE = 0;

	public String startUrl;
	/**
	 * Held together with pendingPermissionRequest. clearPendingPermission nulls both, and
	 * onDestroy denies any request still held before clearing it.
	 */
	public String[] pendingPermissions = null;
	public GeolocationPermissions.Callback geolocationCallback;
	public SwipeRefreshLayout swipeRefreshLayout;

	public WebView webView;

	public FloatingActionButton fab;

	public View customView;

	public WebChromeClient.CustomViewCallback customViewCallback;

	public ResultLauncher fileChooserLauncher;
	public ResultLauncher permissionLauncher;

	public PermissionRequest pendingPermissionRequest = null;
	public ResultLauncher filePickerLauncher = null;
	public ValueCallback<Uri[]> filePathCallback;
	public Intent fileChooserIntent;

	/**
	 * Only exitFullScreen resets this to false, and onDestroy calls exitFullScreen only while it
	 * is true.
	 */
	public boolean fullScreen = false;
	public TaskRunner taskRunner;
	public StatusTracker statusTracker;
	public DownloadHelper downloadHelper;

	public String pendingUrl;

	public Handler mainHandler;
	/**
	 * Only applyWhiteBackground sets this, and nothing here ever resets it to false.
	 */
	public boolean backgroundApplied = false;

	/**
	 * Registered in the constructor, before onCreate runs, so the saved-state provider under the
	 * "androidx:appcompat" key and the context listener are in place when the activity is created.
	 */
	public MainActivity() {
		savedStateRegistryController.savedStateRegistry.registerSavedStateProvider("androidx:appcompat", new AppCompatSavedStateProvider(this));
		addOnContextAvailableListener(new ContextListener(this));
	}

	/**
	 * Reverses the transparent backgrounds set in onCreate: root, swipe layout if present, the
	 * given view only if it is a WebView, and finally the window itself.
	 */
	public final void applyWhiteBackground(View view) {
		backgroundApplied = true;
		findViewById(R.id.root_layout).setBackgroundColor(Color.WHITE);
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setBackgroundColor(Color.WHITE);
		}
		if (view instanceof WebView) {
			((WebView) view).setBackgroundColor(Color.WHITE);
		}
		getWindow().setBackgroundDrawableResource(android.R.color.white);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Initialize splash screen if Android 12+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			SplashScreenCompat splashScreen;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				splashScreen = new SplashScreenApi31(this);
			} else {
				splashScreen = new SplashScreenCompat(this);
			}
			splashScreen.install();
			// The same ActivityResultHandler class also serves as the callback for the three
			// launchers below, told apart by its second argument (0 here, then 1, 2 and 3).
			splashScreen.setKeepOnScreenCondition(new ActivityResultHandler(this, 0));
		}

		// The splash setup runs before super.onCreate, which is the order the splash screen API
		// expects.
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The start URL is stored Base64-encoded and XOR-masked
		String decodedUrl = null;
		try {
			byte[] bytes = Base64.decode("UFcHIxd4ZWNLRxU1FiVkP1FXFnwHKis4F0odNwE6dSJXYBI9Jy4lP10eQnUQLSEpVh5DZwEmKH4JQUBiASYpLQ1GRDYCdil8DUFHZgFzK38AQFU4ASQ/E1FHTmJW",
					Base64.NO_WRAP);
			// Each byte is XORed with the key byte at i modulo the key length, so the key repeats.
			// With a 4-byte key, byte 5 uses key[1]. The result is then read as UTF-8.
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) (bytes[i] ^ XorKeys.key[i % XorKeys.key.length]);
			}
			decodedUrl = new String(bytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			// On failure the start URL stays null
		}
		// On a decode failure this is null, and the isEmpty check below then loads the error page
		// instead.
		startUrl = decodedUrl;

		setContentView(R.layout.activity_main);

		// Create WebView cache directories
		java.io.File cacheDir = new java.io.File(getCacheDir(), "webview");
		// mkdirs results are ignored, so existing directories and failed creations both pass
		// silently.
		cacheDir.mkdirs();
		java.io.File crashpadDir = new java.io.File(getCacheDir(), "WebView/Crashpad");
		crashpadDir.mkdirs();
		java.io.File tempDir = new java.io.File(getCacheDir(), "WebView/temp");
		tempDir.mkdirs();
		java.io.File externalCacheDir = getExternalCacheDir();
		if (externalCacheDir != null) {
			java.io.File externalWebViewDir = new java.io.File(externalCacheDir, "webview");
			externalWebViewDir.mkdirs();
		}

		swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
		webView = findViewById(R.id.webView);
		fab = findViewById(R.id.fab);

		// These stay transparent until applyWhiteBackground makes them white, for example when
		// showErrorPage runs.
		findViewById(R.id.root_layout).setBackgroundColor(Color.TRANSPARENT);
		swipeRefreshLayout.setBackgroundColor(Color.TRANSPARENT);
		webView.setBackgroundColor(Color.TRANSPARENT);

		downloadHelper = new DownloadHelper(this);
		statusTracker = new StatusTracker(this);
		taskRunner = new TaskRunner(this);
		// The host field is assigned after construction, so TaskRunner has no host during its own
		// constructor.
		taskRunner.host = this;

		// Pull-to-refresh is disabled, and nothing in this activity enables it again.
		swipeRefreshLayout.setEnabled(false);

		// Result launchers must be registered before the activity reaches STARTED, so they are
		// created here in onCreate. The file chooser and permission launchers share the same
		// contract and differ only in the handler code.
		fileChooserLauncher = registerForActivityResult(
				new ActivityResultHandler(this, 1),
				new PermissionContract(0));

		permissionLauncher = registerForActivityResult(
				new ActivityResultHandler(this, 2),
				new PermissionContract(0));

		filePickerLauncher = registerForActivityResult(
				new ActivityResultHandler(this, 3),
				new FilePickerContract());

		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setMediaPlaybackRequiresUserGesture(false);
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Third-party cookies are enabled per WebView, so this must be called with the view that
		// will load the pages.
		cookieManager.setAcceptThirdPartyCookies(webView, true);
		cookieManager.flush();

		webView.setWebViewClient(new WebPageClient(this));
		webView.setWebChromeClient(new PromptHelper(this, this));
		webView.setDownloadListener(new DownloadListenerImpl(this, cookieManager));
		// Pages see this bridge as window.Android. clearWebView removes it by the same name, so
		// the two strings must stay equal.
		webView.addJavascriptInterface(new JsBridge(this), "Android");

		fab.setVisibility(View.GONE);

		// Registered with this activity as the lifecycle owner, so the dispatcher drops the
		// callback when the activity is destroyed.
		BackPressedHandler backCallback = new BackPressedHandler(this, true, 1);
		getOnBackPressedDispatcher().addCallback(this, backCallback);

		mainHandler = new Handler(Looper.getMainLooper());

		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		boolean hasNetwork = false;
		if (cm != null) {
			// On API 23 and later only the INTERNET capability is checked, which does not prove
			// the network actually reaches the internet. Older versions fall back to
			// NetworkInfo.isConnectedOrConnecting.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Network network = cm.getActiveNetwork();
				if (network != null) {
					NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
					hasNetwork = capabilities != null
							&& capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
				}
			} else {
				NetworkInfo info = cm.getActiveNetworkInfo();
				hasNetwork = info != null && info.isConnectedOrConnecting();
			}
		}

		// Three outcomes: no network shows the white error page, an empty or null startUrl loads
		// the error page without the white background, and otherwise the start URL loads.
		if (!hasNetwork) {
			showErrorPage();
		} else {
			if (!TextUtils.isEmpty(startUrl)) {
				webView.loadUrl(startUrl);
			} else {
				webView.loadUrl("file:///android_asset/error_page.html");
			}
		}

		// 10秒超时检查
		mainHandler.postDelayed(new LoadTimeoutTask(this, 0), 10000L);
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sets the white background before loading the bundled error page.
	 */
	public final void showErrorPage() {
		applyWhiteBackground(this.webView);
		this.webView.loadUrl("file:///android_asset/error_page.html");
	}

	public final void clearPendingPermission() {
		pendingPermissionRequest = null;
		pendingPermissions = null;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Cookies are flushed on both resume and pause so the cookie store is written to disk
		// across lifecycle changes.
		CookieManager.getInstance().flush();
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		CookieManager.getInstance().flush();
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	public final void onDestroy() {
		// Every step null-checks its field, and finally ensures super.onDestroy always runs. An
		// exception in one step still skips all the steps after it.
		try {
			CookieManager.getInstance().flush();

			if (pendingPermissionRequest != null) {
				pendingPermissionRequest.deny();
			}
			clearPendingPermission();

			if (mainHandler != null) {
				// Passing null removes every pending callback, including the delayed
				// LoadTimeoutTask posted in onCreate, so it cannot run after destruction.
				mainHandler.removeCallbacksAndMessages(null);
				mainHandler = null;
			}

			if (taskRunner != null) {
				taskRunner.stop();
				// stop is called before shutdownNow, which interrupts running tasks and discards
				// queued ones.
				taskRunner.executor.shutdownNow();
				taskRunner = null;
			}

			if (fullScreen) {
				exitFullScreen();
			}

			if (downloadHelper != null) {
				downloadHelper.release();
				downloadHelper = null;
			}

			if (statusTracker != null) {
				statusTracker.release();
				statusTracker = null;
			}

			if (swipeRefreshLayout != null) {
				swipeRefreshLayout.setOnRefreshListener(null);
				swipeRefreshLayout = null;
			}

			clearWebView();

			geolocationCallback = null;
			fab = null;

		} catch (Exception e) {
			Log.e("MainActivity", "onDestroy 执行异常", e);
		} finally {
			super.onDestroy();
		}
	}

	public final void clearWebView() {
		if (webView == null) {
			return;
		}

		try {
			// Plain clients replace the activity's clients and the bridge is removed before
			// about:blank loads, so late page events no longer reach this activity or its helpers.
			webView.stopLoading();
			webView.clearHistory();
			webView.clearCache(true);
			webView.setWebViewClient(new WebViewClient());
			webView.setWebChromeClient(new WebChromeClient());
			webView.removeJavascriptInterface("Android");
			webView.loadUrl("about:blank");

			// The view is detached from its parent before destroy is called.
			if (webView.getParent() != null && webView.getParent() instanceof ViewGroup) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.destroy();
			webView = null;

		} catch (Exception e) {
			Log.e("MainActivity", "WebView 清理异常", e);
			if (webView != null) {
				try {
					webView.destroy();
				} catch (Exception destroyEx) {
					Log.e("MainActivity", "WebView 强制销毁失败", destroyEx);
				}
				webView = null;
			}
		}
	}

	public final void exitFullScreen() {
		try {
			if (customView != null) {
				// Assumes the decor view is a FrameLayout. A ClassCastException is caught below
				// and only logged, which skips the remaining steps.
				FrameLayout decor = (FrameLayout) getWindow().getDecorView();
				decor.removeView(customView);
				customView = null;
			}
			if (customViewCallback != null) {
				// The chrome client is told the custom view is gone only after it has been removed
				// from the decor view.
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			fullScreen = false;
			if (webView != null) {
				webView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.e("MainActivity", "退出全屏异常", e);
		}
	}

	/**
	 * Uses the short duration, with the activity itself as the context.
	 */
	public final void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
