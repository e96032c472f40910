/*
 * Singleton banner that shows promoted-app icons, saved in preferences, as a white strip with a
 * "more" button laid over the game activity's content. Timers drive the schedule from background
 * threads, and all view work goes through BannerHandler messages: addBanner asks the handler to
 * build the strip, and setBannerVisible asks it to show or hide it. The handler binds to the
 * looper of the thread that first calls getInstace, so that call should come from the UI thread.
 * Global.GAME_ACTIVITY must already be set then, because preferences are read at construction.
 */
package com.fenravo.game.common.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenravo.game.Global;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RecommendBanner implements IAds{
	private static RecommendBanner banner = null;
	
	private BannerHandler adsHandler = new BannerHandler();
	/**
	 * Root of the built strip. Null means it is not built yet, and the timers use this to retry
	 * building.
	 */
	private FrameLayout frameLayout;
	/**
	 * Reads the Cocos2d-x preferences file, where iconLoad and icon_key are looked up.
	 */
	private SharedPreferences preferences = Global.GAME_ACTIVITY.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
	
	private RecommendBanner(){}
	
	public static synchronized RecommendBanner getInstace(){
		if(banner == null){
			banner = new RecommendBanner();
		}
		return banner;
	}
	
	/**
	 * Repeats a show/hide cycle. The first timer builds the strip if needed and shows it at delay
	 * and then every period. The second timer hides it duration later. Example: delay 1000, period
	 * 60000 and duration 10000 show it from 1 s to 11 s, 61 s to 71 s, and so on. Neither timer is
	 * ever cancelled.
	 */
	public void showBanner(final long delay, final long period, final long duration, final int moreId, final int gravity){
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(frameLayout == null){
					// Building is asynchronous, but this show message queues behind the build
					// request, so it reaches the strip if the build succeeded.
					addBanner(moreId, gravity);
				}
				setBannerVisible(true);
			}
		}, delay, period);
		
		Timer timer1 = new Timer();
		timer1.schedule(new TimerTask() {
			@Override
			public void run() {
				setBannerVisible(false);
			}
		}, delay + duration, period);
	}
	
	/**
	 * Retries building every period until frameLayout exists, then cancels its own timer. A new
	 * strip is visible as built, with no separate show call.
	 */
	public void showBanner(final long delay, final long period, final int moreId, final int gravity){
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(frameLayout == null){
					addBanner(moreId, gravity);
				}else{
					timer.cancel();
				}
			}
		}, delay, period);
	}
	
	/**
	 * Builds the strip only when iconLoad is true and icon_key is present; otherwise frameLayout
	 * stays null and scheduled callers try again. Sizes scale with screen height: height is
	 * 100/1280 of H and rate is height/100. So H = 1920 gives a 150 px strip, rate 1.5, and 127 px
	 * square icons with an 11 px top margin.
	 */
	private void addRecommendBanner(int moreId, int gravity){
		boolean iconLoad = preferences.getBoolean("iconLoad", false);
		if(iconLoad){
			String iconStr = preferences.getString("icon_key", null);

			if(iconStr != null){
				DisplayMetrics mDisplayMetrics = new DisplayMetrics();  
				Global.GAME_ACTIVITY.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);  
				int W = mDisplayMetrics.widthPixels;
				int H = mDisplayMetrics.heightPixels;
				frameLayout = new FrameLayout(Global.GAME_ACTIVITY);
				int height = H * 100 / 1280;
				float rate = height/100f;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(W, height);
				params.gravity = gravity;
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(W, height);
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int)(85 * rate), (int)(85 * rate));
				imageParams.setMargins((int)(15 * rate), (int)(height - 85 * rate)/2, 0, 5);
				
				LinearLayout linearLayout = new LinearLayout(Global.GAME_ACTIVITY);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setBackgroundColor(Color.WHITE);

				String savePath = Global.GAME_ACTIVITY.getApplicationContext().getFilesDir().getAbsolutePath();
				// Each entry is "package-file". The part before '-' is the store package opened on
				// click; the part after is the icon file name in the app's files directory.
				final String[] recommends = iconStr.split(";");
				
				LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams((int)(120 * rate), (int)(85 * rate));
				// Each icon takes about 100*rate of width (a 15 left margin plus 85). This margin
				// therefore pushes "more" to end 20*rate from the right edge. With W 1080, rate
				// 1.5 and 3 icons, it is 1080 - 30 - 180 - 450 = 420.
				moreParams.setMargins((int)(W - 20 *rate - 120 * rate - 100 * rate * recommends.length), (int)(height - 85 * rate)/2, 0, 0);
	
				//设置icon
				for(int i = 0;i < recommends.length;i++){
					final String [] p_recommend = recommends[i].split("-");
					ImageView image = new ImageView(Global.GAME_ACTIVITY);
			    	image.setImageURI(Uri.fromFile(new File(savePath + "/" + p_recommend[1])));
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent i = new Intent( Intent.ACTION_VIEW);
							i.setData(Uri.parse("market://details?id=" +p_recommend[0]));
					        Global.GAME_ACTIVITY.startActivity(i); 
						}
					});
					image.setLayoutParams(imageParams);
					linearLayout.addView(image);
				}
				
				//设置 more
				ImageView more = new ImageView(Global.GAME_ACTIVITY);
				more.setBackgroundResource(moreId);
				more.setLayoutParams(moreParams);
				more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent( Intent.ACTION_VIEW);
						i.setData(Uri.parse("http://market.android.com/search?q=pub:Sample Studio"));
				        Global.GAME_ACTIVITY.startActivity(i); 			
					}
				});
				linearLayout.addView(more);
				
				frameLayout.addView(linearLayout, lineParams);
				// Adds the strip on top of the existing content view at full screen width, placed
				// by gravity.
				Global.GAME_ACTIVITY.addContentView(frameLayout, params);
			}
		}
	}

	@Override
	public void setBannerVisible(boolean visible) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putBoolean("visible", visible);
		msg.setData(b);
		adsHandler.sendMessage(msg);
	}

	/**
	 * Queues the build request so that the handler does the view work.
	 */
	public void addBanner(int moreId, int gravity) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putBoolean("add", true);
		b.putInt("moreId", moreId);
		b.putInt("gravity", gravity);
		msg.setData(b);
		adsHandler.sendMessage(msg);		
	}

	/**
	 * Only banner behaviour is implemented; this method and the other ad calls below do nothing.
	 */
	@Override
	public void showFullScreen() {		
	}

	@Override
	public void showAppWall() {
	}

	@Override
	public void showOtherAds() {
	}

	@Override
	public void showOtherAds(IAdsCallback iadsCallback, String... args) {
	}
	
	class BannerHandler extends Handler{
		
		@SuppressLint("HandlerLeak")
		public BannerHandler() {
			super();
		}

		@SuppressLint("HandlerLeak")
		public BannerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			boolean add = b.getBoolean("add", false);
			if(add){
				addRecommendBanner(b.getInt("moreId"), b.getInt("gravity"));
				return;
			}
			boolean visible = b.getBoolean("visible");
			if(frameLayout != null){
				if(visible){
					frameLayout.setVisibility(View.VISIBLE);
				}else{
					frameLayout.setVisibility(View.GONE);
				}
			}
		}
		
	}
}
