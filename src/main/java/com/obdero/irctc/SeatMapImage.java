/*
 * Shows one seat layout image full screen in a Zoom view, chosen by the "itempos" intent extra.
 * When SeatMap.fb_seatm_show is set, it also loads an interstitial ad that shows as soon as it
 * loads. Dismissing the ad clears the flag, so later openings skip the ad until something sets the
 * flag again.
 */
package com.obdero.irctc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import videomaker.livetrainstatus.R;

public class SeatMapImage extends AppCompatActivity 
{
	/**
	 * Stays null when the flag was off at creation.
	 */
	private InterstitialAd interstitialAdFB;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Read once at creation; a failed load leaves the flag set, so the next opening tries
		// again.
		if(SeatMap.fb_seatm_show)
		{
			interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial2));
	 
	        interstitialAdFB.setAdListener(new InterstitialAdListener()
	        {
				@Override
			    public void onInterstitialDisplayed(Ad ad)
	            {
			        Log.e("TAG", "Interstitial ad displayed.");
	            }
	            
			    @Override
	            public void onInterstitialDismissed(Ad ad)
	            {
	    	        Log.e("TAG", "Interstitial ad dismissed.");
	    	        SeatMap.fb_seatm_show = false;
	            }
	            
			    @Override
	            public void onError(Ad ad, AdError adError)
	            {
			        Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
	            }
	            
			    @Override
			    public void onAdLoaded(Ad ad)
			    {
			        // Interstitial ad is loaded and ready to be displayed
			        Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
			        // Shown the moment loading finishes, on top of the seat image.
			        interstitialAdFB.show();
			    }

			    @Override
			    public void onAdClicked(Ad ad)
			    {
			        Log.d("TAG", "Interstitial ad clicked!");
			    }

			    @Override
			    public void onLoggingImpression(Ad ad)
			    {
			        Log.d("TAG", "Interstitial ad impression logged!");
			    }
	        });
	        interstitialAdFB.loadAd();
	    }
		
		Zoom zoomable = new Zoom(this);
		// The extra must be a decimal integer string; a missing or non-numeric value makes
		// parseInt throw. Values 0 to 6 pick distinct images, and any other value, negatives
		// included, shows the last one.
		int itempos = Integer.parseInt(getIntent().getStringExtra("itempos"));
		if(itempos == 0)
			zoomable.setImageResource(R.drawable.a1_1);
		else if(itempos == 1)
			zoomable.setImageResource(R.drawable.a1_2);
		else if(itempos == 2)
			zoomable.setImageResource(R.drawable.ac_2tier);
		else if(itempos == 3)
			zoomable.setImageResource(R.drawable.a2_2);
		else if(itempos == 4)
			zoomable.setImageResource(R.drawable.ac_3tier);
		else if(itempos == 5)
			zoomable.setImageResource(R.drawable.sleeper);
		else if(itempos == 6)
			zoomable.setImageResource(R.drawable.second_seating);
		else
			zoomable.setImageResource(R.drawable.s2_jsht);
		zoomable.setMaxZoom(4f);
		setContentView(zoomable);
	}

	@Override
	protected void onDestroy()
	{
		// The ad and its listener would keep this screen after it closes.
		if(interstitialAdFB != null)
			interstitialAdFB.destroy();
		super.onDestroy();
	}
}
