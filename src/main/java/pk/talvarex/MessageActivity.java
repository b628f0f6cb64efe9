/*
 * onCreate reads the message and the isNewVersion flag from the launching intent and builds the
 * dialog at once with type 1. The type goes into the shared Navigator.showCustomDialogType field,
 * which the OK handler reads back to decide whether to finish the activity. onDestroy dismisses
 * the dialog so it does not outlive the activity.
 */
package pk.talvarex;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows one message in a dialog. When started with isNewVersion, it also opens this app's store
 * page where a store app is there to open it.
 */
public class MessageActivity extends Activity {
	Dialog customDialog;
	Boolean isNewVersion = false;

	// here is the package name of your app.
	private static final String APP_PNAME = "pk.talvarex";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String message = intent.getStringExtra("message");
		// Defaults to false, so the store page opens only when the sender sets this extra.
		isNewVersion = intent.getBooleanExtra("isNewVersion", false);
		showCustomDialog(MessageActivity.this, message, 1);

	}

	public void showCustomDialog(Activity activity, String message, Integer showCustomDialogType) {
		customDialog = new Dialog(activity, R.style.customDialogTheme);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_dialog_message);
		Navigator.showCustomDialogType = showCustomDialogType;
		TextView messageTextView = (TextView) customDialog.findViewById(R.id.customDialog_msgText);
		messageTextView.setText(message);
		Button customDialog_okBtn = (Button) customDialog.findViewById(R.id.customDialog_okBtn);
		customDialog_okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				// Type 1 finishes the activity; the store intent below is still started after
				// finish.
				if (Navigator.showCustomDialogType == 1) {
					MessageActivity.this.finish();
				}
				if (isNewVersion) {
					try {
						// With no store app ActivityNotFoundException is thrown and ignored.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
					} catch (ActivityNotFoundException e) {
					}
				}
			}
		});
		customDialog.show();
	}

	@Override
	protected void onDestroy() {
		customDialog.dismiss();
		super.onDestroy();
	}
}
