/*
 * Runs the game's single Cocos2d-x activity and lets native game code reach Android services
 * through static methods. onCreate sets things up in order: it stores the activity in me, builds
 * the nend banner and icon views off-screen, creates the two AID controllers, starts AppC
 * purchasing and initializes Metaps. Lifecycle callbacks pair AID preloading with resume/pause and
 * analytics with start/stop. The static helpers move nend views on or off screen on the main
 * thread, open URLs and a Twitter share page, send analytics hits and show a rating dialog. They
 * all depend on me and on the static fields that onCreate fills in.
 */
package jp.ixratra.escape.haikou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.kskkbys.rate.RateThisApp;

import jp.live_aid.aid.AdController;
import jp.ixratra.escape.haikou.cocosExt.AidPlugin;
import jp.ixratra.escape.haikou.cocosExt.Metaps;

import net.app_c.cloud.sdk.AppCCloud;
import net.nend.android.NendAdIconLayout;
import net.nend.android.NendAdView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The activity is also the AppC start listener, so the result of appCCloud.start() comes back
 * through onAppCCloudStarted.
 */
public class EscapeHaikou extends Cocos2dxActivity implements AppCCloud.OnAppCCloudStartedListener  {
	private final static String TAG = "EscapeHaikou";
	/**
	 * Holds the most recently created activity so the static helpers can start activities and
	 * dialogs; it stays null until onCreate runs.
	 */
	private static Activity me = null;

	//AppC Purchase
	private static final String APPC_POINT_KEY = "itemKeys";

	public static final boolean IS_IN_APP_PURCHASE = true;

	//AID *************************************************
		public static final String AID_MEDIA_CODE = "YOUR_AID_MEDIA_CODE";
		public static final String AID_MEDIA_CODE_TEXT = "YOUR_AID_MEDIA_CODE_TEXT";
		
		private AidPlugin aid = null;
		private AidPlugin aidText = null;
	//******************************************************


	  //NEND Icon ***************************************************
	  // アイコン用の設定
	  public static final String NEND_ICON_APP_ID = "YOUR_NEND_ICON_API_KEY";
	  public static final int NEND_ICON_SPOT_ID = 213275;

	//****************************************************************
	//onCreate()*******************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.d(TAG,"onCreate");
        // super.onCreate must run first, because initNendAd calls addContentView on top of the
        // content the base activity sets up.
        super.onCreate(savedInstanceState);
        
        me = this;

        initImobileAd();

	   	initNendAd();
	  	// Both stop calls are posted to the main looper, so they run only after onCreate returns;
	  	// the ads start loading but stay off-screen until native code calls NendSartBanner or
	  	// NendStartIcons.
	  	NendStopBanner();
		NendStopIcons();



		//AidPlugin
		aidText = new AidPlugin(AID_MEDIA_CODE_TEXT, this, AdController.CreativeStyle.PLAIN_TEXT);
		// Both controllers must exist before onResume, which starts their preloading without a
		// null check.
		aid =  new AidPlugin(AID_MEDIA_CODE, this, AdController.CreativeStyle.POPUP_IMAGE);

		//AppC
		appCCloud = new AppCCloud(this).on(AppCCloud.API.PURCHASE).start();


		//Metaps
		Metaps.initMetaps();


    }

	//onResume()*******************************************************************
    @Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG,"onResume");
		// Preloading runs only between onResume and onPause; onPause stops it again.
		aid.startPreloading();
		aidText.startPreloading();

    }

	//onStart() *******************************************************************
    @Override
    public void onStart() {
    	super.onStart();
		Log.d(TAG,"onStart");
    	// activityStart here and activityStop in onStop keep the EasyTracker session matched to
    	// the visible period.
    	EasyTracker.getInstance(this).activityStart(this);
    }

	//onStop()*********************************************************************
    @Override
    public void onStop() {
    	super.onStop();
		Log.d(TAG,"onStop");
    	EasyTracker.getInstance(this).activityStop(this);
    }


	//onPause()*********************************************************************
    @Override
	protected void onPause() {
		aid.stopPreloading();
		aidText.stopPreloading();
		super.onPause();
		Log.d(TAG,"onPause");
    }

	//onDestroy()*****************************************************************
    @Override
    protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG,"onDestroy");
    }

	//finish()*****************************************************************
    @Override
    public void finish() {
        super.finish();
        // The AppC client is shut down only when the activity finishes, not in onDestroy.
        appCCloud.finish();

    }

    //GLView的な*********************************************
	  static {
		  // Loaded when the class is initialized, so the native methods declared below resolve
		  // before any callback can call them.
		  System.loadLibrary("cocos2dcpp");
	  }

     public Cocos2dxGLSurfaceView onCreateView() {
             Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
             // The arguments are red, green, blue, alpha, depth and stencil bits: RGB565 with no
             // alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
             glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
             return glSurfaceView;
     }


	//NEND
	 public static NendAdView NendBannerView;
	 /**
	  * Each view has two parameter sets; the start and stop helpers swap between them instead of
	  * adding or removing views.
	  */
	 public static RelativeLayout.LayoutParams NendBannerLayoutParamsBottom;
	 public static RelativeLayout.LayoutParams NendBannerLayoutParamsOut;
	 public static RelativeLayout.LayoutParams NendIconLayoutParamsCenter;
	 public static RelativeLayout.LayoutParams NendIconLayoutParamsOut;
	 public static NendAdIconLayout NendIconView;

	  // 下部広告用の設定
    public static final String NEND_BANNER_APP_ID = "YOUR_NEND_BANNER_API_KEY";
    public static final int NEND_BANNER_SPOT_ID = 213274;	




	//NENDの初期化*************************************************
	public void initNendAd(){
			Log.d(TAG,"main initNendAd");
		
		// heightのデフォルト値
			DisplayMetrics displayMetrics = new DisplayMetrics();
			((WindowManager)  getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
			// Converts 55 dp to pixels, rounded. For density 2.0: 55 × 2.0 + 0.5 = 110.5, which
			// gives 110. The banner then gets 100 px and the icon row 110 px.
			int height = (int) ((50 + 5) * displayMetrics.density + 0.5f);
		Log.d(TAG,"initNendAd height:[" + height + "]");

		// addContentViewを呼ぶためのRelativeLayout
		RelativeLayout relativeLayout = new RelativeLayout(this);

		// addContentViewするためのlayoutParams,FILL_PARENTで親いっぱいのサイズをとる
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		// 広告用のRelativeLayoutを画面に追加する
		addContentView(relativeLayout, layoutParams);

			// 下部用のNendAdViewを作る
			NendBannerView = new NendAdView(getApplicationContext(),
					NEND_BANNER_SPOT_ID,
					NEND_BANNER_APP_ID);
			 // レイアウト構築
			
			NendBannerLayoutParamsBottom = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, height-10);
			NendBannerLayoutParamsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			NendBannerLayoutParamsBottom.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			relativeLayout.addView(NendBannerView, NendBannerLayoutParamsBottom);
			// The ad loads right away even though NendStopBanner moves it off-screen at the end of
			// onCreate.
			NendBannerView.loadAd();
			// 画面外に追い出して非表示にするためのレイアウト
			NendBannerLayoutParamsOut = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, height-9999);
				// A left margin of 9999 pushes the view past the screen's right edge. The height
				// becomes height − 9999, for example 110 − 9999 = −9889.
				NendBannerLayoutParamsOut.leftMargin=9999;
				// The icons use their own off-screen parameters with the same shape as the
				// banner's.
				NendIconLayoutParamsOut = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, height-9999);
					NendIconLayoutParamsOut.leftMargin=9999;

				//NEND　アイコン広告初期化
				// アイコン取得数は4個をセット >>> ここで設定した数分のアイコンを取得します。
				NendIconView = new NendAdIconLayout(getApplicationContext(),
						NEND_ICON_SPOT_ID,NEND_ICON_APP_ID,4);
			// タイトルの表示設定をfalseに >>> タイトルを非表示にして、アイコンのみ並べて表示します。
				NendIconView.setTitleVisible(false);
			// アイコン間の余白を有効にするかの設定をtrueに >>> 余白が有効になります。
				NendIconView.setIconSpaceEnabled(true);
				NendIconLayoutParamsCenter = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, height);
				NendIconLayoutParamsCenter.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				NendIconLayoutParamsCenter.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				relativeLayout.addView(NendIconView, NendIconLayoutParamsCenter);
				// Four icons are requested, as set in the constructor above.
				NendIconView.loadAd();

				}

    /**
     * Can be called from any thread, such as the game's GL thread, because the layout change is
     * posted to the main looper. initNendAd must have run first, or the posted task dereferences
     * null fields.
     */
    public static void NendStartIcons(){
    	Log.d(TAG,"NendStartIcons called");
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
		mainThreadHandler.post(new Runnable() {
	  public void run() {
			//NEND　アイコン広告描画
		//Handlerで強制呼び出し
				 NendIconView.setLayoutParams(NendIconLayoutParamsCenter);
		
	  }});	
    }

    /**
     * Same pattern as NendStartIcons, applied to the banner with its bottom-centered parameters.
     */
    public static void NendSartBanner(){
    	Log.d(TAG,"NendSartBanner called");
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
		mainThreadHandler.post(new Runnable() {
    public void run() {
			 NendBannerView.setLayoutParams(NendBannerLayoutParamsBottom);

    }});
    }

    /**
     * Moves the icon row off-screen by applying NendIconLayoutParamsOut on the main thread.
     */
    public static void NendStopIcons(){
    	Log.d(TAG,"NendStopIcons called");
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
		mainThreadHandler.post(new Runnable() {
    public void run() {
		NendIconView.setLayoutParams(NendIconLayoutParamsOut);
	
    }});
    }

    /**
     * Moves the banner off-screen by applying NendBannerLayoutParamsOut on the main thread.
     */
    public static void NendStopBanner(){
    	Log.d(TAG,"NendStopBanner called");
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
		mainThreadHandler.post(new Runnable() {
    public void run() {
		 NendBannerView.setLayoutParams(NendBannerLayoutParamsOut);
    
    }});
    }

	//AppSeriesWebView*************************************************************************************
   public static void AppSeriesShow(final String url) {
   	Log.d(TAG,"AppSeriesShow called");
  
       // Opens the URL in whatever app handles it. If none does, startActivity throws
       // ActivityNotFoundException. me must already be set.
       Uri uri = Uri.parse(url);
       Intent i = new Intent(Intent.ACTION_VIEW, uri);
       me.startActivity(i);
   }

	//Twitterの起動*********************************************************************************************
	public static void showTweetDialog(String tweet) {
		Log.d(TAG,"showTweetDialog called");		
		// For example, "Hi #tag" is encoded as "Hi%20%23tag".
		String url = String.format("http://twitter.com/home?status=%s",Uri.encode(tweet));
		// The status is percent-encoded, '#' included, so hashtags and reserved characters survive.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		me.startActivity(i);
	}

    /**************************************************
     * ANALTICS
     */

	public static void trackView(String view) {
		Log.d(TAG,"trackView called view[" + view + "]");
		Tracker easyTracker = EasyTracker.getInstance(me);
		// The screen name stays set on the tracker, so later hits sent through it carry this
		// screen name too.
		easyTracker.set("&cd",view);
		easyTracker.send(MapBuilder.createAppView().build());
	}

	public static void trackEvent(String category,String action,String label){
		Log.d(TAG,"trackEvent called category[" + category + "] action["+ action + "] label[" + label + "]");
		Tracker easyTracker = EasyTracker.getInstance(me);
		// The event value is passed as null, so no numeric value is sent with the event.
		easyTracker.send(MapBuilder.createEvent(category,action,label,null).build());
	}

		// jni imobileインターフェースの初期化
		private void initImobileAd() {
				// Only logs; no ad SDK is initialized here.
				Log.d(TAG,"jni initImobileAd");
			}

		//評価クエスト********************************************************************************************
		public static void ReviewGoogleReview(){
		        Log.d(TAG,"ReviewGoogleReview called");
		        // The dialog texts are set on RateThisApp's static fields just before the dialog
		        // is shown, all on the UI thread.
		        me.runOnUiThread(new Runnable() {
		          public void run() {
		            // Customize more for presentation
		            RateThisApp.DIALOG_TITLE = "ありがとうございます";
		            RateThisApp.DIALOG_MESSAGE = "とある廃校からの脱出をプレイして頂きありがとうございます。\nもしよろしければ、レビューをして頂けると幸いです！";
		            RateThisApp.DIALOG_CANCEL = "投稿しない";
		            RateThisApp.DIALOG_OK = "投稿する";
		            RateThisApp.showRateSimpleDialog(me);
		          }
		        });
		    }
			  /**
			   * Only the AppC purchase builder's request code is handled, and it notifies native
			   * code. Other results are ignored, and super is not called.
			   */
			  public void onActivityResult(int requestCode, int resultCode, Intent data) {
				  		// AppC課金ビルダーのリクエストコード
				  		if( requestCode == 33581) {
		  					Log.d("onActivityResult", "課金ビルダーからの戻り");
		  					backPurchaseBuilder();
	    				    
		  			   }
				  }



			/*************************************************************************
			 * AppC 
			 * 
			 */

		  protected static AppCCloud appCCloud;
			

		public void onAppCCloudStarted(boolean flg) {
			if(flg) {
			//flg = trueでAppCの初期化成功
			    Log.d("onAppCCloudStarted", "AppCの初期化成功");
			}
			else {
			 
			//flg = falseでAppCの初期化失敗です・・
			    Log.d("onAppCCloudStarted", "AppCの初期化失敗です・・");
			}
			
			// Passes the success flag to native code whether AppC started or not.
			setAppCInitialized(flg);
			
		}
		 /**
		  * These are implemented in the cocos2dcpp library loaded by the static block.
		  */
		 private static native void setAppCInitialized(boolean flg);
		 private static native void backPurchaseBuilder();


}
