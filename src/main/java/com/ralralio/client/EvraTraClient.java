/*
 * Wraps the API's request classes behind one object that holds the user's access and refresh
 * tokens, the access token's expiry instant and a cached current user, and passes itself to every
 * request it builds. Most methods hand a request to submitRequest, which attaches a response-time
 * ping, queues it on a static 30-thread pool and returns at once, with results going to the
 * caller's listener. Registration, login, client login, token refresh and user lookup instead
 * block on the Future and write the token fields. handleCloudRequestException gives a 401 one
 * token refresh and resubmission, and reports a 500 or 504 in a ping.
 */
package com.ralralio.client;

import com.ralralio.model.Authentication;
import com.ralralio.model.Comment;
import com.ralralio.model.Device;
import com.ralralio.model.Media;
import com.ralralio.model.PayloadPing;
import com.ralralio.model.Relationship;
import com.ralralio.model.Snap;
import com.ralralio.model.User;
import com.ralralio.model.Vote;
import com.ralralio.model.helper.TimeManager;
import com.ralralio.requests.AuthenticateClientRequest;
import com.ralralio.requests.AuthenticateUserRequest;
import com.ralralio.requests.CloudRequest;
import com.ralralio.requests.CloudRequestException;
import com.ralralio.requests.DeleteVoteRequest;
import com.ralralio.requests.GetAnimationKeywordsRequest;
import com.ralralio.requests.GetAnimationRequest;
import com.ralralio.requests.GetAnimationsByKeywordRequest;
import com.ralralio.requests.GetAnimationsRequest;
import com.ralralio.requests.GetGlobalRecentMediaRequest;
import com.ralralio.requests.GetMediaCommentsRequest;
import com.ralralio.requests.GetMediaRequest;
import com.ralralio.requests.GetMediaVotesRequest;
import com.ralralio.requests.GetMyInfoRequest;
import com.ralralio.requests.GetRecentMediasByTagRequest;
import com.ralralio.requests.GetSelfFeedRequest;
import com.ralralio.requests.GetSelfMediaVotedRequest;
import com.ralralio.requests.GetTagRequest;
import com.ralralio.requests.GetUserFollowedByRequest;
import com.ralralio.requests.GetUserFollowsRequest;
import com.ralralio.requests.GetUserRecentMediaRequest;
import com.ralralio.requests.GetUserRelationshipRequest;
import com.ralralio.requests.GetUserRequest;
import com.ralralio.requests.MediaUploadRequest;
import com.ralralio.requests.PingRequest;
import com.ralralio.requests.PingRequestTimeMs;
import com.ralralio.requests.PutSnapRequest;
import com.ralralio.requests.RefreshAccessTokenRequest;
import com.ralralio.requests.RegisterUserRequest;
import com.ralralio.requests.ReportMediaRequest;
import com.ralralio.requests.RetreiveRefreshTokenRequest;
import com.ralralio.requests.SaveCommentRequest;
import com.ralralio.requests.SaveMediaRequest;
import com.ralralio.requests.SaveRelationshipRequest;
import com.ralralio.requests.SaveSnapRequest;
import com.ralralio.requests.SaveVoteRequest;
import com.ralralio.requests.SearchMediaByLocationRequest;
import com.ralralio.requests.SearchUsersRequest;
import com.ralralio.requests.SearhTagsRequest;
import com.ralralio.requests.SnapUploadRequest;
import com.ralralio.requests.helper.CloudRequestListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Client for the EvraTra API. It holds the client credentials, the access and refresh tokens, and
 * the cached current user. Most calls are asynchronous: the request runs on the shared pool and
 * results reach the given listener.
 */
public class EvraTraClient {

	/**
	 * Default endpoint used by the two-argument constructor; the four-argument one takes baseURL
	 * from the caller.
	 */
	private static final String EVRATRA_API_URL = "api.example";
	/**
	 * Number of 401 retries allowed per request: handleCloudRequestException retries only while
	 * the request's counter is below this, so with 1 a request is resubmitted once and a second
	 * 401 reaches the listeners as a final failure.
	 */
	private static final int REFRESH_TOKEN_RETRIES = 1;

	/**
	 * Static, so every client instance shares these 30 threads; asynchronous requests and the
	 * blocking calls below all run here.
	 */
	private static ExecutorService threadExecuter = Executors.newFixedThreadPool(
																30,
																Executors.defaultThreadFactory()
																);
	private Device device;
	private String access_token;
	/**
	 * Expiry as an epoch-millisecond instant, computed from the server's expires-in seconds at the
	 * moment a token is stored.
	 */
	private long token_expiration;
	private String refresh_token;

	private String baseURL;
	/**
	 * Cached current user: filled lazily by getMyUserInfo, replaced by login and cleared by
	 * logout.
	 */
	private User me;
	private String client_name;
	private String client_key, client_secret;

	public String getEndPoint() {
		return this.baseURL;
	}

	public String getKey() {
		return this.client_key;
	}

	public String getAccessToken() {
		return this.access_token;
	}

	public String getSecret() {
		return this.client_secret;
	}

	public String getRefreshToken() {
		return this.refresh_token;
	}

	public long getAccessTokenExpiration() {
		return this.token_expiration;
	}

	public void setRefreshToken(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	/**
	 * The expiration is stored as given; the other writers store an epoch-millisecond instant,
	 * which is what isAccessTokenExpired compares against.
	 */
	public void setAccessToken(String access_token, long expiration) {
		this.access_token = access_token;
		this.token_expiration = expiration;
	}

	/**
	 * Passes the stored instant to TimeManager; a client that has never stored a token passes the
	 * field's default of 0.
	 */
	public boolean isAccessTokenExpired() throws ParseException {
		return TimeManager.isDateInPast(this.token_expiration);
	}

	/**
	 * Creates a new Client for access the EvraTra
	 */
	public EvraTraClient(String baseURL,String clientKey, String clientSecret, Device device) {
		this.baseURL = baseURL;
		this.device = device;
		setupClient(clientKey, clientSecret);
	}

	/**
	 * Unlike the other constructor this leaves device null and uses the default endpoint.
	 */
	public EvraTraClient(String clientKey, String clientSecret)
	{
		this.baseURL = EVRATRA_API_URL;
		this.setupClient(clientKey, clientSecret);
	}

	/**
	 * Sets the access token to null, which registerNewUser reads as the cue to fetch a client
	 * token first.
	 */
	private void setupClient(String clientKey, String clientSecret) {
		this.access_token = null;
		this.client_key = clientKey;
		this.client_secret = clientSecret;
	}
	
	/**
	 * Register a new user and automatically creates a login session
	 */
	public User registerNewUser(User user,String password) throws Exception
	{
		// A client token is obtained first when none is held, so the register request is built
		// while this client holds one. Example: expires-in 3600 gives an expiry of now plus
		// 3,600,000 ms.
		if (this.access_token == null)
		{
			Authentication auth = this.authenticateClient();
			this.access_token = auth.getAccessToken();
			this.token_expiration = Calendar.getInstance().getTimeInMillis() + (auth.getExpiresIn() * 1000L);
		}

		// Blocks the calling thread; the request is submitted directly rather than through
		// submitRequest, so no response-time ping is attached.
		User savedUser = threadExecuter.submit(new RegisterUserRequest(this, user, password)).get();
		if (savedUser != null)
		{
			// A successful registration logs in with the email of the passed-in user, replacing
			// the client token with the user's access token and setting the refresh token and
			// cached user.
			login(user.getEmail(),password);
		}
		return savedUser;
	}

	
	public void logout()
	{
		// Clears the cached user and both tokens; token_expiration is left as is until the next
		// token is stored.
		this.me = null;
		this.access_token = null;
		this.refresh_token = null;
	}

	/**
	 * Sets the client name.
	 */
	public void setClientName(String name){
		this.client_name = name;
	}
	
	public String getClientName(){
		return this.client_name;
	}
	
	public Device getDevice(){
		return this.device;
	}

	/**
	 * Decides the outcome of a failed request and reports it to every listener given; a null list
	 * is skipped in each branch.
	 */
	public void handleCloudRequestException(final CloudRequest<?> cloudRequest, CloudRequestException e, List<CloudRequestListener> listeners) 
	{
		// The retry branch needs both a counter below REFRESH_TOKEN_RETRIES and the 401 code in
		// the message. Trace with 1: first 401, counter 0 < 1, retry and counter becomes 1; a
		// second 401 gives 1 < 1 false and reaches the final else branch.
		if (cloudRequest.getRequestCounter() < REFRESH_TOKEN_RETRIES && e.getMessage().contains(CloudRequestException.ERORR_401))
		{
			try {
				if(listeners!=null)
				{
					for (CloudRequestListener listener : listeners) {
						// Listeners hear failed with isRetrying true before the retry starts, so
						// they can tell a transient failure from the final one.
						listener.failed(e, true);
					}
				}
				// Raised before resubmitting so that a further 401 on the same request does not
				// loop.
				cloudRequest.setRetryRequestCounter(cloudRequest.getRequestCounter()+1);
				System.out.println("Catching exception refresh token from handleCloudRequestException ");
				// Blocks until the refresh finishes; its boolean result is not checked, so the
				// header is rebuilt and the request resubmitted with whatever token is held
				// afterwards.
				refreshTokenIfNeeded();
				cloudRequest.setHeader("Bearer " + this.getAccessToken());

				this.submitRequest(cloudRequest);				
			} catch (Exception retryError) {
				retryError.printStackTrace();
				if(listeners!=null)
				{
					for (CloudRequestListener listener : listeners) {
						listener.failed(e, false);
					}
				}
			}
		}
		else if(e.getMessage().contains(CloudRequestException.ERORR_500) || e.getMessage().contains(CloudRequestException.ERORR_504) ){
			ArrayList<PayloadPing> payloadsErrors = new ArrayList<PayloadPing>();

			PayloadPing payloadPingErrorLocalizeMessage = new PayloadPing();
			payloadPingErrorLocalizeMessage.setPayloadKey("message");
			payloadPingErrorLocalizeMessage.setPayloadValue(e.getLocalizedMessage());
			payloadsErrors.add(payloadPingErrorLocalizeMessage);

			PayloadPing payloadPingError = new PayloadPing();
			payloadPingError.setPayloadKey("name");
			// The name payload carries the matched code, 500 if the message has it and otherwise
			// 504.
			payloadPingError.setPayloadValue((e.getMessage().contains(CloudRequestException.ERORR_500))?CloudRequestException.ERORR_500:CloudRequestException.ERORR_504);
			payloadsErrors.add(payloadPingError);


			try {
				// Sent with no listener; a failure here is only printed and does not stop the
				// listeners below from being notified.
				pingClient("clientError",payloadsErrors.toArray(new PayloadPing[0]),null);
			} catch (CloudRequestException cloudRequestException) {
				cloudRequestException.printStackTrace();
			}
			if(listeners!=null)
			{
				for (CloudRequestListener listener : listeners) {
					listener.failed(e, false);
				}
			}
		}
		else
		{
			// Every other failure, including a 401 whose retry has been used, is final.
			if(listeners!=null)
			{
				for (CloudRequestListener listener : listeners) {
					listener.failed(e, false);
				}
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private Future<?> submitRequest(final CloudRequest<?> cloudRequest) throws CloudRequestException {
		try {
			cloudRequest.addRequestListner(new CloudRequestListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void finishedRequest(Object value) {


					// send response time Ping
					if(!(cloudRequest instanceof PingRequest || cloudRequest instanceof PingRequestTimeMs) ) {
						try {
							// Reads the request's own id and measured time after it finished; any
							// failure to send is only printed.
							pingClientResponseTime(cloudRequest.getResponseRequestId(), cloudRequest.getResponseTime());
						} catch (CloudRequestException cloudRequestException) {
							cloudRequestException.printStackTrace();
						} catch (InterruptedException interruptedException) {
							interruptedException.printStackTrace();
						} catch (ExecutionException executionException) {
							executionException.printStackTrace();
						}
					}
				}
				// This listener ignores failures; only requests that finish produce a
				// response-time ping.
				@Override
				public void failed(Exception e, boolean isRetrying) {
				}
			});

			return threadExecuter.submit(cloudRequest);
		} catch (Exception e) {
			// Any exception while attaching or queuing, such as a RejectedExecutionException from
			// the pool, is rewrapped with only its message, so the cause's type and stack trace
			// are not carried over.
			throw new CloudRequestException(e.getMessage());
		}
	}

	/**
	 * Blocking login with these steps in order: access token, then the refresh token through a
	 * second request with the same credentials, then the current user, fetched anew in place of
	 * any cached one.
	 */
	public Authentication login(String username, String password) throws Exception {

		AuthenticateUserRequest authRequest = new AuthenticateUserRequest(this, username, password);

        // Blocks the caller; an exception thrown by the request surfaces here as an
        // ExecutionException.
        Authentication auth = threadExecuter.submit(authRequest).get();

		this.access_token = auth.getAccessToken();
		// Stored as a point in time, as loginClient does.
		this.token_expiration = Calendar.getInstance().getTimeInMillis() + (auth.getExpiresIn() * 1000L);
		// retreiveRefreshToken also stores the token it receives, so this assignment writes the
		// same value again.
		this.refresh_token = retreiveRefreshToken(username, password);
		auth.setRefreshToken(this.refresh_token);
		this.me = null;
		this.me = this.getMyUserInfo();

		// Returns null when the server gave no access token, even though the fields and cached
		// user were already updated.
		return (this.getAccessToken() == null)? null:auth;

	}
	
	/**
	 * Obtains a client-level token without user credentials; if the response is null the held
	 * token and expiry are left unchanged.
	 */
	public void loginClient() throws InterruptedException, ExecutionException, UnsupportedEncodingException, CloudRequestException{
		
		Authentication auth = this.authenticateClient();
		if (auth !=null)
		{
			this.access_token = auth.getAccessToken();
			this.token_expiration = Calendar.getInstance().getTimeInMillis() + (auth.getExpiresIn() * 1000L);
		}
	}

	public User getMyUserInfo() throws CloudRequestException, InterruptedException, ExecutionException {
		// Only the first call, or the first after login or logout clears the cache, goes to the
		// server; later calls return the cached user without blocking.
		if (this.me == null) {
			this.me = (User) this.submitRequest(new GetMyInfoRequest(this)).get();
		}
		return this.me;
	}

	private Authentication authenticateClient() throws InterruptedException, ExecutionException, UnsupportedEncodingException, CloudRequestException {
		// Blocks on the Future and casts its raw result; goes through submitRequest, so a
		// response-time ping follows.
		return (Authentication) this.submitRequest(new AuthenticateClientRequest(this)).get();
	}

	/**
	 * Renews the user's token with the refresh token when one is held, else requests a new client
	 * token; the expiry is not consulted. It returns true whenever a token is held afterwards,
	 * including the old one if a new client token request returned null. Exceptions are swallowed
	 * and give false.
	 */
	public boolean refreshTokenIfNeeded() {
		boolean isRefreshed = false;
		try {			
			System.out.println("refreshTokenIfNeeded ");
			// The refresh-token branch serves users who logged in; clients that never did, or
			// logged out, fall back to loginClient.
			if (this.refresh_token != null) {
				// user token, through its refresh token
				Authentication auth = threadExecuter.submit(new RefreshAccessTokenRequest(this, this.refresh_token)).get();
				this.access_token = auth.getAccessToken();
				this.token_expiration = Calendar.getInstance().getTimeInMillis() + (auth.getExpiresIn() * 1000L);
			} else {
				// client token
				this.loginClient();
			}
			if (this.getAccessToken() !=null){
				isRefreshed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isRefreshed;
	}

	public void saveUserRelationship(String userid, Relationship rel, CloudRequestListener listener) throws CloudRequestException {

		SaveRelationshipRequest relationshipRequest = new SaveRelationshipRequest(this, userid, rel, listener);

		this.submitRequest(relationshipRequest);
	}

	public String retreiveRefreshToken(String username, String password) throws InterruptedException, ExecutionException {
		Authentication auth = threadExecuter.submit(new RetreiveRefreshTokenRequest(this, username, password)).get();
		// Also stores the token, so calling this alone is enough to make refreshTokenIfNeeded take
		// its user branch.
		this.refresh_token = auth.getRefreshToken();
		return auth.getRefreshToken();
	}

	public void searchUsers(String search, int limit, CloudRequestListener listener) throws CloudRequestException {
		this.submitRequest(new SearchUsersRequest(this, search, limit, listener));
	}

    public void saveMedia(Media media, CloudRequestListener listener) throws CloudRequestException{
        this.submitRequest(new SaveMediaRequest(this, media, listener));
    }

	public void getUsersRecentMedia(String userid, int limit,
			String maxTime, String minTime, String maxId, String minId,
			CloudRequestListener listener) throws CloudRequestException {
		this.submitRequest(new GetUserRecentMediaRequest(this, userid, limit, maxTime, minTime, maxId, minId, listener));
	}

	public void getUsersFollows(String userid, CloudRequestListener listener) throws CloudRequestException {
		GetUserFollowsRequest userFollowsRequest = 
				new GetUserFollowsRequest(this, userid, listener);

		this.submitRequest(userFollowsRequest);
	}

	public void getUserRelationship(String userid, CloudRequestListener listener) throws CloudRequestException {
		GetUserRelationshipRequest userRelationshipRequest = 
				new GetUserRelationshipRequest(this, userid, listener);

		this.submitRequest(userRelationshipRequest);
	}

	public void getSelfFeed(int limit, String maxTime, String minTime,
			String maxId, String minId, CloudRequestListener listener) throws CloudRequestException {
		this.submitRequest(new GetSelfFeedRequest(this, limit, maxTime, minTime, maxId, minId, listener));
	}

	public void searchMediaByLocation(float lat, float lng, String min_timestamp,
			String max_timestamp, float distance, CloudRequestListener listener)
			throws CloudRequestException {
		this.submitRequest(new SearchMediaByLocationRequest(this, lat, lng,
				min_timestamp, max_timestamp, distance, listener));
	}

	public void getMedia(String mediaid, CloudRequestListener listener)
			throws CloudRequestException {
		this.submitRequest(new GetMediaRequest(this, mediaid, listener));
	}

	public void saveComment(String mediaid, Comment comment, CloudRequestListener listener)
			throws CloudRequestException {
		this.submitRequest(new SaveCommentRequest(this, mediaid, comment, listener));
	}

	public void getMediaComments(String mediaid, CloudRequestListener listener)
			throws CloudRequestException {
		this.submitRequest(new GetMediaCommentsRequest(this, mediaid, listener));
	}
	
	public void getUser(String userid, CloudRequestListener listener)
			throws CloudRequestException {
		this.submitRequest(new GetUserRequest(this, userid, listener));
	}

	public void saveVote(Vote vote, CloudRequestListener listener)
			throws CloudRequestException {
		this.submitRequest(new SaveVoteRequest(this, vote, listener));
	}

	public void deleteVote(String mediaid,
			CloudRequestListener listener) throws CloudRequestException {
		this.submitRequest(new DeleteVoteRequest(this, mediaid, listener));		
	}

	public void uploadFile(File file, CloudRequestListener listener) throws IOException, CloudRequestException 
	{
		this.submitRequest(new MediaUploadRequest(this, file, listener));
	}

	public void getUserFollowedBy(String userid, String min_id, String max_id,
			CloudRequestListener listener) throws CloudRequestException 
	{
		this.submitRequest(new GetUserFollowedByRequest(this, userid, min_id, max_id, listener));
	}

	/**
	 * Unlike logout this keeps the cached user, so getMyUserInfo still returns the previous user
	 * after a reset.
	 */
	public void resetClient() {

		this.access_token = null;
		this.refresh_token = null;
	}

	public void getMediaTag(String tag, CloudRequestListener listener)
			throws CloudRequestException {
		this.submitRequest(new GetTagRequest(this,tag,listener));
	}

	public void getRecentMediaByTag(String tag, int limit, String min_tag_id,
			String max_tag_id, CloudRequestListener listener) throws CloudRequestException {
		this.submitRequest(new GetRecentMediasByTagRequest(this,tag,limit,min_tag_id,max_tag_id,listener));
	}

	public void searchTags(String search, CloudRequestListener listener)
			throws CloudRequestException {
		this.submitRequest(new SearhTagsRequest(this, search, listener));
	}

	public void reportMedia(String mediaId, String reason, CloudRequestListener listener)
			throws CloudRequestException {
		this.submitRequest(new ReportMediaRequest(this, mediaId,reason, listener));
	}

	/**
	 * The request takes the vote type before the limit, unlike this method's parameter order.
	 */
	public void getSelfMediaVoted(int limit, Vote.VOTE_TYPE vt, String max_vote_id,
			String min_media_id, String max_media_id, CloudRequestListener listener) throws CloudRequestException {
		this.submitRequest(new GetSelfMediaVotedRequest(this, vt, limit, max_vote_id, min_media_id, max_media_id, listener));
	}

    public void getMediaVotes(String mediaid, int limit, String minId, String maxId, CloudRequestListener listener) throws CloudRequestException {
        this.submitRequest(new GetMediaVotesRequest(this, mediaid, limit, minId, maxId, listener));
    }

	/**
	 * The keywords move after maxId and minId in the request's constructor.
	 */
	public void getAnimations(int limit, String[] keywords, String maxId, String minId, CloudRequestListener listener) throws CloudRequestException {
		this.submitRequest(new GetAnimationsRequest(this, limit, maxId, minId, keywords, listener));
	}

	public void getAnimation(String animation_id, CloudRequestListener listener) throws CloudRequestException {
		this.submitRequest(new GetAnimationRequest(this, animation_id, listener));
	}

	public void getGlobalRecentMedia(CloudRequestListener listener) throws CloudRequestException {

		this.submitRequest(new GetGlobalRecentMediaRequest(this, listener));
	}

	public void uploadSnap(File file, CloudRequestListener listener) throws IOException, CloudRequestException {
		this.submitRequest(new SnapUploadRequest(this, file, listener));
	}

	public void saveSnap(Snap snap, CloudRequestListener listener) throws CloudRequestException {
		this.submitRequest(new SaveSnapRequest(this, snap, listener));
	}

	/**
	 * Also used by handleCloudRequestException with a null listener to report server errors.
	 */
	public void pingClient(String event, PayloadPing[] payloads, CloudRequestListener listener) throws CloudRequestException {
		this.submitRequest(new PingRequest(this, event, payloads, listener));
	}

	/**
	 * The request gets no listener, and as a PingRequestTimeMs it is excluded from the
	 * response-time ping that submitRequest attaches, so no chain of pings forms.
	 */
	public void pingClientResponseTime(String requestId, long responseTime) throws CloudRequestException, ExecutionException, InterruptedException {
		this.submitRequest(new PingRequestTimeMs(this, responseTime, requestId));
	}

	public void putSnap(Snap snap, CloudRequestListener listener) throws CloudRequestException {
		this.submitRequest(new PutSnapRequest(this, snap, listener));
	}

	public void getKeywords(CloudRequestListener listener) throws CloudRequestException {
		this.submitRequest(new GetAnimationKeywordsRequest(this, listener));
	}

	public void getAnimationsByKeyword(String keyword, int limit, boolean scalable, boolean positionable,
									   CloudRequestListener listener) throws CloudRequestException{
		this.submitRequest(new GetAnimationsByKeywordRequest(this, keyword,limit, scalable, positionable, listener));
	}
}
