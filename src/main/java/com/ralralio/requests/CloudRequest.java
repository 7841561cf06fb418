/*
 * Base class for request objects. Subclass constructors set the HTTP method, path segments, URL
 * and payload parameters, and the Authorization header. Their execute method calls doExecute and
 * parses the returned JSON string with Gson. doExecute adds key-pair credentials or else insists
 * on an access token, then passes this object to HTTP.makeRequest. From the returned array it
 * keeps the body (index 0) and the request id (index 2), and it also measures the elapsed time.
 * Failures go to the client's handleCloudRequestException along with the listener list, and are
 * rethrown as CloudRequestException. call runs execute and then passes the result to the
 * listeners.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Device;
import com.ralralio.requests.helper.CloudRequestListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

public abstract class CloudRequest<T> implements Callable<T>{
	
	/**
	 * Static, so one random boundary is chosen per class load and shared by all requests.
	 */
	private static final String BOUNDARY = "------WebKitFormBoundary" + UUID.randomUUID().toString();
	/**
	 * Limits only addRequestListner; a listener given to a constructor counts toward the three.
	 */
	private static final int MAX_REQUEST_LISTENERS = 3;
	
	private String header;
	private Hashtable<String, Object> urlParams;
	private Hashtable<String, Object> payloadParams;
	private String requestId;
	private ArrayList<String> resourcePath;
	private REQUEST_METHOD method;
	private CONTENT_TYPE contentType;
	private String jsonPrams;
	private int retryRequestCounter;
	protected String server;
	private byte[] bytes;
	private File file;
	private EvraTraClient clientobject;
	protected Gson gson;
	/**
	 * Field initializers run before the constructor bodies, so the assignments in the constructors
	 * override these defaults.
	 */
	private Boolean IsHttps = true;
	private Boolean AuthAcceptsKeyPair = false;
	private StringBuffer requestBody;
	private List<CloudRequestListener> listeners;
	/**
	 * Nothing in this class changes it; doExecute copies it into HTTP.timeout before each request.
	 */
	private int Timeout = 0;
	/**
	 * Set only after a successful HTTP.makeRequest, so it stays 0 after a failure.
	 */
	long responseTime;
	
	public enum REQUEST_METHOD {
		GET,
		POST,
		DELETE,
		PUT
	}
	
	public enum CONTENT_TYPE {
		APPLICATON_JSON,
		APPLICATION_FORM_URL_ECODED,
		MULTI_PART
	}
	
	
	public CloudRequest(EvraTraClient client, REQUEST_METHOD methodtype, CONTENT_TYPE content_type, CloudRequestListener listener){
		setupClient(client, methodtype, content_type, listener);
	}
	
	public CloudRequest(EvraTraClient client, REQUEST_METHOD methodtype, CloudRequestListener listener){
		setupClient(client, methodtype, CONTENT_TYPE.APPLICATION_FORM_URL_ECODED, listener);
	}
	
	/**
	 * The flag is set before setupClient, which leaves it alone.
	 */
	public CloudRequest(EvraTraClient client, REQUEST_METHOD methodtype, boolean authAcceptsKeyPair, CloudRequestListener listener){
		AuthAcceptsKeyPair = authAcceptsKeyPair;
		setupClient(client, methodtype, CONTENT_TYPE.APPLICATION_FORM_URL_ECODED, listener);
	}
	
	public CloudRequest(EvraTraClient client, REQUEST_METHOD methodtype, boolean authAcceptsKeyPair, boolean isHttps, CloudRequestListener listener){
		IsHttps = isHttps;
		AuthAcceptsKeyPair = authAcceptsKeyPair;
		setupClient(client, methodtype, CONTENT_TYPE.APPLICATION_FORM_URL_ECODED, listener);
	}

	/**
	 * The client must not be null; its endpoint is read once here, so a later endpoint change does
	 * not affect requests that already exist.
	 */
	private void setupClient(EvraTraClient client, REQUEST_METHOD methodtype, CONTENT_TYPE content_type, CloudRequestListener listener){
		gson = new GsonBuilder().create();
		listeners = new ArrayList<CloudRequestListener>();
		// A null constructor listener is not added, so no null is ever called back.
		if (listener != null)
			listeners.add(listener);
		clientobject = client;
		server = clientobject.getEndPoint();
		payloadParams = new Hashtable<String, Object>();
		urlParams = new Hashtable<String, Object>();
		resourcePath = new ArrayList<String>();	
		this.method = methodtype;
		this.contentType = content_type;
		retryRequestCounter = 0;
	}
	
	/**
	 * Returns false and drops the listener once three are registered; a null listener is accepted
	 * here and would fail when finishRequest calls it.
	 */
	public boolean addRequestListner(CloudRequestListener listener){
		if (listeners.size()<MAX_REQUEST_LISTENERS){
			listeners.add(listener);
			return true;
		} else return false;
	}
	
	public REQUEST_METHOD getMethodType() { return method; }
	public CONTENT_TYPE getContentType() { return contentType; }
	protected void setContentType(CONTENT_TYPE contentType) { this.contentType = contentType; }
	public int getRequestCounter(){ return retryRequestCounter; }
	public void setRetryRequestCounter(int retryRequestCounter){ this.retryRequestCounter = retryRequestCounter; }
	protected void addResourcePath(String resource){ resourcePath.add(resource); }
	/**
	 * Hashtable rejects null keys and values with NullPointerException, and a repeated key
	 * replaces the earlier value; the same holds for putPayloadParams.
	 */
	protected void putURLParams(String key, Object value){ urlParams.put(key, value); }
	protected void putPayloadParams(String key, Object value){ payloadParams.put(key, value); }
	public void setHeader(String header){ this.header = header; }
	
	protected String doExecute() throws CloudRequestException  {
		String retVal = null;
		HTTP.timeout = Timeout;
		// In key-pair mode the credentials go into payloadParams and stay there; calling again
		// replaces them rather than duplicating them.
		if(AuthAcceptsKeyPair){
			payloadParams.put("clientid", clientobject.getKey());
			payloadParams.put("clientsecret", clientobject.getSecret());
		} else {
			// This throw comes before the try block, so a missing token never reaches
			// handleCloudRequestException or the listeners.
			if (clientobject.getAccessToken() == null)
				throw new CloudRequestException(CloudRequestException.NULL_ACCESS_TOKEN);
		}
		try {
			System.out.println(this.getClass().getSimpleName() + " URL = " +  getURL() + "?" +  getURLParams());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		try{
			long timeBefore = System.currentTimeMillis();
			// Index 1 of the returned array is not read here.
			Object[] retMap = HTTP.makeRequest(this);
			retVal = (String)retMap[0];
			requestId = (String)retMap[2];
			responseTime = (System.currentTimeMillis() - timeBefore);
		} catch (Exception e) {
			// Cloud request errors are reported and rethrown; other failures, such as a network
			// fault, are reported and rethrown as one too
			if (e instanceof CloudRequestException){
			System.out.println("handleCloudRequestException + HAHA");
			clientobject.handleCloudRequestException(this, (CloudRequestException)e, listeners);
			// The handler sees the original exception, while the caller gets a new one that
			// carries only its message.
			throw new CloudRequestException(e.getMessage());
			}
			CloudRequestException cloudError = new CloudRequestException(e.toString());
			clientobject.handleCloudRequestException(this, cloudError, listeners);
			throw cloudError;
		}
		
		return retVal;
	}
	
	public String getURL() throws UnsupportedEncodingException {
		String protocol = "http://";
		if(IsHttps) protocol = "https://";
		StringBuilder sb = new StringBuilder(protocol);
		sb.append(server);
		sb.append("/");
		for(String pathElement: resourcePath){
			sb.append(URLEncoder.encode(pathElement, "UTF-8")+"/");
		}
		sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}
	
	public boolean isHTTPSRequest(){
		return IsHttps;
	}

	
	public String getStringRequestMethod(){
		String s = null;
		switch(method){
		case POST:
			s= "POST";
			break;
		case PUT:
			s= "PUT";
			break;
		case GET:
			s= "GET";
			break;
		case DELETE:
			s= "DELETE";
			break;
		}
		return s;
	}
	
	public long getResponseTime(){return responseTime;}
	
	private String getJsonParamaters(Hashtable<String, Object> params){
		Gson gson = new GsonBuilder().create();
        String json = gson.toJson(params);
        System.out.println("map = " + params);
        System.out.println("JSON = " + json);
        return json;
	}
	
	public void setJsonPayload(String jsonPrams){
		this.jsonPrams = jsonPrams;
	}
	
	/**
	 * Keys are appended as is and values are URL-encoded from toString. Hashtable order is
	 * unspecified, so the pairs can appear in any order. Example: limit=5 and scalable=true give
	 * "limit=5&scalable=true" or the reverse. An empty map gives "".
	 */
	private String getEncodedParameters( Hashtable<String, Object> params ) throws UnsupportedEncodingException {
		String s = "";
		if ( params.size() > 0 ) {
			StringBuilder sb = new StringBuilder();
			for ( String key : params.keySet() ) {
				sb.append( String.format( "%s=%s&", key, URLEncoder.encode( params.get( key ).toString(), "UTF-8" ) ) );
			}
			sb.deleteCharAt( sb.length() - 1 );
			s = sb.toString();
		}
		return s;
	}
	
	/**
	 * Returns whatever setHeader stored, Bearer values included, despite the name.
	 */
	public String getBasicEncodedHeader() throws Exception{
		return header;
	}
	
	public Device getDevice(){ return clientobject.getDevice(); }
	
	/**
	 * Appends "EvraTra/<app version>" directly to the http.agent system property.
	 */
	public String getUserAgent(){
		// If http.agent is unset, getProperty returns null and the result starts with "null".
		String userAgent = System.getProperty("http.agent"); 
		return userAgent + "EvraTra/" + clientobject.getDevice().getAppVersion();
	}
	
	/**
	 * JSON requests send the string from setJsonPayload, or payloadParams as JSON if it was never
	 * set; all other types send form-encoded payloadParams.
	 */
	public String getPayloadParams() throws UnsupportedEncodingException{
		switch(contentType){
		case APPLICATON_JSON:
			return jsonPrams != null ? jsonPrams : getJsonParamaters(payloadParams);
		default:return getEncodedParameters(payloadParams);
		}
	}
	
	public String getClientName() { return clientobject.getClientName(); }

	public String getURLParams() throws UnsupportedEncodingException {
		return getEncodedParameters(urlParams);
	}
	
	/**
	 * The multipart string has no boundary parameter; getBoundaryString supplies the boundary
	 * separately.
	 */
	public String getStringContentType() {
		switch(contentType){
		case APPLICATON_JSON: return "application/json";
		case MULTI_PART: return "multipart/form-data";
		default: return "application/x-www-form-urlencoded";
		}
	}
	
	/**
	 * Builds one form part named "uploads" with type image/png: the part header, the raw file
	 * bytes, then the closing boundary. It stores the result for getMultiPartBody and does not
	 * change contentType.
	 */
	public void addMutliPartBody( File file ) throws IOException{ 
		final String boundary = getBoundaryString();
        final String boundaryMessage = getBoundaryMessage(boundary, "uploads", file.getName(), "image/png");
        final String endBoundary      = "\r\n--" + boundary + "--\r\n";

        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // getBytes uses the platform charset, so how a non-ASCII file name is encoded depends on
        // the platform.
        bos.write(boundaryMessage.getBytes());
        //Writing the file into the bytes...
        bos.write(getBytesFromFile(file));
        bos.write(endBoundary.getBytes());

        bytes = bos.toByteArray();
        bos.close();
	}
	
	public String getResponseRequestId(){ return requestId ; }
	public String getBoundaryString() { return BOUNDARY; }

    private String getBoundaryMessage(String boundary, String fileField, String fileName,String fileType) throws UnsupportedEncodingException {
    	// The part line is "--" followed by BOUNDARY, which itself begins with dashes.
    	StringBuffer res = new StringBuffer("--").append(boundary).append("\r\n");
		res.append("Content-Disposition: form-data; name=\"").append(fileField).append("\"; filename=\"").append(fileName).append("\"\r\n").append("Content-Type: ").append(fileType).append("\r\n\r\n");
		return res.toString();
    }
    
    public byte[] getMultiPartBody(){ return bytes; }
    public StringBuffer getRequestBody() {return requestBody;}
	
	/**
	 * The int cast limits the size to int range. Open and read errors are printed and thrown, and
	 * an opened file is closed either way.
	 */
	private static byte[] getBytesFromFile(File file) throws IOException { 
        int size = (int)file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            try {
                buf.read(bytes, 0, bytes.length);
            } finally {
                buf.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
       
        return  bytes;
    }

	/**
	 * Subclasses build their result here, usually by parsing doExecute's string.
	 */
	protected abstract T execute() throws Exception;
	
	/**
	 * Listeners are notified in the order they were added, including with a null result.
	 */
	protected void finishRequest(Object result){
		if (listeners != null)
			for (CloudRequestListener listener : listeners) {
				listener.finishedRequest(result);
			}
	}
	
	@Override
	public T call() throws Exception {
		T t = execute();
		finishRequest(t);
		return t;
	}

}
