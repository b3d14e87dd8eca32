package com.standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the sign-in pages of the QQ, Weibo and WeChat services: the person types the account
 * they sign in with (android.R.id.edit) and taps 登录 (android.R.id.button1); the service that
 * started the page makes the result handed back to the caller. Back cancels with no result.
 */
public class SignInActivity extends Activity {

	/** The signing-in service: makes the result data for the account. */
	public interface Service {
		Intent signIn(String account);
	}

	private static Service pendingService;
	private EditText accountEdit;

	public static void start(Activity activity, int requestCode, String title, Service service) {
		pendingService = service;
		activity.startActivityForResult(new Intent(activity, SignInActivity.class).putExtra("title", title), requestCode);
	}

	/** The id the service keeps for an account: the same account in the same scope gets the same id. */
	public static String id(String scope, String account) {
		return UUID.nameUUIDFromBytes((scope + ":" + account).getBytes(StandardCharsets.UTF_8))
				.toString().replace("-", "").toUpperCase(Locale.US);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		accountEdit = new EditText(this);
		accountEdit.setId(android.R.id.edit);
		accountEdit.setHint("账号");
		layout.addView(accountEdit);
		Button signInButton = new Button(this);
		signInButton.setId(android.R.id.button1);
		signInButton.setText("登录");
		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = accountEdit.getText().toString().trim();
				if (account.length() > 0) {
					setResult(RESULT_OK, pendingService.signIn(account));
					finish();
				}
			}
		});
		layout.addView(signInButton);
		setContentView(layout);
	}
}
