/*
 * Gives native code static access to AppC's ad wall, purchase screen and the count stored under
 * the "itemKeys" item. It extends EscapeHaikou only to reach the protected static appCCloud, so
 * EscapeHaikou.onCreate must have run first.
 */
package jp.ixratra.escape.haikou.cocosExt;

import android.util.Log;

import jp.ixratra.escape.haikou.EscapeHaikou;

/**
 * AppC の広告表示と課金アイテムのポイントを扱う
 */
public class AppC extends EscapeHaikou{
	private static final String TAG = "AppC";
	
	// アイテムに設定されているキー文字列
	private static final String POINT_KEY = "itemKeys";

	public static void appCShowWall() {
		Log.d(TAG, "AppCの広告を表示します");
		appCCloud.Ad.callWebActivity();
	}
    
    public static void appCPurchaseShow() {
    	Log.d(TAG, "AppC アプリSTORE");
    	appCCloud.Purchase.callPurchaseActivity();
	}
    
    public static int getPointCount() {
    	return appCCloud.Purchase.getItemCount(POINT_KEY);
    }
    
    public static void setPoint(int count) {
    	appCCloud.Purchase.setItemCount(POINT_KEY,count);
    }
    
    public static void setUsePoint(int usePoint) {
    	int currentPoint = getPointCount();
    	// The count is read and then written. For example, a count of 10 with usePoint 3 stores 7.
    	appCCloud.Purchase.setItemCount(POINT_KEY, currentPoint - usePoint);
    }
   
    public static void setAddPoint(int addPoint) {
    	appCCloud.Purchase.addItemCount(POINT_KEY,addPoint);
    }
	
	


}
