/*
 * Runs a browser-based OpenID Connect authorization-code login with PKCE and returns the access
 * and refresh tokens it gets. authorize reads the authorization endpoint from the server's
 * discovery document, starts a local HTTP server for the redirect, opens the login URL in the
 * browser, and polls shared static fields until the callback finishes or five minutes pass. The
 * callback handler runs on the HTTP server's thread. It checks the state value, takes the code,
 * and posts it with the PKCE verifier to the token endpoint. It stores the tokens in volatile
 * fields that authorize then reads. Each call to authorize resets and overwrites these static
 * fields.
 */
package com.caldarix.agent.utils;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.dal.contracts.LoginToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class OidcAuthorizationFlowHelper_old {
	/**
	 * Created per authorize call and stopped in its finally block.
	 */
	private static HttpServer authCallbackHttpServer = null;
	private static String _authority;
	private static String _clientId;
	private static String _redirectUri;
	private static String _state;
	private static String _codeVerifier;
	/**
	 * Set true by the callback thread once a callback has been handled, whether it succeeded or
	 * failed; authorize polls it.
	 */
	private static volatile Boolean _authrizationFinished;
	private static volatile String _accessToken;
	private static volatile String _refreshToken;
	
	public static LoginToken authorize(final String authCallbackPort,final String authority, final String clientId, final String scope) throws Exception 
	{
		try {
						
			// Clears results of an earlier call so stale tokens are never returned.
			_authrizationFinished = false;
			_accessToken = null;
			_refreshToken = null;
			_authority = authority;
			_clientId = clientId;
			// Fallback used when free-port probing fails or the port text is not a number.
			int port = 4200;
			
			if (authCallbackPort.equals("*")) {
				// Select free port
				try (ServerSocket serverSocket = new ServerSocket(0)) {
					// Port 0 makes the OS pick a free port; the probe socket closes when the try
					// block ends, before HttpServer binds that port.
					port = serverSocket.getLocalPort();
				}
				catch (IOException e) {
					AgentLogger.getLogger().writeErrorToLog(e, "Unable to determine free network port");
				}
			}
			else {
				try {
					// For example "8080" gives 8080, while "abc" is logged and leaves 4200.
					port = Integer.parseInt(authCallbackPort);
				}
				catch (Exception e) {
					AgentLogger.getLogger().writeErrorToLog(e, "Unable to parse port " + authCallbackPort);
				}
			}
			
			final String authEndpoint = getAuthServerProperty(_authority, "authorization_endpoint");
			final String authEndpointScheme = new URI(authEndpoint).getScheme();
			// Only http and https endpoints are accepted for the browser URL.
			if (!"https".equalsIgnoreCase(authEndpointScheme) && !"http".equalsIgnoreCase(authEndpointScheme)) {
				throw new Exception("Unsupported authorization endpoint " + authEndpoint);
			}
						
			// Kept in a field because the token request must send the same redirect URI.
			_redirectUri = "http://localhost:" + port + "/authcallback"; 
			// 15 characters from a 62-symbol alphabet, echoed back by the server and checked in
			// the callback.
			_state = getRandomString(15);
			
			// The verifier stays local until the token request; only its hash goes into the
			// browser URL.
			_codeVerifier = generateCodeVerifier();
			final String codeChallange = generateCodeChallange(_codeVerifier);

			// 1. Start HTTP listener for user object token response
			authCallbackHttpServer = HttpServer.create(new InetSocketAddress(port), 0);
			// Bound to "/", so a request to any path reaches the callback handler.
			final HttpContext context = authCallbackHttpServer.createContext("/");
			context.setHandler(OidcAuthorizationFlowHelper_old::receiveHttpAuthCallback);
			authCallbackHttpServer.start();
		
			// 2. Send user object authorization code  request
			AgentLogger.getLogger().writeInfoToLog("Waiting for browser callback.");
			
			// Each appendUrlParam adds "?" or "&" and form-encodes the pair, e.g. scope "openid
			// profile" becomes "scope=openid+profile".
			final StringBuilder codeUrl = new StringBuilder(authEndpoint);
			appendUrlParam(codeUrl, "client_id", _clientId); 
			appendUrlParam(codeUrl, "response_type", "code"); 
			appendUrlParam(codeUrl, "scope", scope);
			appendUrlParam(codeUrl, "redirect_uri", _redirectUri);
			appendUrlParam(codeUrl, "state", _state);
			appendUrlParam(codeUrl, "code_challenge_method", "S256");
			appendUrlParam(codeUrl, "code_challenge", codeChallange);

			// Send user object request to OIDC server:
			Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", codeUrl.toString() });

			// 3. Wait for user object toke response call or for the timeout 5 minutes. 
			final Date currentDate = new Date();
			// Checks every 2 seconds against 300000 ms, so the method returns up to 2 seconds
			// after the callback sets the flag.
			while (!_authrizationFinished && new Date().getTime() - currentDate.getTime() < 5 * 60 * 1000) {
				Thread.sleep(2000);
			}
			
			// 4. Return generated tokens
			if (_accessToken == null || _accessToken.isEmpty()) {
				// Reached on timeout, on a failed callback, or when the token response lacked
				// access_token.
				return null;
			}
						
			LoginToken loginToken = new LoginToken();
			loginToken.setAccessToken(_accessToken);
			loginToken.setRefreshToken(_refreshToken);
			
			return loginToken;
		}
		catch (Exception e) {
			AgentLogger.getLogger().writeErrorToLog(e, "Failed to authorize user");
			throw e;
		}
		finally {
			// stop(0) closes at once; its errors are swallowed so they cannot replace the returned
			// token or the rethrown exception.
			if (authCallbackHttpServer != null) 
			{
				try 
				{
					authCallbackHttpServer.stop(0);
				}
				catch (Exception e) { }
			}
		}	
	}
	
	static String getAuthServerProperty(String authServer, String propertyName)
			throws KeyManagementException, NoSuchAlgorithmException, IOException, Exception {

		// The authority must be an https URL, since the connection is cast to HttpsURLConnection.
		final URL oidConfUrl = new URL(authServer +  "/.well-known/openid-configuration");
		final HttpsURLConnection conn = (HttpsURLConnection) oidConfUrl.openConnection();
		configureTls(conn);
		final int respCode = conn.getResponseCode();
		if (200 == respCode) {
			try (final JsonReader jr = new JsonReader(new InputStreamReader(conn.getInputStream()))) {
				final Gson gson = new GsonBuilder().setPrettyPrinting().create();
				// The whole discovery document is parsed into a map; a missing property yields
				// null from the cast.
				final Map<Object, Object> oidConfiguration = gson.fromJson(jr, Map.class);
				
				return (String)oidConfiguration.get(propertyName);
			}
		} else {
			System.err.println("Unable to get property '" + propertyName + "' from authorization server " + respCode);
			System.err.println(conn.getResponseMessage());
			
			throw new Exception(conn.getResponseMessage());
		}
	}

	static String generateCodeVerifier() throws UnsupportedEncodingException 
	{
		final SecureRandom secureRandom = new  SecureRandom();
		// 32 random bytes encode to 43 base64url characters without padding.
		final byte[] codeVerifier = new byte[32];
		secureRandom.nextBytes(codeVerifier);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(codeVerifier);
	}

	static String generateCodeChallange(String codeVerifier) throws UnsupportedEncodingException, NoSuchAlgorithmException {
	    // S256 challenge: SHA-256 over the verifier's ASCII bytes gives 32 bytes, which also
	    // encode to 43 characters.
	    final byte[] bytes = codeVerifier.getBytes("US-ASCII");
	    final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
	    messageDigest.update(bytes, 0, bytes.length);
	    final byte[] digest = messageDigest.digest();
	    return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
	}  
	
	// HTTP handler to process authentication response redirect
	private static void receiveHttpAuthCallback(final HttpExchange exchange)
	{
		try {
			// Build user object succsess response:
			final String response = "<html><body onload=\"window.close()\"/></html>";
			final URI requestURI = exchange.getRequestURI();
			
			exchange.getResponseHeaders().put("Content-Type", Collections.singletonList("text/html"));
	        // The reply is sent before the code is processed, so the browser gets it even if the
	        // token exchange fails.
	        exchange.sendResponseHeaders(200, response.getBytes().length);
	        final OutputStream os = exchange.getResponseBody();
	        os.write(response.getBytes());
	        os.close();
	        
	        // extract access code from user object request
	        final String code = extractCodeFromCallback(requestURI.toString());
	        
	        // exchange access code for login token
	        exchangeAuthorizationCodeForIamToken(code);
		}
		catch (Exception e)
		{
			AgentLogger.getLogger().writeErrorToLog(e,"ERROR exchange authorization code for tokens.");
			e.printStackTrace();
			// Ends authorize's wait early; with no token stored it returns null.
			_authrizationFinished = true;
		}
	}
	
	private final static String extractCodeFromCallback(String uri) {
		// Skip the "/authcallback?" prefix
		final Properties authenticationResponseParameters = parseCallback (uri.substring(14));
		// Runs before the code is read, so a mismatched state throws and no exchange happens.
		verifyStateParam (authenticationResponseParameters);

		final String authorizationCode = authenticationResponseParameters.getProperty("code");

		if (null != authorizationCode)
			AgentLogger.getLogger().writeInfoToLog("authorization code received");
		else
			AgentLogger.getLogger().writeInfoToLog("failed to obtain the authorization code");

		return authorizationCode;
}
	
	// URL helper functions
	private static void appendUrlParam(StringBuilder url, String name, String value) throws UnsupportedEncodingException {
		// Looks at the whole builder, so an endpoint that already has a query string gets "&" for
		// its first added parameter.
		if (!url.toString().contains("?")) {
			url.append("?");
		} else {
			url.append("&");
		}

		url.append(URLEncoder.encode(name, "UTF-8"));
		url.append("=");
		url.append(URLEncoder.encode(value, "UTF-8"));
	}

	private static void appendBodyParam(StringBuilder body, String name, String value) throws UnsupportedEncodingException  {
		// Values are appended without encoding; the code from the callback is never decoded, so it
		// goes back exactly as received.
		if (body != null && body.length() > 0)
			body.append("&");

		body.append(name);
		body.append("=");
		body.append(value);
	}
	
	private final static String CHARSET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private final static String getRandomString (int length)
	{
		final char[] randomString = new char[length];
		final Random random = new SecureRandom();

		for (int i = 0; i < length; i++)
			randomString[i] = CHARSET.charAt(random.nextInt(CHARSET.length()));

		return new String(randomString);
	}
	
	private static Properties parseCallback (String authenticationCallback)
	{
		final Properties authenticationResponseParameters = new Properties();

		final StringTokenizer paramTokens = new StringTokenizer(authenticationCallback, "&");

		while (paramTokens.hasMoreTokens())
		{
			final String param = paramTokens.nextToken();

			// Splits at the first "=", so "code=a=b" gives name "code" and value "a=b". A token
			// with no "=" throws, and the callback handler catches that.
			final String name = param.substring(0, param.indexOf("="));
			final String value = param.substring(param.indexOf("=") + 1);

			// If a name repeats, the last value wins.
			authenticationResponseParameters.setProperty(name, value);
		}

		return authenticationResponseParameters;
	}

	private static boolean verifyStateParam (Properties authenticationResponseParameters)
	{
		boolean match = false;
		final String requestState = _state; 
		final String responseState = authenticationResponseParameters.getProperty("state", null);

		if (null != requestState && null != responseState && requestState.equals(responseState))
			match = true;

		if ( ! match)
		{
			System.err.println("ERROR: Response state did not match request state: ");
			System.err.println(" request: " + requestState);
			System.err.println(" response: " + responseState);
			// A missing or different state fails only this login: the callback handler catches
			// this and ends the wait, so nothing after this call runs on a mismatch.
			throw new IllegalStateException("Response state did not match request state");
		}

		// Only reached on a match, so it always returns true.
		return match;
	}

	// TLS Helper: TLSv1.2 with the platform's default certificate validation
	private static void configureTls(HttpsURLConnection conn) throws KeyManagementException, NoSuchAlgorithmException  {

		final SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
		// Null arguments select the default key managers, trust managers and random source.
		sslContext.init(null, null, null);
		conn.setSSLSocketFactory(sslContext.getSocketFactory());
	}
	
	// User object -> login token exchange 

	private static void exchangeAuthorizationCodeForIamToken(String authorizationCode)
			throws KeyManagementException, NoSuchAlgorithmException, IOException, Exception {
		// Re-reads the discovery document on every exchange.
		final String tokenEndpoing = getAuthServerProperty(_authority, "token_endpoint");

		// Build access code request:
		final URL iamtokenurl = new URL(tokenEndpoing);
		final HttpsURLConnection conn = (HttpsURLConnection) iamtokenurl.openConnection();
		final StringBuilder body = new StringBuilder();

		appendBodyParam(body, "code", authorizationCode);
		appendBodyParam(body, "grant_type", "authorization_code");
		appendBodyParam(body, "redirect_uri", _redirectUri); 
		appendBodyParam(body, "client_id", _clientId); 
		appendBodyParam(body, "code_verifier", _codeVerifier);
		
		final byte[] postData = body.toString().getBytes(StandardCharsets.UTF_8);

		conn.setDoOutput(true);
		// Redirects are not followed, so a 3xx reply takes the error branch.
		conn.setInstanceFollowRedirects(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("charset", "utf-8");
		conn.setRequestProperty("Content-Length", Integer.toString(postData.length));
		conn.setUseCaches(false);

		// Must run before getOutputStream opens the connection, or the socket factory would not
		// apply.
		configureTls(conn);
		
		// Send access code request:
		try (final DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
			wr.write(postData);
		}

		// Read response:
		final int respCode = conn.getResponseCode();

		if (200 == respCode) {
			try (final JsonReader jr = new JsonReader(new InputStreamReader(conn.getInputStream()))) {
				final Gson gson = new GsonBuilder().setPrettyPrinting().create();
				final Map<Object, Object> codeexchange = gson.fromJson(jr, Map.class);
				// Missing keys give null; authorize treats a null or empty access token as
				// failure.
				_accessToken = (String)codeexchange.get("access_token");
				_refreshToken = (String)codeexchange.get("refresh_token");
			}
		} else {
			System.err.println("ERROR calling IAM code for token exchange: " + respCode);
			System.err.println(conn.getResponseMessage());
		}

		// Set after both branches, so an error status also ends the wait, leaving the tokens null.
		_authrizationFinished = true;
	}
}
