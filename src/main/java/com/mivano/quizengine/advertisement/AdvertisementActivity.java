/*
 * Shows a banner ad on quiz screens unless the remove-ads purchase is owned. onCreate picks the ad
 * network and banner size once through cargarLogicaAnuncios. loadPubli then requests an ad on
 * every resume, and the MoPub callbacks switch the remove-ads button on or off. The moPubView
 * field may be reassigned to the larger view, so every later call uses whichever MoPub view was
 * kept.
 */
package com.mivano.quizengine.advertisement;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.mivano.quizengine.QuizEngineActivity;
import com.mivano.quizengine.QuizEngineApplication;
import com.mivano.quizengine.R;
import com.mivano.quizengine.progress.PurchaseHelper;
import com.mivano.quizengine.utils.BrScreenMetrics;
import com.mivano.quizengine.utils.SoundEffects;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class AdvertisementActivity extends QuizEngineActivity implements MoPubView.BannerAdListener {
	private MoPubView moPubView;
	private AdLayout amazonAdView;
	private MoPubView temp;
	private String TAG="Mopub";
	RelativeLayout publi;
	ImageButton removeads_button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These lookups run right after super.onCreate, so the ad views must already be in the
		// activity's content view by then.
		publi = (RelativeLayout)this.findViewById(R.id.ads_container);
		moPubView = (MoPubView)this.findViewById(R.id.adview);
		// temp is the larger MoPub view, kept only when the screen is wider than 728px.
		temp=(MoPubView)this.findViewById(R.id.adview_bigger);
		amazonAdView=(AdLayout)this.findViewById(R.id.adview_amazon);
		cargarLogicaAnuncios();
	}
	
	@Override
	public void onResume() {
		try
		{
			// This runs before super.onResume, and any exception is only logged, so a failed ad
			// request never stops the screen from resuming.
			loadPubli();
		}
		catch(Exception e)
		{
			Log.e(TAG,"Excepcion cargando anuncio"+e.getMessage());
		}
		super.onResume();
	
	}
	
	
	
	public void cargarLogicaAnuncios()
	{
		// On Amazon builds, both MoPub views are destroyed and only the Amazon view is made
		// visible.
		if(QuizEngineApplication.getInstance().esAmazon()==false)
		{
		BrScreenMetrics.setMetrics(this);
	
		//Pantallas de hasta 728px usan el banner normal, las mayores el de tablet
		if(BrScreenMetrics.getScreenWidthPX()<=728)
		{
			
			if(QuizEngineApplication.getInstance().esAmazon()==false)
			{
				temp.setVisibility(View.GONE);
				temp.destroy();
				moPubView.setAdUnitId(getString(R.string.ad_unit_banner));
			}
			Log.i("Publicidad", "Cargando banner");
		}
		else
		{
			if(QuizEngineApplication.getInstance().esAmazon()==false)
			{
				if(moPubView!=null)
				{
				moPubView.setVisibility(View.GONE);
				moPubView.destroy();

				moPubView=temp;
				moPubView.setVisibility(View.VISIBLE);
				moPubView.setAdUnitId(getString(R.string.ad_unit_tablet));
				}
			}
			Log.i("Publicidad", "Cargando banner tablet");
		}
		
		moPubView.setAutorefreshEnabled(true);
		
		moPubView.setKeywords("Games,VideogGames");
		// removeads_button is looked up only on this branch, and the banner callbacks that use it
		// are registered only on this branch too, in loadPubli.
		removeads_button=(ImageButton)this.findViewById(R.id.removeads_button);
		removeads_button.setSoundEffectsEnabled(false);
		}
		else
		{
			amazonAdView.setVisibility(View.VISIBLE);
			moPubView.destroy();
			temp.destroy();
			Log.i("Publicidad", "Cargando banner AMAZON");
		
		}
	}
	
	public void loadPubli()
	{
			// When the remove-ads purchase is owned, the whole container is hidden and disabled
			// and no ad request is made.
			if(PurchaseHelper.isPurchasedRemoveAds())
			  {
				publi.setVisibility(View.GONE);
				publi.setClickable(false);
				publi.setEnabled(false);
			  }
			else
			{
				if(QuizEngineApplication.getInstance().esAmazon()==false)
				{
					moPubView.loadAd();
					moPubView.setBannerAdListener(this);
									
				}
				else
				{
					//AMAZON
					AdRegistration.setAppKey(this.getString(R.string.AMAZON_APP_KEY));
                    // The app key is set before the Amazon ad request, which asks for geolocation
                    // targeting.
                    AdTargetingOptions targetingOptions = new AdTargetingOptions().enableGeoLocation(true);
                    amazonAdView.loadAd(targetingOptions);
								
				}
			}
	
	}

	//METODOS DE MOPUB
	@Override
	public void onBannerLoaded(MoPubView banner) {
		Log.i(TAG, "onBannerLoaded");
		// While a banner is showing, the remove-ads button stops taking taps; a failed banner
		// makes it clickable again.
		removeads_button.setClickable(false);
	}
	
	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
		Log.i(TAG, "onBannerFailed:"+errorCode.toString()+(this.getString(R.string.ad_unit_banner)));
		removeads_button.setClickable(true);
	}
	
	@Override
	public void onBannerClicked(MoPubView banner) {
		Log.i(TAG, "onBannerClicked");
	}
	
	@Override
	public void onBannerExpanded(MoPubView banner) {
		 Log.i(TAG, "onBannerExpanded");
	}
	
	@Override
	public void onBannerCollapsed(MoPubView banner) {
		Log.i(TAG, "onBannerCollapsed");
	}

	@Override
	protected void onDestroy() {
		// Each view is null-checked because findViewById returns null when the view is not in the
		// layout.
		if(moPubView!=null)
		moPubView.destroy();
		if(temp!=null)
		temp.destroy();
		if(amazonAdView!=null)
		amazonAdView.destroy();
		super.onDestroy();
	}

	/**
	 * The method is public and takes a single View, the form a layout onClick attribute calls; it
	 * plays sound 1 and then hands off to ShowStoreDialog.
	 */
	public void OnClickRemoveAds(View v)
	{
		Log.i("OnClickRemoveAds", "OnClickRemoveAds");
		SoundEffects.getInstance().playSound(1,this);
		ShowStoreDialog();
	}
}
