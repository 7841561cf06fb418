/*
 * Runs the app's controllers and EvraTraClient against an HTTPS API and checks what their
 * listeners receive: users, follows, media, votes, tags, feeds, animations and sessions, plus
 * token renewal, failures and the pings the client sends about its requests. Every asynchronous
 * call goes through result(), which hands a Heard listener to the request and blocks up to ten
 * seconds on its future. Some tests point a second client at a local HttpsServer that fails every
 * request, or at a port with nothing listening. Watch, installed as the JVM's default
 * ResponseCache, sees each request URI and response header without changing any response.
 */
package com.ralralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.evratra.fbmessenger.AppTest;
import com.evratra.fbmessenger.activities.MyApplication;
import com.evratra.fbmessenger.controllers.AuthenticationController;
import com.evratra.fbmessenger.controllers.AnimationController;
import com.evratra.fbmessenger.controllers.KeywordController;
import com.evratra.fbmessenger.controllers.PingController;
import com.evratra.fbmessenger.controllers.SnapController;
import com.evratra.fbmessenger.controllers.UserController;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Animation;
import com.ralralio.model.Keyword;
import com.ralralio.model.Location;
import com.ralralio.model.Media;
import com.ralralio.model.Relationship;
import com.ralralio.model.Snap;
import com.ralralio.model.User;
import com.ralralio.model.Vote;
import com.ralralio.requests.helper.CloudRequestListener;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.InetSocketAddress;
import java.net.ResponseCache;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

import apistandin.ApiServer;

public class ClientTest extends AppTest {

	/**
	 * The application's single client; tests change its token and session, so each test sets up
	 * the state it needs first.
	 */
	private final EvraTraClient client = MyApplication.APPLICATION.getClient();
	private final UserController users = new UserController();

	@After
	public void stopWatching() {
		// ResponseCache.setDefault is JVM-wide, so a Watch left in place would keep recording the
		// requests of later tests.
		ResponseCache.setDefault(null);
	}

	@Test
	public void controllersAndClientReachUsersMediaTagsFeedAndAnimations() throws Exception {
		User friend = register();
		User me = register();
		// The usernames are random, so searching for friend's name with a limit of 5 should find
		// that one account first.
		assertEquals(friend.getId(), ((User[]) result(l -> users.searchUsers(friend.getUsername(), 5, l)))[0].getId());
		result(l -> users.followUser(friend.getId(), l));
		assertEquals(me.getId(), ((User[]) result(l -> users.getUserFollowers(friend.getId(), null, null, l)))[0].getId());
		// Following and then unfollowing must leave the outgoing status false, so the relationship
		// check below covers unFollowUser.
		result(l -> users.unFollowUser(friend.getId(), l));
		assertFalse(((Relationship) result(l -> users.getUserRelationship(friend.getId(), l))).getOutGoingStatus());

		// The tag carries this user's id, so only media from this run can match it in the tag
		// lookup below.
		String tag = "t" + me.getId();
		Media media = new Media();
		media.setUploadMediaId((String) result(l -> client.uploadFile(photo(), l)));
		// Non-ASCII letters and a surrogate pair check that the description comes back unchanged
		// after the save and the read.
		media.setDescription("Blåbær på fjellet \uD83E\uDED0 #" + tag);
		Location at = new Location();
		// Longitude first, latitude second: the first value takes the ±180 range and the second
		// ±90, as ModelRulesTest checks.
		at.setCoordinates(new float[] {13.4f, 52.5f});
		media.setLocation(at);
		String id = ((Media) result(l -> client.saveMedia(media, l))).getId();
		assertEquals("Blåbær på fjellet \uD83E\uDED0 #" + tag, ((Media) result(l -> client.getMedia(id, l))).getDescription());
		Vote vote = new Vote();
		vote.setMediaId(id);
		vote.setType(Vote.VOTE_TYPE.TANK);
		result(l -> client.saveVote(vote, l));
		// A TANK vote on the media must make it the newest entry of the user's voted-on list
		// filtered by that type.
		assertEquals(id, ((Media[]) result(l -> users.getSelfMediaVotedOn(Vote.VOTE_TYPE.TANK, 5, null, null, null, l)))[0].getId());
		assertEquals(id, ((Media[]) result(l -> client.getRecentMediaByTag(tag, 5, null, null, l)))[0].getId());
		assertEquals(id, ((Media[]) result(l -> client.getSelfFeed(5, null, null, null, null, l)))[0].getId());

		// The counts and ids below depend on the fixed animation data the server loads, not on
		// anything this test creates.
		Animation[] love = (Animation[]) result(l -> new AnimationController().getAnimations(0, null, null, new String[] {"love"}, l));
		assertEquals(2, love.length);
		Keyword party = ((Keyword[]) result(l -> new KeywordController().getAnimationsByKeyword("party", 5, true, true, l)))[0];
		assertEquals("3", party.getAnimations()[0].getId());

		client.resetClient();
		// After resetClient the access token is gone, yet getMyUserInfo must still answer as the
		// last registered user.
		assertNull(client.getAccessToken());
		assertEquals(me.getId(), client.getMyUserInfo().getId());
		new AuthenticationController().loginUser(friend.getUsername(), "secret");
		assertEquals(friend.getId(), client.getMyUserInfo().getId());
		client.logout();
		// Once logged out, getMyUserInfo reports the failure as an ExecutionException instead of
		// returning a user.
		assertThrows(ExecutionException.class, client::getMyUserInfo);
	}

	@Test
	public void aRefusedTokenIsRenewedAndTheRequestRetriedOnce() throws Exception {
		// An expiry of Long.MAX_VALUE stops the client from renewing on time, so only the server's
		// refusal of the token can start the renewal.
		client.setAccessToken("expired", Long.MAX_VALUE);
		Heard heard = new Heard();
		new AnimationController().getAnimations(0, null, null, null, heard);

		assertEquals(5, ((Animation[]) heard.result.get(10, TimeUnit.SECONDS)).length);
		// Exactly one failure with retrying set: the refused request is retried once with the new
		// token and then succeeds.
		assertEquals(1, heard.retries.get());
		assertNotEquals("expired", client.getAccessToken());
	}

	@Test
	public void aRefusedUserTokenIsRenewedWithTheRefreshToken() throws Exception {
		register();
		client.setAccessToken("expired", Long.MAX_VALUE);
		// The feed can only be read after the refused token is renewed, and a freshly registered
		// user with no follows and no media gets an empty one.
		assertEquals(0, ((Media[]) result(l -> client.getSelfFeed(5, null, null, null, null, l))).length);
	}

	@Test
	public void aServerErrorFailsToTheListenerAndSendsAClientErrorPing() throws Exception {
		// A server on this machine that fails every request, with the stand-in's TLS
		HttpsServer failing = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		// A free port is chosen by binding to 0, and ApiServer.tls() gives this server the same
		// TLS key material.
		failing.setHttpsConfigurator(new HttpsConfigurator(ApiServer.tls()));
		List<String> asked = Collections.synchronizedList(new ArrayList<>());
		failing.createContext("/", exchange -> {
			// Keeps the raw query of each request, which lets the test find the client's error
			// ping later.
			asked.add(exchange.getRequestURI().getRawQuery());
			// A length of -1 sends the 500 status with no body at all.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		try {
			EvraTraClient failingClient = new EvraTraClient("localhost:" + failing.getAddress().getPort(), "key", "secret", client.getDevice());
			failingClient.setAccessToken("token", Long.MAX_VALUE);
			Heard heard = new Heard();
			failingClient.getKeywords(heard);

			ExecutionException failure = assertThrows(ExecutionException.class, () -> heard.result.get(10, TimeUnit.SECONDS));
			// The failure passed to the listener must name the HTTP status at the end of its
			// message.
			assertTrue(failure.getCause().getMessage().endsWith("Code: 500"));
			// The error ping goes out separately from the failed request, so the test polls for it
			// instead of checking at once.
			waitFor(() -> asked.stream().anyMatch(query -> query != null && query.contains("event=clientError")));
			// The check runs on the raw query, so the payload key must arrive with its brackets as
			// written here.
			assertTrue(asked.stream().anyMatch(query -> query != null && query.contains("event=clientError") && query.contains("payload[name]=500")));
		} finally {
			failing.stop(0);
		}
	}

	@Test
	public void aNetworkFaultFailsToTheListener() throws Exception {
		// Binding to port 0 and closing at once yields a local port that nothing listens on, so
		// connecting to it should be refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		EvraTraClient offline = new EvraTraClient("localhost:" + closed.getLocalPort(), "key", "secret", client.getDevice());
		offline.setAccessToken("token", Long.MAX_VALUE);
		Heard heard = new Heard();
		offline.getKeywords(heard);
		// A connection fault must reach the listener as a final failure within ten seconds rather
		// than leaving the future open.
		assertThrows(ExecutionException.class, () -> heard.result.get(10, TimeUnit.SECONDS));
	}

	@Test
	public void everyRequestButAPingSendsItsResponseTime() throws Exception {
		Watch watch = watch();
		result(l -> new PingController().pingClient("opened", null, l));
		result(l -> new KeywordController().getKeywords(l));

		// Request ids are looked up by raw path plus query, exactly as Watch.put keys them.
		String keywords = watch.answers.get("/animations/keywords"), ping = watch.answers.get("/ping?event=opened");
		assertNotNull(ping);
		// A later request must carry request_id set to the keywords answer's id, which is how the
		// client reports that request's response time.
		waitFor(() -> watch.find("request_id=" + keywords) != null);
		// No request may carry the ping's own id, since pings do not report their response time.
		assertNull(watch.find("request_id=" + ping));
	}

	@Test
	public void puttingASnapWithAWrongDeleteTokenFailsToTheListener() throws Exception {
		SnapController snaps = new SnapController();
		Snap snap = new Snap();
		snap.setUploadId((String) result(l -> snaps.uploadSnap(photo(), l)));
		Snap saved = (Snap) result(l -> snaps.saveSnap(snap, l));
		// Any token other than the one the server issued for this snap must be refused.
		saved.setDeleteToken("wrong");
		Heard heard = new Heard();
		snaps.putSnap(saved, heard);

		ExecutionException failure = assertThrows(ExecutionException.class, () -> heard.result.get(10, TimeUnit.SECONDS));
		// The refusal has to arrive as status 403 in the message of the failure given to the
		// listener.
		assertTrue(failure.getCause().getMessage().endsWith("Code: 403"));
	}

	@Test
	public void uploadingAMissingFileThrowsAtOnce() {
		// A missing file must make uploadSnap throw to the caller straight away, before any
		// listener is called.
		assertThrows(FileNotFoundException.class, () -> new SnapController().uploadSnap(new File(app.getCacheDir(), "missing.png"), new Heard()));
	}

	/** Makes an account through the app's controller and, the last session ended, logs in as it. */
	private User register() throws Exception {
		User user = new User();
		// The first eight characters of a random UUID are hex digits, so each call gets a fresh
		// name the server's taken-name check will not refuse.
		user.setUsername("u" + UUID.randomUUID().toString().substring(0, 8));
		user.setEmail(user.getUsername() + "@example.com");
		client.logout();
		return users.registerUser(user, "secret");
	}

	private File photo() throws Exception {
		File file = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes an 8 by 8 bitmap as PNG so the upload calls have a real file to send.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static Watch watch() {
		Watch watch = new Watch();
		// Every connection that consults the default ResponseCache reports to this Watch until
		// stopWatching clears it.
		ResponseCache.setDefault(watch);
		return watch;
	}

	/**
	 * Notes the address of every request the app's connections make, and the request id the
	 * stand-in gave each answer (by path and query).
	 */
	static class Watch extends ResponseCache {
		/**
		 * Each URI a connection asked the cache about, in the order asked.
		 */
		final List<URI> sent = Collections.synchronizedList(new ArrayList<>());
		/**
		 * Request id per path and query, e.g. "/ping?event=opened" mapped to that answer's
		 * X-PT-REQUEST-ID header.
		 */
		final Map<String, String> answers = new ConcurrentHashMap<>();

		@Override
		public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
			sent.add(uri);
			// Null is a cache miss, so every request still goes to the server.
			return null;
		}

		@Override
		public CacheRequest put(URI uri, URLConnection connection) {
			answers.put(uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()), connection.getHeaderField("X-PT-REQUEST-ID"));
			// Null tells the connection there is nowhere to store the body, so nothing is ever
			// cached.
			return null;
		}

		String find(String part) {
			// Iterating a synchronized list needs its lock held by hand, or a request added
			// meanwhile could break the loop.
			synchronized (sent) {
				for (URI uri : sent)
					if (uri.getRawQuery() != null && uri.getRawQuery().contains(part))
						return uri.getRawQuery();
			}
			return null;
		}
	}

	interface Call {
		/**
		 * Lets a lambda that throws checked exceptions, such as uploadFile's, be passed to
		 * result().
		 */
		void send(CloudRequestListener listener) throws Exception;
	}

	/** Sends one request and waits for the result its listener hears. */
	private static Object result(Call call) throws Exception {
		Heard heard = new Heard();
		call.send(heard);
		// A final failure surfaces as ExecutionException and silence as TimeoutException after ten
		// seconds.
		return heard.result.get(10, TimeUnit.SECONDS);
	}

	/** A listener keeping the result or final failure, and counting the failures that are retried. */
	static class Heard implements CloudRequestListener {
		/**
		 * Completed once, either with the value from finishedRequest or with the final failure.
		 */
		final CompletableFuture<Object> result = new CompletableFuture<>();
		final AtomicInteger retries = new AtomicInteger();

		@Override
		public void finishedRequest(Object value) {
			result.complete(value);
		}

		@Override
		public void failed(Exception e, boolean retrying) {
			// A failure the client is about to retry must not complete the future, or the answer
			// of the retry would be lost.
			if (retrying)
				retries.incrementAndGet();
			else
				result.completeExceptionally(e);
		}
	}
}
