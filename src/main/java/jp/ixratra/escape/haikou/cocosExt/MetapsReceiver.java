/*
 * Receives Metaps SDK callbacks. Rewards are passed on to native game code as a point count, and
 * failed offers are logged for diagnosis.
 */
package jp.ixratra.escape.haikou.cocosExt;

import android.util.Log;

import net.metaps.sdk.Offer;
import net.metaps.sdk.Receiver;

public class MetapsReceiver implements Receiver {
	//Metapsポイントの取得ログ
	private static final String TAG = "Metaps";

	@Override
	public boolean finalizeOnError(Offer offer) {
		// Offerインスタンスからエラー内容を取得し、
		// 障害情報収集のためエラーログを出力しています。
		StringBuffer buf = new StringBuffer();
		// A null field becomes an empty string and the rest are trimmed, so the log always has
		// five newline-separated lines: appId, campaignId, appName, status, errorCode.
		String appName = (offer.getAppName() == null ? "" : offer.getAppName().trim());
		String appId = (offer.getAppId() == null ? "" : offer.getAppId().trim());
		String campaignId = (offer.getCampaignId() == null ? "" : offer.getCampaignId().trim());
		String status = String.valueOf(offer.getStatus());
		String errorCode = (offer.getErrorCode() == null ? "" : offer.getErrorCode().trim());
		buf.append(appId).append("\n")
		.append(campaignId).append("\n")
		.append(appName).append("\n")
		.append(status).append("\n")
		.append(errorCode);
		Log.e(TAG, buf.toString());

		return true;
	}



	/**
	 * オファーウォールで獲得した報酬をアプリ側へ還元するメンバーメソッドです。
	 */
	@Override
	public boolean retrieve(int currencyAmount, Offer offer) {
		Log.d(TAG, "myReceiver retrieve : " + offer.getAppName());
		// The earned currencyAmount goes unchanged to the native GetRewardPoint.
		invokeNativeCode(currencyAmount);

		return true;
	}


	public void invokeNativeCode(int point) {
		Log.d(TAG, "invokeNativeCode");
		//CocosのNativeコードの呼び出しを行う
		//Metapsで獲得したポイント数がわたってくる想定
			GetRewardPoint(point);

	}
	
	// ネイティブ側のメソッドを呼び出す
	  private static native void GetRewardPoint(int point);
}
