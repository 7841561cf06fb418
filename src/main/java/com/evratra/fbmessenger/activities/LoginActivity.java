/*
 * Collects a username and password and, when the checkmark menu action is chosen, logs in on a
 * background task. The task shows the progress bar and calls the authentication controller off the
 * UI thread. It then hides the bar and either closes the screen with RESULT_OK or shows a toast.
 * retrieveSavedInstance restores nothing.
 */
package com.evratra.fbmessenger.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.evratra.fbmessenger.R;
import com.evratra.fbmessenger.controllers.AuthenticationController;
import com.ralralio.model.Authentication;

public class LoginActivity extends MainActivity {

	private static final String TAG = "LoginActivity";
	private ProgressBar progressBar;
	private EditText usernameEditText, passwordEditText;
	private AuthenticationController authController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		usernameEditText = (EditText) findViewById(R.id.usernameEditText);
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.checkmark_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value;
		switch (item.getItemId()) {
			case R.id.action_check:
				loginUser();
				value = true;
				break;
			default:
				value = super.onOptionsItemSelected(item);
				break;
		}
		return value;
	}

	/**
	 * Reached only from a non-null task result, so RESULT_OK tells the caller that login
	 * succeeded.
	 */
	public void finishActivity() {
		setResult(RESULT_OK);
		finish();
	}

	public void loginUser() {
		String username = usernameEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		// Both fields must be non-blank after trimming; a username of three spaces trims to an
		// empty string and shows the resource toast instead of starting a task.
		if (!username.trim().equalsIgnoreCase("") && !password.trim().equalsIgnoreCase(""))
			new LoginTask(username, password).execute();
		else
			MyApplication.displayToast(getResources().getString(R.string.no_username_password_message));
	}

	@Override
	public void retrieveSavedInstance(Bundle savedInstanceState) {

	}

	class LoginTask extends AsyncTask<Void, Void, Authentication> {

		private AuthenticationController authController;
		private String username, password;

		public LoginTask(String username, String password) {
			this.username = username;
			this.password = password;
			authController = new AuthenticationController();
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		/**
		 * Any exception is printed and turned into a null result, so every failure ends in the
		 * same toast.
		 */
		@Override
		protected Authentication doInBackground(Void... params) {
			Authentication authentication = null;
			try {
				authentication = authController.loginUser(username, password);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return authentication;
		}

		@Override
		protected void onPostExecute(Authentication result) {
			// The bar is hidden on both outcomes before the result is checked.
			progressBar.setVisibility(View.GONE);
			if (result != null)
				finishActivity();
			else
				MyApplication.displayToast("Cannot login at this time");
		}
	}

}
