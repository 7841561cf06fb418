/*
 * Checks model rules and request building without a listener: Location's coordinate ranges,
 * TimeManager's UTC timestamp parsing, formatting and day arithmetic, the words Relationship and
 * Vote types map to, AnimationConfig's scale default, and the URLs, query strings and payloads the
 * request classes produce. Request objects get a null listener, and only their URL and parameter
 * strings are read.
 */
package com.ralralio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.evratra.fbmessenger.AppTest;
import com.evratra.fbmessenger.activities.MyApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.AnimationConfig;
import com.ralralio.model.Location;
import com.ralralio.model.Media;
import com.ralralio.model.Relationship;
import com.ralralio.model.Snap;
import com.ralralio.model.Vote;
import com.ralralio.model.helper.TimeManager;
import com.ralralio.requests.GetAnimationsRequest;
import com.ralralio.requests.GetUserRequest;
import com.ralralio.requests.PutSnapRequest;
import com.ralralio.requests.ReportMediaRequest;
import com.ralralio.requests.SaveMediaRequest;
import com.ralralio.requests.SearchUsersRequest;

import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Test;

public class ModelRulesTest extends AppTest {

	@Test
	public void locationRefusesCoordinatesOutOfRange() throws Exception {
		Location location = new Location();
		// -180 and 90 lie exactly on the bounds, so both ranges include their ends.
		location.setCoordinates(new float[] {-180f, 90f});
		assertThrows(Exception.class, () -> location.setCoordinates(new float[] {180.5f, 0f}));
		assertThrows(Exception.class, () -> location.setCoordinates(new float[] {0f, -90.5f}));
		// A third value is refused, so a location takes exactly two coordinates.
		assertThrows(Exception.class, () -> location.setCoordinates(new float[] {0f, 0f, 0f}));
		// Each refused call must leave the last accepted coordinates in place.
		assertArrayEquals(new float[] {-180f, 90f}, location.getCoordinates(), 0f);
	}

	@Test
	public void timeManagerReadsAndWritesUtcTimestamps() throws Exception {
		long now = System.currentTimeMillis();
		String stamp = TimeManager.convertTimeTZFromatToString(now);
		assertTrue(stamp.endsWith("Z"));
		// The round trip keeps milliseconds, so the formatted stamp holds the time exactly.
		assertEquals(now, TimeManager.getCalendarFromDate(stamp).getTimeInMillis());
		// 2016 is a leap year: 28 February plus two days passes 29 February and lands on 1 March.
		assertEquals("2016-03-01T00:00:00.000Z", TimeManager.convertTimeTZFromatToString(
				TimeManager.addDaysToDate("2016-02-28T00:00:00.000Z", 2).getTimeInMillis()));
		assertTrue(TimeManager.isDateInPast("2000-01-01T00:00:00.000Z"));
		// The millisecond overload counts a time one minute ahead as not yet past, and one
		// millisecond back as past.
		assertFalse(TimeManager.isDateInPast(now + 60_000));
		assertTrue(TimeManager.isDateInPast(now - 1));
		// A stamp without the .SSS milliseconds part does not match the expected format and is
		// refused.
		assertThrows(ParseException.class, () -> TimeManager.getCalendarFromDate("2016-02-28T00:00:00Z"));
	}

	@Test
	public void timeManagerReadsUtcTimestampsInAnotherDefaultZone() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			// This is 2016-03-01T00:00:00Z in epoch milliseconds; reading the stamp in Tokyo's
			// zone would shift it by nine hours.
			assertEquals(1456790400000L, TimeManager.getCalendarFromDate("2016-03-01T00:00:00.000Z").getTimeInMillis());
		} finally {
			// The default zone is JVM-wide, so it is restored even when the assertion fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void relationshipAndVoteTypesMapToTheirWords() {
		Relationship relationship = new Relationship();
		relationship.setActionType(Relationship.TYPE.UNBLOCK);
		// A TYPE maps to its lower-case word, here UNBLOCK to "unblock".
		assertEquals("unblock", relationship.getAction());
		assertTrue(relationship.isEqualActionType(Relationship.TYPE.UNBLOCK));
		assertFalse(relationship.isEqualActionType(Relationship.TYPE.FOLLOW));
		relationship.setActionType(Relationship.TYPE.APPROVE);
		assertTrue(relationship.isEqualActionType(Relationship.TYPE.APPROVE));

		assertEquals("tank", Vote.getStringVoteType(Vote.VOTE_TYPE.TANK));
		// A null type gives null instead of throwing.
		assertNull(Vote.getStringVoteType(null));
		Vote vote = new Vote();
		vote.setType(Vote.VOTE_TYPE.PING);
		assertTrue(vote.isPing());
	}

	@Test
	public void animationScaleOfZeroMeansFullSize() {
		AnimationConfig config = new AnimationConfig();
		config.setScale(0);
		// A scale of 0 is read back as 1, the full size, while any other value is kept as given.
		assertEquals(1f, config.getScale(), 0f);
		config.setScale(0.4f);
		assertEquals(0.4f, config.getScale(), 0f);
	}

	@Test
	public void requestsEncodeTheirPathParametersAndPayload() throws Exception {
		EvraTraClient client = MyApplication.APPLICATION.getClient();
		// A space becomes '+' and a slash becomes %2F, so "a b/c" stays one path segment.
		assertEquals("https://" + client.getEndPoint() + "/users/a+b%2Fc", new GetUserRequest(client, "a b/c", null).getURL());
		Set<String> query = new HashSet<>();
		for (String pair : new SearchUsersRequest(client, "tom & jerry", 5, null).getURLParams().split("&"))
			query.add(pair);
		// The pairs are compared as a set because the order of query parameters is not fixed; '&'
		// inside a value becomes %26.
		assertEquals(Set.of("q=tom+%26+jerry", "limit=5"), query);
		// Only the parameter that was given appears: the zero count and the nulls add nothing to
		// the query.
		assertEquals("min_id=3", new GetAnimationsRequest(client, 0, null, "3", null, null).getURLParams());
		assertEquals("reason=spam+%26+abuse", new ReportMediaRequest(client, "1", "spam & abuse", null).getPayloadParams());

		Media media = new Media();
		media.setUploadMediaId("7");
		media.setDescription("Sunset");
		JsonObject json = JsonParser.parseString(new SaveMediaRequest(client, media, null).getPayloadParams()).getAsJsonObject();
		// Exactly two keys means the fields that were never set are left out of the JSON.
		assertEquals(2, json.size());
		assertEquals("7", json.get("uploadId").getAsString());
		assertEquals("Sunset", json.get("description").getAsString());

		Snap snap = new Snap();
		snap.setId("9");
		snap.setDeleteToken("t1");
		json = JsonParser.parseString(new PutSnapRequest(client, snap, null).getPayloadParams()).getAsJsonObject();
		assertEquals("t1", json.get("delete_token").getAsString());
		// share_on_evratra is sent as true even though the snap never set it.
		assertTrue(json.get("share_on_evratra").getAsBoolean());
	}
}
