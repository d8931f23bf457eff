package net.app_c.cloud.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the AppC Cloud SDK (ads and billing). There is no AppC server: the ad wall only
 * logs, the store screen sells nothing (it answers unpaid), and the item counts are kept on the
 * device in SharedPreferences.
 */
public class AppCCloud {
    public enum API { PURCHASE }

    public interface OnAppCCloudStartedListener {
        void onAppCCloudStarted(boolean flg);
    }

    private static final String TAG = "AppCCloud";
    private static final int PURCHASE_REQUEST_CODE = 33581;
    private final Activity activity;
    public final Ad Ad = new Ad();
    public final Purchase Purchase = new Purchase();

    public AppCCloud(Activity activity) {
        this.activity = activity;
    }

    public AppCCloud on(API api) {
        Log.d(TAG, "on " + api);
        return this;
    }

    public AppCCloud start() {
        if (activity instanceof OnAppCCloudStartedListener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    ((OnAppCCloudStartedListener) activity).onAppCCloudStarted(true);
                }
            });
        }
        return this;
    }

    public void finish() {
        Log.d(TAG, "finish");
    }

    public class Ad {
        public void callWebActivity() {
            Log.d(TAG, "callWebActivity");
        }
    }

    public class Purchase {
        public void callPurchaseActivity() {
            activity.startActivityForResult(new Intent("net.app_c.cloud.sdk.PURCHASE"), PURCHASE_REQUEST_CODE);
        }

        private SharedPreferences items() {
            return activity.getSharedPreferences("appc_items", Context.MODE_PRIVATE);
        }

        public int getItemCount(String key) {
            return items().getInt(key, 0);
        }

        public void setItemCount(String key, int count) {
            items().edit().putInt(key, count).commit();
        }

        public void addItemCount(String key, int count) {
            setItemCount(key, getItemCount(key) + count);
        }
    }
}
