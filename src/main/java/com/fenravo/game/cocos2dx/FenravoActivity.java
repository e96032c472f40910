/*
 * Cocos2d-x activity whose public methods, each taking a JSONObject of parameters, serve requests
 * from native game code and answer through AndroidNDKHelper.SendMessageWithParameters.
 * Asset-listing, locale and ranking requests build a JSON reply. Ad requests delegate to the
 * static ad objects on Fenravo, and ranking and rating requests go through the FenravoUtil
 * singleton. The ranking reply is sent later from the leaderboard callback, so
 * FenravoUtil.loadLeaderboard must have run first or no reply arrives. fullAdsIndex is the only
 * state kept between calls, and it rotates through the full-screen ads.
 */
package com.fenravo.game.cocos2dx;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;
import com.google.gson.Gson;
import com.fenravo.game.Fenravo;
import com.fenravo.game.bmob.entity.LoginUser;
import com.fenravo.game.bmob.helper.LeaderboardHelper;
import com.fenravo.game.common.FenravoUtil;
import com.fenravo.game.common.ads.IAds;
import com.fenravo.game.common.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class FenravoActivity  extends Cocos2dxActivity{
	/**
	 * Next position in Fenravo.fullAdsList to show; it wraps back to 0 after the last entry.
	 */
	private int fullAdsIndex = 0;
    protected int time = 0;
	
    @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
    
    /**
     * Walks the asset tree under path breadth-first and returns the leaves joined by ';'. dlist is
     * the queue of paths still to list and flist collects the leaves. AssetManager.list returns an
     * empty array for a file, so any entry with no children counts as a file, including empty
     * folders. Example: if img holds a.png and sub/b.png and list returns a.png before sub, the
     * result is "img/a.png;img/sub/b.png".
     */
    public String getFilesPath(String path){
    	String _path = null; 
		try {
			AssetManager assetManager = getAssets(); 
			List<String> dlist=new ArrayList<String>();
			List<String> flist=new ArrayList<String>();
			String []str;
			dlist.add(path);
			while(dlist.size()>0){
				String strPath = dlist.get(0);
				str = assetManager.list(strPath);
				if(str.length == 0) flist.add(strPath);
				for(int i = 0;i < str.length;i++){
					dlist.add(strPath + "/" + str[i]);
				}
				dlist.remove(0);
			}
			StringBuffer jpsb = new StringBuffer();
			for(String fName:flist){
				jpsb.append(fName).append(";");
			}
			_path = jpsb.toString();
			// Drops the trailing ';' added after the last name.
			_path = _path.substring(0, _path.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return _path;
    }
    
    /**
     * Answers with one key per ';'-separated input path, named path0, path1 and so on, each
     * holding that path's file list. For "ui;snd" the reply is {"path0":"...","path1":"..."}. The
     * message is sent even when building failed, in which case it carries null.
     */
    public void listFiles(JSONObject prms){
		JSONObject prmsToSend = null;
    	try {
			String [] paths = prms.getString("path").split(";");
			String jsonStr = "{";
			for(int i = 0;i < paths.length;i++){
				String strPath = getFilesPath(paths[i]);
				jsonStr += "\"path" + i + "\":\"" + strPath + "\",";
			}
			// Removes the comma left after the last entry before closing the object.
			jsonStr = jsonStr.substring(0, jsonStr.length() - 1);
			jsonStr += "}";
			prmsToSend = new JSONObject(jsonStr);
			System.out.println(prmsToSend.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}    
    
    	AndroidNDKHelper.SendMessageWithParameters("listFiles", prmsToSend);
    } 
    
    /**
     * Opens the url parameter with an ACTION_VIEW intent; a missing key or a failed start is only
     * logged.
     */
    public void openURL(JSONObject prms){
    	try{
    		String url = prms.getString("url");
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
	        startActivity(i);
			}catch (Exception e) {
				e.printStackTrace();
			}
    }
    
    
    /**
     * Only a TW or HK country sends {"language":"fw"}. Every other locale sends the
     * "changeLauguage" message with null parameters.
     */
    public void getLocalLanguage(JSONObject prms){
    	String country =  Locale.getDefault().getCountry();
    	JSONObject prmsToSend = null;
    	if("tw".equalsIgnoreCase(country) || "hk".equalsIgnoreCase(country)){
    		String jsonStr="{\"language\":\"fw\"}";
    		try {
				prmsToSend = new JSONObject(jsonStr);
				System.out.println(prmsToSend.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
		AndroidNDKHelper.SendMessageWithParameters("changeLauguage", prmsToSend);
    }
    
    /**
     * Both page and pageSize are required. -1 marks a value that failed to parse, and in that case
     * an empty-named message with null is sent at once. Otherwise the reply comes later from the
     * leaderboard callback. On success, the list stored under "ranking" in ImageHolder is
     * serialised with Gson as {"loginUsers":[...]}. On failure or a JSON error, null is sent.
     */
    public void getRanking(JSONObject prms){
    	Log.v("SampleSelector", "Passed params are : "+ prms.toString());
    	int page = -1;
    	int pageSize = -1;
    	try {
    		page = prms.getInt("page");
    		pageSize = prms.getInt("pageSize");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	if(page != -1 && pageSize != -1){
    		FenravoUtil.getInstace().queryRankingUser(page, pageSize, new LeaderboardHelper.AllLoginUserCallback() {
				@Override
				public void callback(boolean result) {
					JSONObject prmsToSend = null;
					if(result){
	    				@SuppressWarnings("unchecked")
						List<LoginUser> list = (List<LoginUser>)ImageHolder.getObject("ranking");
	    				Gson gson = new Gson();
	    				String loginStr = gson.toJson(list);
	    				
	    		    	String jsonStr="{\"loginUsers\":"+loginStr+"}";
	    		    	try {
	    					prmsToSend = new JSONObject(jsonStr);
	    					System.out.println(prmsToSend.toString());
	    				} catch (JSONException e) {
	    					e.printStackTrace();
	    				}
	    				if(prmsToSend != null){
	    					AndroidNDKHelper.SendMessageWithParameters("", prmsToSend);
	    					return;
	    				}
	    			}
	    			AndroidNDKHelper.SendMessageWithParameters("", null);
				}
			});    	
    	} else {
    		AndroidNDKHelper.SendMessageWithParameters("", null);
    	} 
    }
    
    /**
     * Shows full-screen ads in rotation: with three ads, successive calls show indexes 0, 1, 2, 0
     * and so on. Does nothing when the list is null or empty.
     */
    public void showFullScreen(JSONObject prms){
    	if(Fenravo.fullAdsList != null && Fenravo.fullAdsList.size() > 0){
        	IAds iAds = Fenravo.fullAdsList.get(fullAdsIndex);
        	iAds.showFullScreen();
        	fullAdsIndex ++;
        	if(fullAdsIndex >= Fenravo.fullAdsList.size()) fullAdsIndex = 0;
    	}
    }
    
    /**
     * Each key is optional and applied on its own, and a key whose ad object is null is skipped. A
     * non-boolean value stops the remaining update with only a log entry.
     */
    public void setBannerVisible(JSONObject prms){
		try {
			System.out.println(prms);
			if(prms.has("myBannerAds")){
				boolean visible = prms.getBoolean("myBannerAds");
				if(Fenravo.myBannerAds != null)Fenravo.myBannerAds.setBannerVisible(visible);
			}
	    	if(prms.has("bannerAds")){
				boolean visible = prms.getBoolean("bannerAds");
		    	if(Fenravo.bannerAds != null)Fenravo.bannerAds.setBannerVisible(visible);
	    	}
        }catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void showAppWall(JSONObject prms){
    	if(Fenravo.appWallAds != null)Fenravo.appWallAds.showAppWall();
    }
    
    /**
     * Both overloads forward to Fenravo.otherAds and do nothing when it is null.
     */
    public void showOtherAds(JSONObject prms){
    	if(Fenravo.otherAds != null)Fenravo.otherAds.showOtherAds();
    }
    
    public void showOtherAds(IAds.IAdsCallback iadsCallback, String... args){
    	if(Fenravo.otherAds != null)Fenravo.otherAds.showOtherAds(iadsCallback, args);
    }
    
    public void showComment(JSONObject prms){
    	FenravoUtil.getInstace().showComment();
    }
}
