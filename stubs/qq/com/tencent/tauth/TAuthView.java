// Stand-in for the QQ sign-in SDK (not the real SDK): instead of QQ's authorisation page it asks
// for a QQ account name, then answers the app's "com.tencent.auth.BROWSER" broadcast with an
// access token for that account (or an error when the user cancels).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TAuthView extends Activity {
	public static final String ACTION = "com.tencent.auth.BROWSER";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText account = new EditText(this);
		account.setHint("QQ");
		Button authorize = new Button(this);
		authorize.setText("授权 " + getIntent().getStringExtra("scope"));
		authorize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent(ACTION);
				if (account.getText().length() > 0) {
					result.putExtra("access_token", TencentOpenAPI.TOKEN_PREFIX + account.getText());
				} else {
					result.putExtra("error", "100");
					result.putExtra("error_description", "no account");
				}
				sendBroadcast(result);
				finish();
			}
		});
		layout.addView(account);
		layout.addView(authorize);
		setContentView(layout);
	}
}
