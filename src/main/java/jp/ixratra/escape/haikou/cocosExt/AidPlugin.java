/*
 * Wraps the AID ad controller so native code can show ads through static calls. Each constructor
 * call records itself in a static slot chosen by its creative style: POPUP_IMAGE goes to
 * _instance, any other style goes to _textInstance. A later construction replaces the earlier one.
 * Only the popup controller gets the dialog blocker. The static show methods post to the main
 * looper and use whichever instance is current, so the matching controller must have been
 * constructed first.
 */
package jp.ixratra.escape.haikou.cocosExt;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import jp.live_aid.aid.AdController;

/**
 * AdController wrapper that keeps the last image popup in _instance and the last text ad in
 * _textInstance, so native code can show them through static methods.
 */
public class AidPlugin extends AdController {
	private static AidPlugin _instance = null;
	private static AidPlugin _textInstance = null;
	private static class AidPluginDialogBlocker implements DialogBlocker {
		@Override
		public boolean shouldBlock(AdController ctrl, DialogType dialogType) {
			boolean result = false;
			// Exit dialogs and plain-text controllers are never blocked; other dialogs depend on
			// how many attempts of that type have been counted.
			if (dialogType != DialogType.ON_EXIT) {
				if (ctrl.getCreativeStyle() == CreativeStyle.PLAIN_TEXT) {
					// テキスト広告はブロックしない
				} else {
					int count = ctrl.countAttemptsToShowDialogOfType(dialogType);
					if ((count % 1) != 0) {
						result = true;
					}
				}
			}
			return result;
		}
	}
	public AidPlugin(String mediaCode, Activity activity, CreativeStyle creativeStyle) {
		super(mediaCode, activity);
		
		if (AdController.CreativeStyle.POPUP_IMAGE == creativeStyle){
			_instance = this;	
			_instance.setCreativeStyle(creativeStyle);
			setDialogBlocker(new AidPluginDialogBlocker());
		}
		else{
			_textInstance = this;	
			_textInstance.setCreativeStyle(creativeStyle);
		}
	}
	@Override
	protected void dialogCloseButtonWasClicked(Dialog dialog, View closeButton) {
		super.dialogCloseButtonWasClicked(dialog, closeButton);
	}
	@Override
	protected void dialogDidCreated(Dialog dialog) {
		super.dialogDidCreated(dialog);
		// Because the dialog is not cancelable, the back key cannot dismiss it; the user has to
		// use its own buttons.
		dialog.setCancelable(false);
	}
	@Override
	protected void dialogDidShow(Dialog dialog) {
		super.dialogDidShow(dialog);
	}
	@Override
	protected void dialogQuitButtonWasClicked(Dialog dialog, View quitButton) {
		super.dialogQuitButtonWasClicked(dialog, quitButton);
	}
	
	public static void showDialogOnExit() {
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
		mainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				_instance.showDialog(AdController.DialogType.ON_EXIT);
			}
		});
	}
	public static void showDialogOnDemand() {
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
		mainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				_instance.showDialog(AdController.DialogType.ON_DEMAND);
			}
		});
	}
	
	public static void showDialogOnDemandText() {
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
		mainThreadHandler.post(new Runnable() {
			@Override
			public void run() {	
				_textInstance.showDialog(AdController.DialogType.ON_DEMAND);
			}
		});
	}
}
