/*
 * Base activity for the quiz screens. It runs the coin store dialog, in-app purchases, Kiip
 * rewards, GameCircle callbacks, GCM push registration and display, the coin counter and the "new
 * hint/new star" banners. Purchases go through Google Play billing (IabHelper) or Amazon's
 * PurchasingManager, chosen on each call by QuizEngineApplication.getInstance().esAmazon().
 * onCreate starts loading store products, and the inventory callback sets
 * QuizEngineApplication.productostiendacargados; if a store dialog was opened while loading, that
 * callback fills it. A Google Play purchase is consumed before callbackCompraExitosa credits coins
 * through ProfileHelper and refreshes the coins_view. Subclass layouts must contain coins_view,
 * because onResume reads it.
 */
package com.mivano.quizengine;

import amazon.MyPurchasingObserver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.mivano.gamecirclehelpers.GameCircleHelper;
import com.mivano.multiplayer.webservices.WebServicesCalls;
import com.mivano.push.BroadcastPush;
import com.mivano.push.CommonUtilities;
import com.mivano.push.DeviceDataObject;
import com.mivano.push.PushHelper;
import com.mivano.push.PushItem;
import com.mivano.push.WakeLocker;
import com.mivano.quizengine.billing.CatalogEntry;
import com.mivano.quizengine.billing.StoreHelper;
import com.mivano.quizengine.hud.ProgressHUD;
import com.mivano.quizengine.progress.ProfileHelper;
import com.mivano.quizengine.progress.PurchaseHelper;
import com.mivano.quizengine.util.IabHelper;
import com.mivano.quizengine.util.IabResult;
import com.mivano.quizengine.util.Inventory;
import com.mivano.quizengine.util.Purchase;
import com.mivano.quizengine.utils.NetChecker;
import com.mivano.quizengine.utils.SoundEffects;
import com.mivano.quizengine.widget.CustomFontTextView;
import com.mivano.quizengine.widget.QuizEngineButton;
import com.mivano.quizengine.widget.QuizEngineCoinsView;
import com.mivano.quizengine.widget.QuizEngineStoreItem;
import com.mivano.quizengine.widget.QuizEngineStoreItemPremium;
import com.mivano.quizengine.widget.QuizEngineStoreSpamFBItem;
import com.mivano.quizengine.widget.QuizEngineStoreSpamTWItem;
import com.google.android.gcm.GCMRegistrar;
import com.sromku.simple.fb.SimpleFacebook;
import com.cyretor.sdk.zombieLib.ZombieLib;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.KiipFragmentCompat;
import me.kiip.sdk.Poptart;

public class QuizEngineActivity extends FragmentActivity {
	/**
	 * These four animations are rebuilt by initQuizEngineActivityAnimations on every onResume.
	 * Each "in" animation chains into its matching "out" animation.
	 */
	public Animation from_up_in_newhint;
	public Animation from_up_in_newstar;
	public Animation from_down_out_newhint;
	public Animation from_down_out_newstar;

	/**
	 * These labels are looked up on each resume. The animation listeners switch them between
	 * VISIBLE and GONE.
	 */
	public CustomFontTextView new_hint_available;
	public CustomFontTextView new_star_available;

	/**
	 * Holds the store dialog that is currently open, or null. Handlers that dismiss it also set it
	 * to null, so ShowStoreDialog builds a fresh one next time and the inventory callbacks do not
	 * fill a dismissed dialog.
	 */
	private Dialog store;
	public static final String FLURRY_PROJECT_API_KEY = "YOUR_FLURRY_API_KEY";

	// Nombre del log
	private static final String TAG = "QuizEngineActivity";
	/**
	 * The fragment is looked up by this tag after recreation, so only one Kiip fragment is ever
	 * attached per activity instance.
	 */
	private static final String KIIP_TAG = "kiip_fragment_tag";

	// Compra con api de billing de google play
	IabHelper mHelper;
	/**
	 * Holds the SKU of the last store item chosen. Click handlers set it before calling
	 * comprarItem, and the restore button passes whatever value it holds at that moment.
	 */
	private String mSku = "quitar_publicidad";
	static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

	// MENSAJE DE LOG PARA EL AMAZON
	static final String AMAZON_TAG = "AMAZON";

	private KiipFragmentCompat mKiipFragment;

	/**
	 * pushChecks reads this flag. When it is false, the registration id is never sent with
	 * saveDeviceDataTask.
	 */
	public static boolean SAVE_DEVICE_DATA = true; // Set to false to not save
													// any device data to our
													// servers
	public static final int SPECIAL_HITS_FOR_HINT_NEEDED = 2;// Constante para
																// el número de
																// hits para
																// conseguir
																// pista
	public static final int NORMAL_HITS_FOR_HINT_NEEDED = 3; // hits
																// necesarios
																// para obtener
																// una pista
	public static final int NORMAL_STARS_TO_RESOLVE = 25; // estrellas
															// necesarias para
															// resolver una
															// fase
	static boolean lanzartiendaalcargar = false;
	/**
	 * Holds the most recent device-data task. pushChecks replaces it each time it sends the
	 * registration id.
	 */
	WebServicesCalls.saveDeviceDataTask mSavePushTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager has already restored the Kiip fragment, so it is
		// fetched by tag. Adding it again would attach a second copy.
		if (savedInstanceState != null) {
			mKiipFragment = (KiipFragmentCompat) getSupportFragmentManager()
					.findFragmentByTag(KIIP_TAG);
		} else {
			mKiipFragment = new KiipFragmentCompat();
			getSupportFragmentManager().beginTransaction()
					.add(mKiipFragment, KIIP_TAG).commit();
		}
		// Kiip content rewards arrive here. The granted quantity is credited as purchased coins
		// and shown with the coin toast.
		Kiip.OnContentListener onContentListener = new Kiip.OnContentListener() {
			@Override
			public void onContent(final Kiip kiip, final String momentId,
					final int quantity, final String transactionId,
					final String signature) {
				sumarMonedasKipp(quantity);
			}
		};
		Kiip.getInstance().setOnContentListener(onContentListener);
		// Products are requested at creation so prices can be ready before the user opens the
		// store. Each billing path skips the request if the products are already loaded.
		cargarProductosTienda();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A store dialog left open when the activity paused is dismissed and forgotten, so a later
		// ShowStoreDialog starts clean.
		if (store != null) {
			store.dismiss();
			store = null;
		}
		// The banner views and animations are looked up and rebuilt here, so they always match the
		// current layout.
		initQuizEngineActivityAnimations();
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		loadCoins();

		// On Amazon builds this requests the user id and initializes GameCircle with the callback
		// below. onPause releases the client only once onServiceReady has set agsClient.
		if (QuizEngineApplication.getInstance().esAmazon()) {
			PurchasingManager.initiateGetUserIdRequest();
			AmazonGamesClient.initialize(this, callback, myGameFeatures);
		}

		QuizEngineApplication.activityResumed();
		BackgroundSound.onResume(this, getApplicationContext());
		IntentFilter intentFilter = new IntentFilter(
				"com.mivano.NOTIFY_PUSH");
		// The receiver listens for the "com.mivano.NOTIFY_PUSH" action with priority 2 in ordered
		// broadcasts. It is registered on every resume and unregistered in onPause, so the calls
		// stay paired.
		intentFilter.setPriority(2);

		registerReceiver(
				BroadcastPush.BroadcastPushOpenAppReceiver,
				intentFilter);
		// Outside Amazon builds, pushChecks(true) sends the registration id to the server on every
		// resume, then any stored pending pushes are shown.
		if (!QuizEngineApplication.getInstance().esAmazon()) {
			pushChecks(true);
			showPushMessages();
		}

	}

	/**
	 * Persists the Kiip quantity first, so the coin view reads the new total. The animated refresh
	 * then shows the difference, for example "+ 50" for a quantity of 50.
	 */
	private void sumarMonedasKipp(int quantity) {
		ProfileHelper.addCoinsPurchasedToSharedPreferences(quantity);
		loadCoinsWithAnimation();
	}

	/**
	 * Picks the billing backend. On Amazon the observer is registered before the item data
	 * request, so the asynchronous responses have a receiver.
	 */
	public void cargarProductosTienda() {
		if (!QuizEngineApplication.getInstance().esAmazon())
			cargarProductosTiendaGooglePlay();
		else {
			// Inicializa el observer de Amazon

			PurchasingManager.registerObserver(new MyPurchasingObserver(this));
			cargarProductosTiendaAmazon();
		}
	}

	public void cargarProductosTiendaAmazon() {
		// Runs only while products are not yet loaded. It requests item data for the eight coin
		// packs and the remove-ads SKU, and the answer arrives asynchronously through the
		// registered purchasing observer.
		if (!QuizEngineApplication.productostiendacargados) {
			Set<String> skus = new HashSet<String>();
			skus.add(CatalogEntry.getInstance(QuizEngineActivity.this).COINS_300_PRODUCT);
			skus.add(CatalogEntry.getInstance(QuizEngineActivity.this).COINS_600_PRODUCT);
			skus.add(CatalogEntry.getInstance(QuizEngineActivity.this).COINS_1000_PRODUCT);
			skus.add(CatalogEntry.getInstance(QuizEngineActivity.this).COINS_1800_PRODUCT);
			skus.add(CatalogEntry.getInstance(QuizEngineActivity.this).COINS_3600_PRODUCT);
			skus.add(CatalogEntry.getInstance(QuizEngineActivity.this).COINS_9000_PRODUCT);
			skus.add(CatalogEntry.getInstance(QuizEngineActivity.this).COINS_18000_PRODUCT);
			skus.add(CatalogEntry.getInstance(QuizEngineActivity.this).COINS_36000_PRODUCT);
			skus.add(CatalogEntry.getInstance(QuizEngineActivity.this).REMOVE_ADDS_PRODUCT);
			PurchasingManager.initiateItemDataRequest(skus);
		}
	}

	/**
	 * Creates a new IabHelper with the public key from resources and starts its asynchronous
	 * setup. Inventory is queried only from inside the setup callback, because the helper cannot
	 * be used before setup finishes.
	 */
	public void cargarProductosTiendaGooglePlay() {
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(this, getString(R.string.GOOGLE_PLAY_KEY));
		mHelper.enableDebugLogging(true);
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d("BILLING_TAG", "Setup finished.");
				// If setup fails, the error is only logged, so productostiendacargados stays false
				// and an open store keeps its loading state.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Log.d("BILLING_TAG", "Setup successful. Querying inventory.");
				// Queries the full catalog with item details, but only while products are not
				// loaded. The result goes to mGotInventoryListener.
				if (!QuizEngineApplication.productostiendacargados) {
					String[] skus = CatalogEntry.getInstance(getApplicationContext()).getCatalog();

					// Exceptions thrown synchronously by queryInventoryAsync are logged and not
					// rethrown, so the activity keeps running without store data.
					try {
						mHelper.queryInventoryAsync(true, Arrays.asList(skus),
								mGotInventoryListener);
					} catch (Exception e) {
						Log.e("Error",
								"Excepccion en mHelper.queryInventoryAsync"
										+ e.getMessage());
					}
				}
			}
		});
	}
	
	/**
	 * On Google Play this builds a random developer payload from 130 secure random bits written in
	 * base 32, at most 26 characters. The purchase flow uses request code 500, and its result
	 * returns through onActivityResult to mHelper.handleActivityResult. On Amazon only a purchase
	 * request is sent, and its outcome arrives through the purchasing observer.
	 */
	public void comprarItem(String idCompra) {

		if (!QuizEngineApplication.getInstance().esAmazon()) {
			SecureRandom random = new SecureRandom();
			String randompayload = new BigInteger(130, random).toString(32);

			mHelper.launchPurchaseFlow(this, idCompra, 500,
					mPurchaseFinishedListener, randompayload);
		} else {
			PurchasingManager.initiatePurchaseRequest(idCompra);
		}
	}

	/**
	 * Holds the last successful Google Play inventory, which ShowStoreDialog passes when products
	 * are already loaded. No Amazon path in this class sets it.
	 */
	protected Inventory inventory;

	// Listener that's called when we finish querying the items and
	// subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// The mHelper null check stops work after onDestroy has disposed the helper. On success
		// the inventory is cached, CatalogEntry parses it into the loaded flag, a store that is
		// waiting is filled, and every owned SKU is consumed.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d("BILLING_TAG", "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}
			// Hands the fresh inventory to ZombieLib before any local state is updated.
			ZombieLib.sharedLabInstance().recoverInventory(inventory);
			// Update the UI
			QuizEngineActivity.this.inventory = inventory;
			Log.d("BILLING_TAG", "Query inventory was successful.");
			// Aqui se hace el refresh de los objetos
			QuizEngineApplication.productostiendacargados = CatalogEntry.getInstance(QuizEngineActivity.this
					.getApplicationContext()).parseInventory(inventory);
			// This applies only when ShowStoreDialog opened the store before the products were
			// ready. If parsing failed, the spinner is hidden but the item panel stays hidden.
			if (lanzartiendaalcargar && store != null) {

				if (QuizEngineApplication.productostiendacargados) {
					cargarItemsStoreWithData(store, inventory);
					store.findViewById(R.id.store_loading).setVisibility(
							View.GONE);
					store.findViewById(R.id.store_items_to_load).setVisibility(
							View.VISIBLE);
				} else {
					store.findViewById(R.id.store_loading).setVisibility(
							View.GONE);
				}

			}
			// Consume every owned item
			List<String> listaSKUS = inventory.getAllOwnedSkus();
			String SKU;
			// Each owned SKU gets a consumeAsync call with a null listener, so
			// callbackCompraExitosa does not run for these consumptions.
			for (int i = 0; i < listaSKUS.size(); i++) {
				SKU = listaSKUS.get(i);
				inventory.getPurchase(SKU);
				mHelper.consumeAsync(inventory.getPurchase(SKU), null);
			}
		}
	};

	/**
	 * On failure this shows a toast and returns. On success nothing is credited yet: the purchase
	 * is consumed first, and coins are granted only in mConsumeFinishedListener.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				Log.d(TAG, "Error purchasing: " + result);
				Toast.makeText(QuizEngineActivity.this,
						getString(R.string.error_wrongserverresponse),
						Toast.LENGTH_SHORT).show();
				return;
			}

			Log.i("onIabPurchaseFinished", "SUCCESS onIabPurchaseFinished");

			// Se consume el item para poder volver a comprarlo
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);

		}
	};
	// Callback for when a consumption is finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Every consumption result is passed to ZombieLib, whether or not it succeeded. Only a
		// successful consumption credits the SKU, through callbackCompraExitosa.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			ZombieLib.sharedLabInstance().addPurchase(purchase);
			// Dar al usuario los puntos o quitar publicidad
			if (result.isSuccess()) {
				callbackCompraExitosa(purchase.getSku());

			} else {
				Log.d(TAG, "Error consuming: " + result);
				Toast.makeText(QuizEngineActivity.this,
						getString(R.string.error_wrongserverresponse),
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * Billing problems are only logged, under BILLING_TAG. Nothing is shown to the user.
	 */
	void complain(String message) {
		Log.e("BILLING_TAG", message);
	}

	// Callback de Amazon cuando se han cargado los productos
	public void callbackProductosCargadosAmazon(Inventory inventory) {
		// While the inventory holds fewer Amazon items than the catalog, the numbers are only
		// logged and the loaded flag is left unchanged. For example, with a catalog of 9 and 7
		// items returned it logs ":9,7" and returns.
		if (CatalogEntry.getInstance(QuizEngineActivity.this).CATALOG.length > inventory
				.getSizeOfAmazonPurchases()) {
			Log.i("callbackProductosCargadosAmazon",
					"callbackProductosCargadosAmazon:"
							+ CatalogEntry.getInstance(QuizEngineActivity.this).CATALOG.length + ","
							+ inventory.getSizeOfAmazonPurchases());
		} else {
			QuizEngineApplication.productostiendacargados = CatalogEntry.getInstance(getApplicationContext())
					.parseInventory(inventory);
			if (lanzartiendaalcargar && store != null) {

				if (QuizEngineApplication.productostiendacargados) {
					// A null inventory is passed because the Amazon item data is read through
					// CatalogEntry.info_store when the items are bound.
					cargarItemsStoreWithData(store, null);
					store.findViewById(R.id.store_loading)
							.setVisibility(View.GONE);
					store.findViewById(R.id.store_items_to_load)
							.setVisibility(View.VISIBLE);
				} else {
					store.findViewById(R.id.store_loading).setVisibility(
							View.GONE);
				}

			}

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// agsClient is set only in onServiceReady, so release runs only after GameCircle has
		// connected at least once.
		if (agsClient != null)
			AmazonGamesClient.release();
		QuizEngineApplication.activityPaused();

		// Unregistering a receiver that is not registered throws. The exception is logged, so
		// onPause still completes.
		try {
			unregisterReceiver(BroadcastPush.BroadcastPushOpenAppReceiver);
		} catch (Exception e) {
			Log.e("QuizEngineActivity", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Sets the drawable's alpha to 0x52 in place and returns the same instance. Views sharing that
	 * drawable state change with it.
	 */
	public static Drawable convertToGrayscale(Drawable drawable) {

		drawable.setAlpha(0x52);
		return drawable;
	}

	/**
	 * Hides ads_container. Any exception, such as a layout without that view, is swallowed, so
	 * this call never throws.
	 */
	public void RemoveBanner() {
		try {
			RelativeLayout rl_ads = (RelativeLayout) findViewById(R.id.ads_container);
			rl_ads.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows a confirmation dialog before opening the store. Cancel only closes it. Accept calls
	 * ShowStoreDialog and then dismisses this dialog.
	 */
	public void ShowStoreWithConfirmDialog() {

		final Dialog dialog = new Dialog(this, R.style.BlackDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.level_activity_not_enough_coins_layout);

		QuizEngineButton cancelErrorButton = (QuizEngineButton) dialog
				.findViewById(R.id.resolve_cancel_button);
		cancelErrorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				store = null;
			}
		});

		QuizEngineButton deleteButton = (QuizEngineButton) dialog
				.findViewById(R.id.resolve_accept_button);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowStoreDialog();
				dialog.dismiss();
				store = null;
			}
		});

		dialog.show();
	}

	public void ShowStoreDialog() {

		// A store closed by a reward (the Facebook share) opens again.
		if (store == null || !store.isShowing()) {
			// The new dialog is stored in the store field before it is shown, so an inventory
			// callback that arrives while it is open can find it and fill it.
			final Dialog storeDialog = new Dialog(this, R.style.Dialog);
			store = storeDialog;
			storeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			storeDialog.setContentView(R.layout.store_dialog);
			QuizEngineCoinsView coinsview = (QuizEngineCoinsView) storeDialog
					.findViewById(R.id.coins_view);
			// The coin view inside the store shows the current total and is disabled.
			coinsview.updateCoins();
			coinsview.setEnabled(false);

			// Cargarmos items aun sin los datos
			cargarItemsStoreOffline(store);
			ImageView cancelErrorButton = (ImageView) storeDialog
					.findViewById(R.id.store_close);
			cancelErrorButton.setSoundEffectsEnabled(false);
			cancelErrorButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundEffects.getInstance().playSound(1,
							QuizEngineActivity.this);
					storeDialog.dismiss();
					store = null;
				}
			});
			// Si es Amazon se esconde la opción de Restaurar compra
			if (QuizEngineApplication.getInstance().esAmazon()) {
				LinearLayout store_panel = (LinearLayout) storeDialog
						.findViewById(R.id.panel_restore);
				store_panel.setVisibility(View.GONE);
			}
			/*
			 * Si no están cargados se muestra una ventana para cargarlos
			 * (Amazon) Si está cargado pasa a mostrar el otro
			 */
			if (!QuizEngineApplication.productostiendacargados) {
				
				// Offline, the need-internet notice replaces the spinner. The load flag is still
				// set, so a later inventory result fills this dialog.
				if(!NetChecker.isOnline()){
					store.findViewById(R.id.store_need_internet).setVisibility(View.VISIBLE);
					store.findViewById(R.id.store_loading).setVisibility(View.GONE);
				} else{
					store.findViewById(R.id.store_loading).setVisibility(View.VISIBLE);
				}
				// Tells the inventory callbacks that an open store is waiting for product data.
				lanzartiendaalcargar = true;
				store.findViewById(R.id.store_items_to_load).setVisibility(
						View.GONE);
				storeDialog.show();

			} else {
				// Products are already parsed, so the paid items are bound at once using the
				// cached inventory.
				cargarItemsStoreWithData(storeDialog, inventory);
				storeDialog.show();
			}
		}
	}

	/**
	 * Binds the store items that need no product data: the Facebook share and like, the Twitter
	 * share and follow, and two cross-promotion games. A null dialog is ignored.
	 */
	public void cargarItemsStoreOffline(final Dialog storeDialog) {
		if (storeDialog != null) {
			final QuizEngineStoreSpamFBItem store_sharefb = ((QuizEngineStoreSpamFBItem) storeDialog
					.findViewById(R.id.store_sharefb));
			store_sharefb.setPrize(getString(R.string.store_share));
			store_sharefb.setCoins("100");
			store_sharefb.setSPecialItem();
			store_sharefb.init(this, storeDialog);
			// Each one-time reward reads its ProfileHelper flag, so an item already claimed is
			// drawn as consumed.
			if (ProfileHelper.getShareFBUsed())
				store_sharefb.setConsumed(true);
			final QuizEngineStoreItem store_likefb = ((QuizEngineStoreItem) storeDialog
					.findViewById(R.id.store_likefb));
			store_likefb.setPrize(getString(R.string.store_like));
			store_likefb.setCoins("50");
			store_likefb.setSPecialItem();
			if (ProfileHelper.getLikeFBUsed())
				store_likefb.setConsumed(true);
			store_likefb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundEffects.getInstance().playSound(1,
							QuizEngineActivity.this);
					StoreHelper.RedirigirAPaginaEnFacebook(
							QuizEngineActivity.this,
							getString(R.string.facebook_page_id));
					// The flag is checked before crediting, so the 50 coins are granted only on
					// the first tap. Later taps only open the page.
					if (!ProfileHelper.getLikeFBUsed()) {
						ProfileHelper.setLikeFBUsed();
						ProfileHelper.addCoinsPurchasedToSharedPreferences(50);
						QuizEngineActivity.this.loadCoinsWithAnimation();
					}
					storeDialog.dismiss();
					store = null;
				}
			});
			final QuizEngineStoreSpamTWItem store_sharetw = ((QuizEngineStoreSpamTWItem) storeDialog
					.findViewById(R.id.store_sharetw));
			store_sharetw.setPrize(getString(R.string.store_share));
			store_sharetw.setCoins("100");
			store_sharetw.setSPecialItem();
			store_sharetw.init(this, storeDialog,
					getString(R.string.sending_tweet),
					getString(R.string.twitter_manager_tweet_sent_title), 100);
			if (ProfileHelper.getShareTWUsed())
				store_sharetw.setConsumed(true);
			store_sharetw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundEffects.getInstance().playSound(1,
							QuizEngineActivity.this);
					// The store field is cleared before the tweet starts. The item already
					// received storeDialog through init.
					store = null;
					store_sharetw.spamTW();
				}
			});
			final QuizEngineStoreSpamTWItem store_followtw = ((QuizEngineStoreSpamTWItem) storeDialog
					.findViewById(R.id.store_followtw));
			store_followtw.setPrize(getString(R.string.store_follow));
			store_followtw.setCoins("50");
			store_followtw.setSPecialItem();
			store_followtw.init(this, storeDialog,
					getString(R.string.following_QuizEngine),
					getString(R.string.follow_success), 50);
			if (ProfileHelper.getFollowTWUsed())
				store_followtw.setConsumed(true);
			store_followtw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundEffects.getInstance().playSound(1,
							QuizEngineActivity.this);
					store = null;
					store_followtw
							.followQuizEngine(getString(R.string.twitter_profile));
				}
			});

			// The game items open the package named in resources. They dismiss the store first, so
			// it is not left open behind the target page.
			QuizEngineStoreItem store_download_game_1 = ((QuizEngineStoreItem) storeDialog
					.findViewById(R.id.store_download_flags));
			store_download_game_1.setGameItem(getString(R.string.game_1_name));
			store_download_game_1.setPrize(getString(R.string.store_free));
			store_download_game_1
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SoundEffects.getInstance().playSound(1,
									QuizEngineActivity.this);
							storeDialog.dismiss();
							store = null;
							StoreHelper.RedirigirAJuego(
									QuizEngineActivity.this,
									getString(R.string.game_1_package));
						}
					});
			ImageView icon_game_1 = (ImageView) storeDialog
					.findViewById(R.id.icon_game_1);
			icon_game_1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_game_1));

			QuizEngineStoreItem store_download_game_2 = ((QuizEngineStoreItem) storeDialog
					.findViewById(R.id.store_sportsquiz));
			store_download_game_2.setGameItem(getString(R.string.game_2_name));
			store_download_game_2.setPrize(getString(R.string.store_free));
			store_download_game_2
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SoundEffects.getInstance().playSound(1,
									QuizEngineActivity.this);
							storeDialog.dismiss();
							store = null;
							StoreHelper.RedirigirAJuego(
									QuizEngineActivity.this,
									getString(R.string.game_2_package));
						}
					});
			ImageView icon_game_2 = (ImageView) storeDialog
					.findViewById(R.id.icon_game_2);
			icon_game_2.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_game_2));

		}

	}

	/**
	 * Maps a purchased SKU to its reward with separate equality checks. For example,
	 * COINS_1800_PRODUCT adds 1800 coins and shows "+ 1800". The remove-ads SKU persists the
	 * purchase and hides the banner, and an unknown SKU changes nothing.
	 */
	public void callbackCompraExitosa(String SKU) {

		if (SKU.equals(CatalogEntry.getInstance(getApplicationContext()).COINS_300_PRODUCT)) {
			ProfileHelper.addCoinsPurchasedToSharedPreferences(300);
			loadCoinsWithAnimation();
		}
		if (SKU.equals(CatalogEntry.getInstance(getApplicationContext()).COINS_600_PRODUCT)) {
			ProfileHelper.addCoinsPurchasedToSharedPreferences(600);
			loadCoinsWithAnimation();
		}
		if (SKU.equals(CatalogEntry.getInstance(getApplicationContext()).COINS_1000_PRODUCT)) {
			ProfileHelper.addCoinsPurchasedToSharedPreferences(1000);
			loadCoinsWithAnimation();
		}
		if (SKU.equals(CatalogEntry.getInstance(getApplicationContext()).COINS_1800_PRODUCT)) {
			ProfileHelper.addCoinsPurchasedToSharedPreferences(1800);
			loadCoinsWithAnimation();
		}
		if (SKU.equals(CatalogEntry.getInstance(getApplicationContext()).COINS_3600_PRODUCT)) {
			ProfileHelper.addCoinsPurchasedToSharedPreferences(3600);
			loadCoinsWithAnimation();
		}
		if (SKU.equals(CatalogEntry.getInstance(getApplicationContext()).COINS_9000_PRODUCT)) {
			ProfileHelper.addCoinsPurchasedToSharedPreferences(9000);
			loadCoinsWithAnimation();
		}
		if (SKU.equals(CatalogEntry.getInstance(getApplicationContext()).COINS_18000_PRODUCT)) {
			ProfileHelper.addCoinsPurchasedToSharedPreferences(18000);
			loadCoinsWithAnimation();
		}
		if (SKU.equals(CatalogEntry.getInstance(getApplicationContext()).COINS_36000_PRODUCT)) {
			ProfileHelper.addCoinsPurchasedToSharedPreferences(36000);
			loadCoinsWithAnimation();
		}
		if (SKU.equals(CatalogEntry.getInstance(getApplicationContext()).REMOVE_ADDS_PRODUCT)) {

			PurchaseHelper.purchaseRemoveAds();
			RemoveBanner();

		}
	}

	

	/**
	 * Binds each paid item to its CatalogEntry.info_store entry. Every click plays the click
	 * sound, records mSku, dismisses the dialog, clears the store field and calls comprarItem. A
	 * null dialog is ignored.
	 */
	public void cargarItemsStoreWithData(final Dialog storeDialog,
			Inventory inventory) {


		if (storeDialog != null) {
			QuizEngineStoreItemPremium store_remove_ads = (QuizEngineStoreItemPremium) storeDialog
					.findViewById(R.id.store_remove_ads);
			store_remove_ads.setStoreItemPremium(CatalogEntry.info_store
					.get(CatalogEntry.getInstance(getApplicationContext()).REMOVE_ADDS_PRODUCT));
			// If remove-ads was already bought, the item is drawn as consumed and gets no click
			// listener. Otherwise Google Play builds go through comprarItem and Amazon builds call
			// PurchasingManager directly, which matches comprarItem's Amazon branch.
			if (PurchaseHelper.isPurchasedRemoveAds())
				store_remove_ads.setConsumed(true);
			else if(!QuizEngineApplication.getInstance().esAmazon())
				store_remove_ads
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SoundEffects.getInstance().playSound(1,
									QuizEngineActivity.this);
							mSku = CatalogEntry.getInstance(getApplicationContext()).REMOVE_ADDS_PRODUCT;
							storeDialog.dismiss();
							store = null;
							comprarItem(mSku);
						}
					});
			else
				store_remove_ads
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SoundEffects.getInstance().playSound(1,
									QuizEngineActivity.this);
							mSku = CatalogEntry.getInstance(getApplicationContext()).REMOVE_ADDS_PRODUCT;
							storeDialog.dismiss();
							store = null;
							PurchasingManager.initiatePurchaseRequest(mSku);
						}
					});

			// The eight coin packs below follow the same pattern and differ only in view id and
			// SKU.
			QuizEngineStoreItem store300 = ((QuizEngineStoreItem) storeDialog
					.findViewById(R.id.store_300_hints));
			store300.setStoreItem(CatalogEntry.info_store.get(CatalogEntry.getInstance(getApplicationContext()).COINS_300_PRODUCT));
			store300.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundEffects.getInstance().playSound(1,
							QuizEngineActivity.this);
					mSku = CatalogEntry.getInstance(getApplicationContext()).COINS_300_PRODUCT;
					storeDialog.dismiss();
					store = null;
					comprarItem(mSku);
				}
			});

			QuizEngineStoreItem store600 = ((QuizEngineStoreItem) storeDialog
					.findViewById(R.id.store_600_hints));
			store600.setStoreItem(CatalogEntry.info_store.get(CatalogEntry.getInstance(getApplicationContext()).COINS_600_PRODUCT));
			store600.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundEffects.getInstance().playSound(1,
							QuizEngineActivity.this);
					mSku = CatalogEntry.getInstance(getApplicationContext()).COINS_600_PRODUCT;
					storeDialog.dismiss();
					store = null;
					comprarItem(mSku);
				}
			});

			QuizEngineStoreItem store1000 = ((QuizEngineStoreItem) storeDialog
					.findViewById(R.id.store_1000_hints));
			store1000.setStoreItem(CatalogEntry.info_store.get(CatalogEntry.getInstance(getApplicationContext()).COINS_1000_PRODUCT));
			store1000.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundEffects.getInstance().playSound(1,
							QuizEngineActivity.this);
					mSku = CatalogEntry.getInstance(getApplicationContext()).COINS_1000_PRODUCT;
					storeDialog.dismiss();
					store = null;
					comprarItem(mSku);
				}
			});

			QuizEngineStoreItem store1800 = ((QuizEngineStoreItem) storeDialog
					.findViewById(R.id.store_1800_hints));
			store1800.setStoreItem(CatalogEntry.info_store.get(CatalogEntry.getInstance(getApplicationContext()).COINS_1800_PRODUCT));
			store1800.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundEffects.getInstance().playSound(1,
							QuizEngineActivity.this);
					mSku = CatalogEntry.getInstance(getApplicationContext()).COINS_1800_PRODUCT;
					storeDialog.dismiss();
					store = null;
					comprarItem(mSku);
				}
			});

			QuizEngineStoreItem strore3600 = ((QuizEngineStoreItem) storeDialog
					.findViewById(R.id.store_3600_hints));
			strore3600.setStoreItem(CatalogEntry.info_store.get(CatalogEntry.getInstance(getApplicationContext()).COINS_3600_PRODUCT));
			strore3600.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundEffects.getInstance().playSound(1,
							QuizEngineActivity.this);
					mSku = CatalogEntry.getInstance(getApplicationContext()).COINS_3600_PRODUCT;
					storeDialog.dismiss();
					store = null;
					comprarItem(mSku);
				}
			});
			
			QuizEngineStoreItem store9000 = ((QuizEngineStoreItem) storeDialog
					.findViewById(R.id.store_9000_hints));
			store9000.setStoreItem(CatalogEntry.info_store.get(CatalogEntry.getInstance(getApplicationContext()).COINS_9000_PRODUCT));
			store9000.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundEffects.getInstance().playSound(1,
							QuizEngineActivity.this);
					mSku = CatalogEntry.getInstance(getApplicationContext()).COINS_9000_PRODUCT;
					storeDialog.dismiss();
					store = null;
					comprarItem(mSku);
				}
			});
			
			QuizEngineStoreItem store18000 = ((QuizEngineStoreItem) storeDialog
					.findViewById(R.id.store_18000_hints));
			store18000.setStoreItem(CatalogEntry.info_store.get(CatalogEntry.getInstance(getApplicationContext()).COINS_18000_PRODUCT));
			store18000.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundEffects.getInstance().playSound(1,
							QuizEngineActivity.this);
					mSku = CatalogEntry.getInstance(getApplicationContext()).COINS_18000_PRODUCT;
					storeDialog.dismiss();
					store = null;
					comprarItem(mSku);
				}
			});
			
			QuizEngineStoreItem store36000 = ((QuizEngineStoreItem) storeDialog
					.findViewById(R.id.store_36000_hints));
			store36000.setStoreItem(CatalogEntry.info_store.get(CatalogEntry.getInstance(getApplicationContext()).COINS_36000_PRODUCT));
			store36000.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundEffects.getInstance().playSound(1,
							QuizEngineActivity.this);
					mSku = CatalogEntry.getInstance(getApplicationContext()).COINS_36000_PRODUCT;
					storeDialog.dismiss();
					store = null;
					comprarItem(mSku);
				}
			});
			store36000.getNameOfCoins();
			
			//Si es Amazon se esconde el panel de Restore
			if(QuizEngineApplication.getInstance().esAmazon()){
				// Amazon builds hide the restore panel here as well, so the dialog looks the same
				// on every path.
				LinearLayout panel_restore = (LinearLayout)  storeDialog
				.findViewById(R.id.panel_restore);
				panel_restore.setVisibility(View.GONE);
			}
			QuizEngineButton store_restore = ((QuizEngineButton) storeDialog
					.findViewById(R.id.store_restaurar_button));
			// The restore button passes the current mSku to comprarItem. That is its initial value
			// until an item click changes it.
			store_restore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					storeDialog.dismiss();
					store = null;
					comprarItem(mSku);
				}
			});

		}

	}

	/**
	 * Fills the remove-ads dialog from string resources. Accept sets mSku to the remove-ads SKU
	 * and starts the purchase, and cancel only closes the dialog.
	 */
	public void showRemoveAddsDialog() {

		final Dialog errorDialog = new Dialog(this, R.style.Dialog);
		errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		errorDialog.setContentView(R.layout.remove_ads_dialog);
		errorDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		QuizEngineButton cancelErrorButton = (QuizEngineButton) errorDialog
				.findViewById(R.id.remove_ads_cancel_button);
		cancelErrorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffects.getInstance().playSound(1,
						QuizEngineActivity.this);
				errorDialog.dismiss();
			}
		});

		CustomFontTextView errorTitle = (CustomFontTextView) errorDialog
				.findViewById(R.id.remove_ads_title);
		CustomFontTextView errorSubTitle = (CustomFontTextView) errorDialog
				.findViewById(R.id.remove_ads_subtitle);

		errorTitle.setText(getString(R.string.index_remove_ads_complete_title));
		errorSubTitle
				.setText(getString(R.string.index_remove_ads_complete_text));

		errorDialog.show();

		QuizEngineButton acceptButton = (QuizEngineButton) errorDialog
				.findViewById(R.id.remove_ads_accept_button);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffects.getInstance().playSound(1,
						QuizEngineActivity.this);
				errorDialog.dismiss();
				mSku = CatalogEntry.getInstance(getApplicationContext()).REMOVE_ADDS_PRODUCT;
				comprarItem(mSku);
			}
		});

		errorDialog.show();

	}

	/**
	 * RemoveAds Click
	 * 
	 * @param v
	 */

	public void onRemoveAdsClick(View v) {
		// This is a View click handler, so it has the signature needed for an android:onClick
		// attribute.
		Log.d("RemoveAdds", "RemoveAdds Click");
		showRemoveAddsDialog();
	}

	/**
	 * Refreshes the counter from stored coins. The current layout must contain coins_view, or the
	 * lookup returns null.
	 */
	public void loadCoins() {

		QuizEngineCoinsView coinsview = (QuizEngineCoinsView) findViewById(R.id.coins_view);
		coinsview.updateCoins();

	}

	/**
	 * Reads the counter before and after refreshing it to find the change. For example, 120 then
	 * 420 shows "+ 300", and 200 then 150 shows "- 50"; no change shows nothing.
	 */
	public void loadCoinsWithAnimation() {
		QuizEngineCoinsView coinsview = (QuizEngineCoinsView) findViewById(R.id.coins_view);
		int monedasantes = coinsview.getCoins();
		coinsview.updateCoins();
		int monedasdespues = coinsview.getCoins();
		int monedasdif = (monedasdespues - monedasantes);
		if (monedasdif != 0) {
			LayoutInflater inflater = getLayoutInflater();
			View layout1 = inflater.inflate(R.layout.toast_new_coins_layout,
					(ViewGroup) findViewById(R.id.toast_layout_root));
			TextView text = (TextView) layout1.findViewById(R.id.text);

			if (monedasdif < 0)
				text.setText("- " + (monedasdif * -1));
			else
				text.setText("+ " + monedasdif);
			SoundEffects.getInstance().playSound(7,
					QuizEngineActivity.this);

			// Places the toast at the top-right, offset by 4% of the width and 13% of the height.
			// On a 720×1280 display that is x = 28 and y = 166.
			Toast toast = new Toast(getApplicationContext());
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			toast.setGravity(Gravity.TOP | Gravity.RIGHT,
					(int) ((width * 0.04f)), (int) ((height * 0.13f)));
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout1);
			toast.show();

		}

	}

	/**
	 * Each banner fades in for 1000 ms. Its end listener starts the out animation, which waits a
	 * 3000 ms start offset and runs 1000 ms before the label becomes GONE, so a banner shows for
	 * about five seconds.
	 */
	public void initQuizEngineActivityAnimations() {

		new_hint_available = (CustomFontTextView) findViewById(R.id.new_hint_available);
		new_star_available = (CustomFontTextView) findViewById(R.id.new_star_available);

		from_up_in_newhint = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.transition_from_up_in);

		from_up_in_newhint.setDuration(1000);
		from_up_in_newhint.setInterpolator(null);

		from_up_in_newhint.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Visibility is set when the animation starts because the label may still be GONE
				// from an earlier run.
				new_hint_available.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				new_hint_available.setVisibility(View.VISIBLE);
				new_hint_available.startAnimation(from_down_out_newhint);
			}
		});

		from_down_out_newhint = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.transition_from_down_out);
		from_down_out_newhint.setStartOffset(3000);
		from_down_out_newhint.setDuration(1000);
		from_down_out_newhint.setInterpolator(null);

		from_down_out_newhint.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				new_hint_available.setVisibility(View.GONE);
			}
		});

		from_up_in_newstar = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.transition_from_up_in);

		from_up_in_newstar.setDuration(1000);
		from_up_in_newstar.setInterpolator(null);

		from_up_in_newstar.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				new_star_available.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				new_star_available.setVisibility(View.VISIBLE);
				new_star_available.startAnimation(from_down_out_newstar);
			}
		});

		from_down_out_newstar = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.transition_from_down_out);
		from_down_out_newstar.setStartOffset(3000);
		from_down_out_newstar.setDuration(1000);
		from_down_out_newstar.setInterpolator(null);

		from_down_out_newstar.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				new_star_available.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Null-safe, so onDestroy can reset animations that were never built, for example when the
	 * activity never resumed.
	 */
	public void resetAnimation(Animation animation) {
		if (animation != null) {
			animation.reset();
		}
	}

	/**
	 * Resets the animations, lets GCMRegistrar clean up while logging any failure, and disposes
	 * the billing helper. Setting mHelper to null also makes pending setup and inventory callbacks
	 * return early.
	 */
	protected void onDestroy() {
		resetAnimation(from_down_out_newhint);
		resetAnimation(from_down_out_newstar);
		resetAnimation(from_up_in_newhint);
		resetAnimation(from_up_in_newstar);

		try {
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();

		// Very important, don't forget to dispose of the helper so that we
		// don't leak any resources.

		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Facebook gets every result first. On Google Play builds IabHelper then claims the
		// purchase flow results, and all other results go to super so fragments still receive
		// them.
		mSimpleFacebook.onActivityResult(this, requestCode,
				resultCode, data);

		if (QuizEngineApplication.getInstance().esAmazon()) {
			super.onActivityResult(requestCode, resultCode, data);
		} else if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.i(TAG, "onActivityResult handled by IABUtil.");
		}

	}

	public SimpleFacebook mSimpleFacebook;
	public AmazonGamesClient agsClient;
	/**
	 * GameCircle is initialized with achievements and leaderboards enabled.
	 */
	public EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet
			.of(AmazonGamesFeature.Achievements,
					AmazonGamesFeature.Leaderboards);

	public void onStoreClick(View v) {
		ShowStoreDialog();
	}

	/**
	 * Holds an achievement action waiting for GameCircle. onServiceReady runs it once and clears
	 * it, while onServiceNotReady drops it and shows a disconnect toast.
	 */
	public GameCircleHelper mGameCircleHelper = null;

	/**
	 * Callbacks de AmazonGame Services
	 */
	public AmazonGamesCallback callback = new AmazonGamesCallback() {
		@Override
		public void onServiceNotReady(AmazonGamesStatus status) {
			Log.e("onServiceNotReady", "onServiceNotReady:" + status);
			if (mGameCircleHelper != null) {
				mGameCircleHelper = null;
				Toast.makeText(QuizEngineActivity.this,
						getString(R.string.gamecircle_disconnected),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onServiceReady(AmazonGamesClient amazonGamesClient) {
			// Keeping the client lets onPause release GameCircle, and the pop-ups appear at the
			// top centre.
			Log.i("onServiceReady", "onServiceReady:" + amazonGamesClient);
			agsClient = amazonGamesClient;
			agsClient.setPopUpLocation(PopUpLocation.TOP_CENTER);
			if (mGameCircleHelper != null) {
				GameCircleHelper.checkAchievementCompletedAfterConnection(
						QuizEngineActivity.this, mGameCircleHelper);
				mGameCircleHelper = null;
			}
		}
	};

	@Override
	protected void onStart() {
		// A Kiip session is opened in onStart and closed in onStop. Any poptart returned by either
		// call is shown through the Kiip fragment.
		super.onStart();
		// Get the Kiip Instance and setup the callback
		Kiip.getInstance().startSession(new Kiip.Callback() {
			@Override
			public void onFailed(Kiip kiip, Exception exception) {
			}

			@Override
			public void onFinished(Kiip kiip, Poptart poptart) {
				onPoptart(poptart);
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		Kiip.getInstance().endSession(new Kiip.Callback() {
			@Override
			public void onFailed(Kiip kiip, Exception exception) {
			}

			@Override
			public void onFinished(Kiip kiip, Poptart poptart) {
				onPoptart(poptart);
			}
		});
	}

	/**
	 * mKiipFragment is set in onCreate, so this must not be called before creation.
	 */
	public void onPoptart(Poptart poptart) {
		mKiipFragment.showPoptart(poptart);
	}

	/**
	 * Inicia un Moment de kipp y al terminar ejecuta un reward
	 */
	protected void sendKiipMoment(final String moment) {
		// Runs only outside Amazon builds. The moment id is the package name, a dot and the given
		// moment, so "level" becomes the package name followed by ".level".
		if (!QuizEngineApplication.getInstance().esAmazon()) {
			// Saving the moment with a callback
			final String momentId = this.getPackageName().toString() + "."
					+ moment;
			Kiip.getInstance().saveMoment(momentId, new Kiip.Callback() {

				@Override
				public void onFinished(Kiip kiip, final Poptart reward) {
					onPoptart(reward);
					Log.i("Kiip", "onFinished,reward:" + reward + " momentid:"
							+ momentId);
				}

				@Override
				public void onFailed(Kiip kiip, Exception exception) {
					Log.i("Kiip", "" + exception.getMessage());
				}

			});
		}
	}

	/**
	 * Recursively detaches background drawable callbacks, handling each child before
	 * removeAllViews empties the group. Any exception, including a null view, is logged instead of
	 * thrown.
	 */
	protected void unbindDrawables(View view) {
		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		} catch (Exception e) {
			Log.e("Excepcion", "Excepcion en unbinddrawables");
		}
	}

	public void setGameCircleAction(GameCircleHelper item) {
		mGameCircleHelper = item;
	}

	ProgressHUD mLoadingAchievementHUD;

	/**
	 * Passing true shows the achievement HUD. Passing false dismisses it, and dismissing a HUD
	 * that was never shown is swallowed.
	 */
	public void setLockBySendingAchievement(boolean isOpenAction) {
		if (isOpenAction)
			mLoadingAchievementHUD = ProgressHUD.show(this,
					getString(R.string.hud_loading_achievement), true, true,
					null);
		else
			try {
				mLoadingAchievementHUD.dismiss();
			} catch (Exception e) {
			}
	}

	/**
	 * Without a stored id, GCM registration is started and nothing is sent. With an id the server
	 * lacks, it is sent once, and registered_requested prevents a second send in the same call.
	 * With forceRegister, an id the server already has is sent again. SAVE_DEVICE_DATA false
	 * suppresses both sends.
	 */
	private void pushChecks(boolean forceRegister) {
		boolean registered_requested = false;
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);

		final String regId = GCMRegistrar.getRegistrationId(this);

		if (regId.equals("")) {
			// Automatically registers application on startup.
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
		} else {
			// Device is already registered on GCM, check server.
			Log.i("GCMRegistrar", "regId" + regId);
			if (!GCMRegistrar.isRegisteredOnServer(this)) {
				{
					if (SAVE_DEVICE_DATA) {
						mSavePushTask = new WebServicesCalls.saveDeviceDataTask(
								new DeviceDataObject(regId));
						mSavePushTask.run();
						registered_requested = true;
					}
				}
			}
		}
		if (forceRegister && !registered_requested && !regId.equals("")) {
			if (SAVE_DEVICE_DATA) {
				mSavePushTask = new WebServicesCalls.saveDeviceDataTask(
						new DeviceDataObject(regId));
				mSavePushTask.run();
			}
		}
	}

	// Create a broadcast receiver to get message and show on screen
	protected final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(getApplicationContext());

			showPushMessages();
			// Releasing wake lock
			WakeLocker.release();
		}
	};

	/**
	 * Shows every pending push through PushHelper in stored order. An empty list only logs.
	 */
	private void showPushMessages() {
		ArrayList<PushItem> pending_push = PushHelper.getPendingPush();
		for (PushItem push_item : pending_push) {
			PushHelper.showPushItem(push_item, this);
		}
		Log.i("showPushMessages", "showPushMessages");
	}

}
