package jp.live_aid.aid;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the AID ad SDK's controller. Nothing is fetched: showDialog shows a plain dialog
 * with a placeholder in place of the ad (android.R.id.message), a close button (button2) and, on
 * exit, a quit button (button1).
 */
public class AdController {
    public enum CreativeStyle { POPUP_IMAGE, PLAIN_TEXT }

    public enum DialogType { ON_EXIT, ON_DEMAND }

    public interface DialogBlocker {
        boolean shouldBlock(AdController ctrl, DialogType dialogType);
    }

    private static final String TAG = "AID";
    private final String mediaCode;
    private final Activity activity;
    private CreativeStyle creativeStyle = CreativeStyle.POPUP_IMAGE;
    private DialogBlocker dialogBlocker;
    private final Map<DialogType, Integer> attempts = new EnumMap<DialogType, Integer>(DialogType.class);

    public AdController(String mediaCode, Activity activity) {
        this.mediaCode = mediaCode;
        this.activity = activity;
    }

    public void setCreativeStyle(CreativeStyle creativeStyle) {
        this.creativeStyle = creativeStyle;
    }

    public CreativeStyle getCreativeStyle() {
        return creativeStyle;
    }

    public void setDialogBlocker(DialogBlocker dialogBlocker) {
        this.dialogBlocker = dialogBlocker;
    }

    public int countAttemptsToShowDialogOfType(DialogType dialogType) {
        Integer count = attempts.get(dialogType);
        return count == null ? 0 : count;
    }

    public void startPreloading() {
        Log.d(TAG, "startPreloading " + mediaCode);
    }

    public void stopPreloading() {
        Log.d(TAG, "stopPreloading " + mediaCode);
    }

    public void showDialog(DialogType dialogType) {
        attempts.put(dialogType, countAttemptsToShowDialogOfType(dialogType) + 1);
        if (dialogBlocker != null && dialogBlocker.shouldBlock(this, dialogType)) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        View.OnClickListener buttons = new View.OnClickListener() {
            public void onClick(View button) {
                if (button.getId() == android.R.id.button1) {
                    dialogQuitButtonWasClicked(dialog, button);
                } else {
                    dialogCloseButtonWasClicked(dialog, button);
                }
            }
        };
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView ad = new TextView(activity);
        ad.setId(android.R.id.message);
        ad.setText(mediaCode + " " + creativeStyle);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.YELLOW);
        layout.addView(ad);
        addButton(layout, android.R.id.button2, "Close", buttons);
        if (dialogType == DialogType.ON_EXIT) {
            addButton(layout, android.R.id.button1, "Quit", buttons);
        }
        dialog.setContentView(layout);
        dialogDidCreated(dialog);
        dialog.show();
        dialogDidShow(dialog);
    }

    private void addButton(LinearLayout layout, int id, String text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    protected void dialogDidCreated(Dialog dialog) {
    }

    protected void dialogDidShow(Dialog dialog) {
        Log.d(TAG, "dialogDidShow " + mediaCode);
    }

    protected void dialogCloseButtonWasClicked(Dialog dialog, View closeButton) {
        dialog.dismiss();
    }

    protected void dialogQuitButtonWasClicked(Dialog dialog, View quitButton) {
        dialog.dismiss();
        activity.finish();
    }
}
