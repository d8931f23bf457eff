/*
 * Tests the game's activity by calling its static entry points and the cocosExt helpers the way
 * the native game does, on an activity started through Launcher before each test. Results are read
 * back from the log lines under each tag, the intents the activity started and the dialogs shown.
 * Work posted to the UI thread runs only once idle drains the main looper.
 */
package jp.ixratra.escape.haikou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.ixratra.escape.haikou.cocosExt.AidPlugin;
import jp.ixratra.escape.haikou.cocosExt.AppC;
import jp.ixratra.escape.haikou.cocosExt.GameFeat;
import jp.ixratra.escape.haikou.cocosExt.Metaps;
import jp.ixratra.escape.haikou.cocosExt.MetapsReceiver;

import net.app_c.cloud.sdk.AppCCloud;
import net.metaps.sdk.Offer;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The game's jobs, called as the native game calls them, on the activity the launcher starts. */
@RunWith(RobolectricTestRunner.class)
public class EscapeHaikouTest {
    private EscapeHaikou activity;

    @Before
    public void launch() throws ClassNotFoundException {
        // Launcher.launch takes the activity through create, start and resume, so the setup done
        // in those steps has run.
        activity = (EscapeHaikou) Launcher.launch().get();
    }

    /**
     * The messages logged under one tag, oldest first, across the whole test.
     */
    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertViewed(String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void launchShowsEngineViewAndStartsTheSdks() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // The second content child holds the ads, with the banner first and the icons second.
        ViewGroup ads = (ViewGroup) content.getChildAt(1);
        assertSame(EscapeHaikou.NendBannerView, ads.getChildAt(0));
        assertSame(EscapeHaikou.NendIconView, ads.getChildAt(1));
        // Exactly this one line reaches the native log during launch, and the purchase test
        // expects it first as well.
        assertEquals(List.of("setAppCInitialized true"), log("cocos2dcpp"));
        assertTrue(log("Metaps").contains("initialize"));
    }

    @Test
    public void nendBannerAndIconsStartOffScreenAndMoveIn() {
        // assertSame checks the exact layout-params objects the activity keeps, not equal values:
        // Out before the start calls, Bottom and Center after them.
        assertSame(EscapeHaikou.NendBannerLayoutParamsOut, EscapeHaikou.NendBannerView.getLayoutParams());
        assertSame(EscapeHaikou.NendIconLayoutParamsOut, EscapeHaikou.NendIconView.getLayoutParams());
        EscapeHaikou.NendSartBanner();
        EscapeHaikou.NendStartIcons();
        // Lets any UI-thread work posted by the start calls run before the check.
        idle();
        assertSame(EscapeHaikou.NendBannerLayoutParamsBottom, EscapeHaikou.NendBannerView.getLayoutParams());
        assertSame(EscapeHaikou.NendIconLayoutParamsCenter, EscapeHaikou.NendIconView.getLayoutParams());
    }

    @Test
    public void appSeriesShowViewsTheUrl() {
        EscapeHaikou.AppSeriesShow("https://apps.example/series");
        assertViewed("https://apps.example/series");
    }

    @Test
    public void tweetEncodesHashtags() {
        EscapeHaikou.showTweetDialog("廃校から脱出した #脱出ゲーム #escape");
        // Uri.encode turns each '#' into %23 and the Japanese text into UTF-8 escapes, so the
        // hashtags stay in the status value instead of starting a URL fragment.
        assertViewed("http://twitter.com/home?status=" + Uri.encode("廃校から脱出した #脱出ゲーム #escape"));
    }

    @Test
    public void screenNameStaysOnTheTrackerForEvents() {
        EscapeHaikou.trackView("Stage1");
        EscapeHaikou.trackEvent("item", "use", "key");
        List<String> hits = log("GAv3");
        // Tracker keeps &cd from trackView and merges it into the event hit, and its TreeMap
        // prints the keys sorted: &cd, &ea, &ec, &el, &t. No &ev appears, since MapBuilder leaves
        // out a null value.
        assertEquals(List.of("send {&cd=Stage1, &t=appview}", "send {&cd=Stage1, &ea=use, &ec=item, &el=key, &t=event}"),
                hits.subList(hits.size() - 2, hits.size()));
    }

    @Test
    public void reviewDialogOpensTheStorePage() {
        EscapeHaikou.ReviewGoogleReview();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ありがとうございます", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("とある廃校からの脱出をプレイして頂き"));
        assertEquals("投稿しない", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Clicking the positive button must start the store page for this package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertViewed("market://details?id=jp.ixratra.escape.haikou");
    }

    @Test
    public void purchaseResultReachesNativeCodeOnlyForTheStoreRequest() {
        AppC.appCPurchaseShow();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        // 33581 is AppCCloud's PURCHASE_REQUEST_CODE, so this intent is its store screen.
        assertEquals(33581, store.requestCode);
        // A result for another request code, 1, must not reach native code; the store's result
        // does even when cancelled, as the single backPurchaseBuilder line shows.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("setAppCInitialized true", "backPurchaseBuilder"), log("cocos2dcpp"));
    }

    @Test
    public void pointsAreKeptByTheItemStore() {
        AppC.setPoint(10);
        AppC.setAddPoint(5);
        AppC.setUsePoint(3);
        // Setting 10, adding 5 and using 3 gives 12, and the same count is read back from the item
        // store under "itemKeys", so AppC keeps its points there.
        assertEquals(12, AppC.getPointCount());
        assertEquals(12, new AppCCloud(activity).Purchase.getItemCount("itemKeys"));
    }

    @Test
    public void adWallsReachTheirSdks() {
        AppC.appCShowWall();
        GameFeat.showWall();
        new Metaps().goMetapsOfferWall();
        assertTrue(log("AppCCloud").contains("callWebActivity"));
        assertTrue(log("GameFeat").contains("show offer wall for EscapeHaikou"));
        List<String> metaps = log("MetapsSDK");
        // runInstallReport must come just before the offer wall opens.
        assertEquals(List.of("runInstallReport", "launchOfferWall for EscapeHaikou"),
                metaps.subList(metaps.size() - 2, metaps.size()));
    }

    /**
     * Runs one AID show call, drains the looper, and checks that the newest dialog is showing,
     * cannot be cancelled and shows the expected media code and style.
     */
    private static Dialog showAid(Runnable show, String adText) {
        show.run();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(adText, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void aidPopupsShowAndTheExitPopupQuits() {
        Dialog image = showAid(AidPlugin::showDialogOnDemand, EscapeHaikou.AID_MEDIA_CODE + " POPUP_IMAGE");
        // button2 is the dialog's Close, which only dismisses it.
        image.findViewById(android.R.id.button2).performClick();
        assertFalse(image.isShowing());
        // Showing again builds a new dialog rather than reusing the closed one.
        assertNotSame(image, showAid(AidPlugin::showDialogOnDemand, EscapeHaikou.AID_MEDIA_CODE + " POPUP_IMAGE"));
        showAid(AidPlugin::showDialogOnDemandText, EscapeHaikou.AID_MEDIA_CODE_TEXT + " PLAIN_TEXT");
        // The exit dialog adds button1, Quit, which finishes the activity; the test also expects
        // AppC's finish to be logged.
        Dialog exit = showAid(AidPlugin::showDialogOnExit, EscapeHaikou.AID_MEDIA_CODE + " POPUP_IMAGE");
        exit.findViewById(android.R.id.button1).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(log("AppCCloud").contains("finish"));
    }

    @Test
    public void metapsRewardsReachNativeCodeAndErrorsAreLogged() {
        MetapsReceiver receiver = new MetapsReceiver();
        // retrieve returns true and passes the 120 points on to native code.
        assertTrue(receiver.retrieve(120, new Offer("Game", "app1", "c1", 1, null)));
        assertTrue(log("cocos2dcpp").contains("GetRewardPoint 120"));
        assertTrue(receiver.finalizeOnError(new Offer(null, null, null, 3, null)));
        List<ShadowLog.LogItem> errors = ShadowLog.getLogsForTag("Metaps");
        // split with limit -1 keeps trailing empty strings, so all five lines of the last error
        // are compared: the null offer fields log as empty and 3 as "3".
        assertArrayEquals(new String[] {"", "", "", "3", ""}, errors.get(errors.size() - 1).msg.split("\n", -1));
    }
}
