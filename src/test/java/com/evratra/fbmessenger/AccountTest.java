/*
 * Exercises account registration and login through the real register and login screens, plus the
 * copy-link dialog, with each request going to the API server that AppTestRunner starts. A screen
 * is filled in by typing into its fields and pressing its check menu item, then waitFor runs the
 * main looper until the server's answer has been posted back. Tests share the application's single
 * client and MyPrefrences, so assertSessionSavedFor checks that both agree after a login; fresh
 * random user names keep accounts made by different tests from clashing on the same server.
 */
package com.evratra.fbmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.evratra.fbmessenger.activities.DummyActivity;
import com.evratra.fbmessenger.activities.LoginActivity;
import com.evratra.fbmessenger.activities.MyApplication;
import com.evratra.fbmessenger.activities.RegisterActivity;
import com.evratra.fbmessenger.controllers.UserController;
import com.evratra.fbmessenger.statics.ActivityLauncher;
import com.evratra.fbmessenger.statics.MyPrefrences;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.User;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	/**
	 * Every account in these tests uses this one password; only the user name and email vary.
	 */
	private static final String PASSWORD = "secret";

	@Test
	public void registeringMakesTheAccountAndLogsIn() throws Exception {
		String name = newName();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.emailEditText, name + "@example.com");
		type(register, R.id.usernameEditText, name);
		type(register, R.id.passwordEditText, PASSWORD);
		// Pressing the check item is what submits the form; the answer comes back on the looper,
		// so nothing is decided until waitFor runs it.
		shadowOf(register).clickMenuItem(R.id.action_check);

		// Finishing is the success signal here; the result code then tells success from any other
		// way of finishing.
		waitFor(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertSessionSavedFor(name);
	}

	@Test
	public void registeringATakenUserNameIsRefused() throws Exception {
		// The name is taken by registering it first; only the email differs in the second attempt,
		// so the refusal can come only from the user name.
		String name = registered();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.emailEditText, newName() + "@example.com");
		type(register, R.id.usernameEditText, name);
		type(register, R.id.passwordEditText, PASSWORD);
		shadowOf(register).clickMenuItem(R.id.action_check);

		// The failure shows only as a toast, and the screen must stay open so the user can try
		// another name.
		waitFor(() -> "Cannot register at this time".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
	}

	@Test
	public void loggingInSavesTheSessionAndFinishes() throws Exception {
		String name = registered();
		// Logging out and clearing the preferences drops the session left by registering, so the
		// checks below can only pass if logging in saved a new one.
		MyApplication.APPLICATION.getClient().logout();
		MyPrefrences.clearMyPrefrences();

		LoginActivity login = login(name, PASSWORD);
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertSessionSavedFor(name);

		// Started again once the user's token has run out, the app renews it with the saved refresh token.
		MyPrefrences.saveAccessTokenExpirationDate(1);
		MyApplication.APPLICATION.initClient();
		// The same check as after login: the renewed access and refresh tokens must be the
		// client's and must also be saved.
		assertSessionSavedFor(name);
	}

	@Test
	public void loginRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
		String name = registered();
		// A password of one space counts as empty: the toast is there straight after the press,
		// without running the looper.
		LoginActivity login = login(name, " ");
		assertEquals(app.getString(R.string.no_username_password_message), ShadowToast.getTextOfLatestToast());

		// The same screen is reused; the correct user name stays in place and only the password
		// changes, so the refusal comes from the password.
		type(login, R.id.passwordEditText, "wrong");
		shadowOf(login).clickMenuItem(R.id.action_check);
		waitFor(() -> "Cannot login at this time".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}

	@Test
	public void copyLinkDialogShowsTheShareAndDeleteUrls() {
		Activity activity = Robolectric.buildActivity(DummyActivity.class).setup().get();
		// Both URLs are built from the app's own URL prefixes; the dialog must show them
		// unchanged.
		String share = app.getString(R.string.evratra_share_url_url) + "abc";
		String delete = app.getString(R.string.evratra_delete_url_url) + "abc/delete/t1";
		ActivityLauncher.launchCopyLinkDialog(activity, share, delete);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(share, ((TextView) dialog.findViewById(R.id.shareUrlText)).getText().toString());
		assertEquals(delete, ((TextView) dialog.findViewById(R.id.deleteUrlText)).getText().toString());
	}

	/**
	 * "u" followed by the first 8 hex characters of a random UUID, e.g. "u3f2a9c1b", nine
	 * characters in all.
	 */
	private static String newName() {
		return "u" + UUID.randomUUID().toString().substring(0, 8);
	}

	/** Makes an account through the app's controller, as the register screen does. */
	private static String registered() throws Exception {
		// The email is derived from the name, so each account's email is as unique as its name.
		User user = new User();
		user.setUsername(newName());
		user.setEmail(user.getUsername() + "@example.com");
		new UserController().registerUser(user, PASSWORD);
		return user.getUsername();
	}

	/**
	 * Opens a fresh login screen, fills both fields and submits; the caller decides whether and
	 * for what to wait.
	 */
	private static LoginActivity login(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.usernameEditText, name);
		type(login, R.id.passwordEditText, password);
		shadowOf(login).clickMenuItem(R.id.action_check);
		return login;
	}

	/**
	 * Sets the text directly, as if typed; the id must name an EditText in the activity's layout
	 * or the cast fails.
	 */
	private static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	/**
	 * Checks the session both ways: the server's answer about the client's user must carry the
	 * expected name, and the preferences must hold that user's id and the client's exact tokens.
	 */
	private static void assertSessionSavedFor(String name) throws Exception {
		EvraTraClient client = MyApplication.APPLICATION.getClient();
		User me = client.getMyUserInfo();
		assertEquals(name, me.getUsername());
		assertEquals(me.getId(), MyPrefrences.getMyUserid());
		assertEquals(client.getAccessToken(), MyPrefrences.getSavedAccessToken());
		// Checked before the equality below, so two missing refresh tokens cannot pass as equal.
		assertNotNull(MyPrefrences.getRefreshToken());
		assertEquals(client.getRefreshToken(), MyPrefrences.getRefreshToken());
	}
}
