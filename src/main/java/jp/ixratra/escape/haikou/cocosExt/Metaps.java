/*
 * Sets up Metaps offer-wall support for static callers. initMetaps stores the activity,
 * initializes the SDK with a MetapsReceiver that hands earned points to native code, and sends an
 * install report. Every SDK call catches exceptions, logs them and shows the message in a long
 * Toast. goMetapsOfferWall reports again and opens the wall, passing endUserId and scenario, which
 * are both null here.
 */
package jp.ixratra.escape.haikou.cocosExt;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import jp.ixratra.escape.haikou.EscapeHaikou;

import net.metaps.sdk.Factory;

/*
 * Metapsライブラリを使用したクラス
 * staticメソッドで呼び出すため、Metapsが使用するActivityのみをstatic変数でもつ設計としています。
 */
public class Metaps {
	//Metaps ***************************************
	//metapsのオファーウォールにわたすパラメータ　とりあえず決め打ちで設定
	private static String endUserId = null;
	private static String scenario = null;

	//Metapsが使用するActivity　のインスタンスをもつ
	private static Activity activity;

	//metapsアプリコード
	private static final String APPLICATION_ID = "YOUR_METAPS_APPLICATION_ID";
	private static final String TAG = "Metaps";

	public static final String PREFS_NAME = "EscapeHaikouAppPref";  //プリファレンス名
	public static final String POINTS_PARAM = "metapsPoints";			  //プリファレンスパラメタ名

	private static final int SDK_MODE = 0;

	
	//Metaps初期化
	public static void initMetaps(){

		Log.d(TAG, "initMetaps");
		// EscapeHaikou.onCreate calls this, and the result must be an Activity or the cast fails.
		activity = (Activity) EscapeHaikou.getContext();
		try {
			Factory.initialize(activity, new MetapsReceiver(), APPLICATION_ID, SDK_MODE);
			Log.d(TAG, "initialize");
		} catch (Exception e) {
			Log.d(TAG, "initialize失敗");
			e.printStackTrace();
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
		}

			// This runs even when initialize threw, because the catch block does not return.
			runInstallReport();

	}

	//オファーウォールに行く
	public void goMetapsOfferWall() {

		Log.d(TAG, "goMetapsOfferWall");

		runInstallReport();

		try {
			Factory.launchOfferWall(activity, endUserId, scenario);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	//オファーウォールを立ち上げる前に呼び出す
	public static void runInstallReport() {

		Log.d(TAG, "runInstallReport");
		try {
			Factory.runInstallReport();
			Log.d(TAG, "Factory.runINstallReport");
		} catch (Exception e) {
			Log.d(TAG, "Factory.runINstallReport失敗？");
			e.printStackTrace();
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

}
