/*
 * Collects email, username and password and, from the checkmark menu action, registers a user on a
 * background task. The email and username go into a User object and the password travels beside
 * it. A non-null saved user closes the screen with RESULT_OK, while a null one shows a toast.
 */
package com.evratra.fbmessenger.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.evratra.fbmessenger.R;
import com.evratra.fbmessenger.controllers.UserController;
import com.ralralio.model.User;

public class RegisterActivity extends MainActivity {

	private EditText  usernameEditText, passwordEditText, emailEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		usernameEditText = (EditText) findViewById(R.id.usernameEditText);
		emailEditText = (EditText) findViewById(R.id.emailEditText);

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
				register();
				value = true;
				break;
			default:
				value = super.onOptionsItemSelected(item);
				break;
		}
		return value;
	}

	/**
	 * No input is checked here: empty fields reach the controller as empty strings.
	 */
	public void register() {
		String email = emailEditText.getText().toString();
		String username = usernameEditText.getText().toString();
		String password = passwordEditText.getText().toString();

		User user = new User();
		user.setEmail(email);
		user.setUsername(username);
		new RegisterTask(user, password).execute();
	}

	/**
	 * Reached only with a non-null saved user, so RESULT_OK signals a completed registration.
	 */
	public void finishActivity() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void retrieveSavedInstance(Bundle savedInstanceState) {

	}

	class RegisterTask extends AsyncTask<Void, Void, User> {

		private UserController userController;
		private User user;
		private String password;

		public RegisterTask(User user, String password) {
			this.user = user;
			this.password = password;
			userController = new UserController();
		}

		/**
		 * No progress is shown while the request runs.
		 */
		@Override
		protected void onPreExecute() {
		}

		/**
		 * Every exception is printed and becomes null, which onPostExecute reports with the same
		 * toast.
		 */
		@Override
		protected User doInBackground(Void... params) {
			User savedUser = null;
			try {
				savedUser = userController.registerUser(user, password);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return savedUser;
		}

		@Override
		protected void onPostExecute(User savedUser) {
			if (savedUser != null)
				finishActivity();
			else
				MyApplication.displayToast("Cannot register at this time");
		}
	}

}
