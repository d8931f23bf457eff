/*
 * Shows the GameFeat ad wall using the activity's context.
 */
package jp.ixratra.escape.haikou.cocosExt;

import android.content.Context;
import android.util.Log;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.ixratra.escape.haikou.EscapeHaikou;

public class GameFeat {
	private static final String TAG = "GameFeat";

	/** 
	 * ウォール広告を表示する 
	 * */
	public static void showWall() {
		Log.d(TAG,"showWall called");
		
		Context context = EscapeHaikou.getContext();
        GameFeatAppController.show(context);
	}
}
