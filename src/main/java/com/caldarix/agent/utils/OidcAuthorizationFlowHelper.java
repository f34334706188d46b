/*
 * Signs a user in through the OpenID Connect authorization code flow with PKCE, using the system
 * browser and a local HTTP server as the redirect target. authorize fetches the provider's
 * discovery document, starts the server, opens the browser, then polls a volatile flag until the
 * callback handler, on the server's thread, has checked the state, traded the code for tokens and
 * stored them in instance fields. refreshToken trades a refresh token for new tokens, and
 * validateToken checks only a JWT's expiry. Each authorize call resets the shared fields it uses.
 */
package com.caldarix.agent.utils;

import com.caldarix.agent.client.AgentLogger;
import com.caldarix.agent.dal.contracts.LoginToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nimbusds.jwt.JWT;
import com.nimbusds.jwt.JWTParser;
import com.nimbusds.oauth2.sdk.AuthorizationCode;
import com.nimbusds.oauth2.sdk.AuthorizationCodeGrant;
import com.nimbusds.oauth2.sdk.AuthorizationGrant;
import com.nimbusds.oauth2.sdk.AuthorizationRequest;
import com.nimbusds.oauth2.sdk.RefreshTokenGrant;
import com.nimbusds.oauth2.sdk.ResponseType;
import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.TokenErrorResponse;
import com.nimbusds.oauth2.sdk.TokenRequest;
import com.nimbusds.oauth2.sdk.TokenResponse;
import com.nimbusds.oauth2.sdk.http.HTTPRequest;
import com.nimbusds.oauth2.sdk.http.HTTPResponse;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.nimbusds.oauth2.sdk.id.State;
import com.nimbusds.oauth2.sdk.pkce.CodeChallengeMethod;
import com.nimbusds.oauth2.sdk.pkce.CodeVerifier;
import com.nimbusds.oauth2.sdk.token.AccessToken;
import com.nimbusds.oauth2.sdk.token.RefreshToken;
import com.nimbusds.openid.connect.sdk.AuthenticationErrorResponse;
import com.nimbusds.openid.connect.sdk.AuthenticationResponse;
import com.nimbusds.openid.connect.sdk.AuthenticationResponseParser;
import com.nimbusds.openid.connect.sdk.OIDCTokenResponse;
import com.nimbusds.openid.connect.sdk.OIDCTokenResponseParser;
import com.nimbusds.openid.connect.sdk.op.OIDCProviderMetadata;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

public class OidcAuthorizationFlowHelper {

	

	private String _clientId;
	/**
	 * Volatile because the callback handler writes these on the server's thread while authorize
	 * reads them in its polling loop.
	 */
	private volatile Boolean _authrizationFinished;
	private volatile String _accessToken;
	private volatile String _refreshToken;
	/**
	 * Created per authorize call and read by the callback: the state must come back unchanged, and
	 * the verifier lets the provider match the token request to the challenge sent from the
	 * browser.
	 */
	private State _state;
	private CodeVerifier _codeVerifier;
	private OIDCProviderMetadata _providerMetadata;
	private URI _redirectURI;

	public LoginToken authorize(final String authCallbackPort, final String authority, final String clientId,final String scope) throws Exception {

		HttpServer authCallbackHttpServer = null;

		try {
			AgentLogger.getLogger().writeInfoToLog("[CaldaRix Agent] Start authorization flow (OIDC)");

			_authrizationFinished = false;
			_accessToken = null;
			_refreshToken = null;
			_clientId = clientId;

			// Default used when the port argument is null or empty, cannot be parsed, or no free
			// port can be found for "*".
			int port = 4200;

			if ("*".equals(authCallbackPort)) {
				try
				{
					// Port 0 lets the system pick a free port; the socket is closed again before
					// the callback server binds to that number.
					try (ServerSocket serverSocket = new ServerSocket(0)) // Requests an ephemeral
																		// port
					{
						// Get the port number:
						port = serverSocket.getLocalPort();
					}
				} catch (IOException e) {
					AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Unable to determine free network port");
				}
			}
			else if (authCallbackPort != null && authCallbackPort.isEmpty() == false)
			{
				try {
					port = Integer.parseInt(authCallbackPort);
				} catch (Exception e) {
					AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Unable to parse port " + authCallbackPort);
				}
			}

			_state = new State();
			_codeVerifier = new CodeVerifier();

			URL providerConfigurationURL = new URI(authority + "/.well-known/openid-configuration").toURL();
			InputStream stream = providerConfigurationURL.openStream();

			String providerInfo = null;
			try (java.util.Scanner s = new java.util.Scanner(stream)) {
				// The \\A delimiter makes the whole stream one token; an empty stream yields an
				// empty string.
				providerInfo = s.useDelimiter("\\A").hasNext() ? s.next() : "";
			}
			_providerMetadata = OIDCProviderMetadata.parse(providerInfo);

			authCallbackHttpServer = HttpServer.create(new InetSocketAddress(port), 0);

			// The context at / receives every path, so the handler itself filters out requests
			// other than /authcallback.
			HttpContext context = authCallbackHttpServer.createContext("/");

			context.setHandler(this::receiveHttpAuthCallback);
			authCallbackHttpServer.start();

			// This exact URI is sent both in the browser request and in the code exchange, where
			// the provider expects the two to match.
			_redirectURI = new URI("http://localhost:" + port + "/authcallback");

			AgentLogger.getLogger().writeInfoToLog("[CaldaRix Agent] Callback service is open. URL: "+_redirectURI.toString());

			AuthorizationRequest request = new AuthorizationRequest.Builder(new ResponseType("code"), new ClientID(clientId))
					.endpointURI(_providerMetadata.getAuthorizationEndpointURI()).redirectionURI(_redirectURI)
					.scope(new Scope(scope)).state(_state).codeChallenge(_codeVerifier, CodeChallengeMethod.S256)
					.build();

			URI requestURI = request.toURI();

			// Without a browser the flow cannot start; the exception passes through the catch
			// below and the finally still stops the server.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(requestURI);
			} else {
				throw new Exception("Can not complete the authorization. Open browser is not supported");
			}

			Date currentDate = new Date();

			// Checks every 2 seconds for up to 5 minutes (300000 ms); a timeout leaves the access
			// token null, which returns null below instead of throwing.
			while ((_authrizationFinished == false)
					&& (new Date().getTime() - currentDate.getTime() < 5 * 60 * 1000)) {
				Thread.sleep(2 * 1000);
			}

			if ((_accessToken == null) || (_accessToken.isEmpty())) {
				AgentLogger.getLogger().writeInfoToLog("[CaldaRix Agent] Failed to get token from OIDC provider");
				return null;
			}

			AgentLogger.getLogger().writeInfoToLog("[CaldaRix Agent] Authorization flow is completed successfully");

			LoginToken loginToken = new LoginToken();
			loginToken.setAccessToken(_accessToken);
			loginToken.setRefreshToken(_refreshToken);

			return loginToken;

		} catch (Exception e) {
			AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Failed to authorize user");
			throw e;
		} finally {
			// A delay of 0 stops the server without waiting for open exchanges; errors while
			// stopping are ignored so they cannot replace the result or the original exception.
			if (authCallbackHttpServer != null) {
				try {
					authCallbackHttpServer.stop(0);
				} catch (Exception e) {
				}
			}
		}
	}
    
	/**
	 * Runs on the server's thread; after the path check, the finally block marks the flow finished
	 * in every outcome, so a mismatched state or failed exchange ends the wait in authorize with
	 * no token.
	 */
	private void receiveHttpAuthCallback(final HttpExchange exchange) throws IOException {
        		
		AgentLogger.getLogger().writeInfoToLog("[CaldaRix Agent] Start callback service"); 

		String uripath = exchange.getRequestURI().getPath();
				
		// Other paths, such as a favicon request, get a 404 and do not end the wait loop.
		if (!uripath.toLowerCase().startsWith("/authcallback")){
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}

		try {
	        // The page closes the browser tab; it is sent before parsing, so the user sees it even
	        // when the exchange then fails.
	        String response = "<html><body onload=\"window.close()\"/></html>";
	        			    	
			exchange.getResponseHeaders().put("Content-Type", Collections.singletonList("text/html"));
			// The length must equal the bytes written next; both use the platform default charset.
			exchange.sendResponseHeaders(200, response.getBytes().length);
			OutputStream os = exchange.getResponseBody();
			os.write(response.getBytes());
			os.close();

			AuthenticationResponse authResponse = AuthenticationResponseParser.parse(exchange.getRequestURI());
        
			// A response whose state differs from this flow's is dropped without exchanging its
			// code.
			if (!authResponse.getState().equals(_state)) {
				AgentLogger.getLogger().writeErrorToLog(null, "[CaldaRix Agent] Unexpected authentication response");
				return;
			}

			if (authResponse instanceof AuthenticationErrorResponse) {
				AgentLogger.getLogger().writeErrorToLog(null, "[CaldaRix Agent] " + authResponse.toErrorResponse().getErrorObject());
				return;
			}

			AuthorizationCode code = authResponse.toSuccessResponse().getAuthorizationCode();

			// Sends the same redirect URI and the PKCE verifier matching the S256 challenge built
			// in authorize.
			TokenRequest tokenRequest = new TokenRequest(_providerMetadata.getTokenEndpointURI(), new ClientID(_clientId),
					new AuthorizationCodeGrant(code, _redirectURI, _codeVerifier));

			TokenResponse tokenResponse = OIDCTokenResponseParser.parse(tokenRequest.toHTTPRequest().send());

			if (!tokenResponse.indicatesSuccess()) {
				TokenErrorResponse errorResponse = tokenResponse.toErrorResponse();
				AgentLogger.getLogger().writeErrorToLog(null, "[CaldaRix Agent] Failed to get token: " + errorResponse.toString());
				return;
			} else {
				// The cast relies on OIDCTokenResponseParser producing OIDC responses on success.
				OIDCTokenResponse successResponse = (OIDCTokenResponse) tokenResponse.toSuccessResponse();

				AccessToken accessToken = successResponse.getOIDCTokens().getAccessToken();
				RefreshToken refreshToken = successResponse.getOIDCTokens().getRefreshToken();

				_accessToken = accessToken.getValue();

				// Providers may omit a refresh token; in that case it stays null.
				if (refreshToken != null) {
					_refreshToken = refreshToken.getValue();
				}
			}
		} catch (Exception e) {
			AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Failed to exchange authorization code for tokens");
			e.printStackTrace();
		}
		finally {
			AgentLogger.getLogger().writeInfoToLog("[CaldaRix Agent] Exit callback service");
			_authrizationFinished = true;
		}
    }
	
	/**
	 * Fetches the discovery document again to find the token endpoint and overwrites the stored
	 * metadata; any exception is logged and gives null rather than being thrown, unlike authorize.
	 */
	public LoginToken refreshToken(final String authority, final String clientId, final String refreshToken)
	{
		try {
			URL providerConfigurationURL = new URI(authority + "/.well-known/openid-configuration").toURL();
			InputStream stream = providerConfigurationURL.openStream();

			String providerInfo = null;
			try (java.util.Scanner s = new java.util.Scanner(stream)) {
				providerInfo = s.useDelimiter("\\A").hasNext() ? s.next() : "";
			}
			_providerMetadata = OIDCProviderMetadata.parse(providerInfo);

			AuthorizationGrant refreshTokenGrant = new RefreshTokenGrant(new RefreshToken(refreshToken));

			TokenRequest tokenRequest = new TokenRequest(_providerMetadata.getTokenEndpointURI(), new ClientID(clientId), refreshTokenGrant);
			
			HTTPRequest req = tokenRequest.toHTTPRequest();
			HTTPResponse res = req.send();
			
			int respCode = res.getStatusCode();
			
			// Only status 200 counts as success; the body is read as a plain JSON map, and a reply
			// without refresh_token leaves a null refresh token in the result.
			if (HttpURLConnection.HTTP_OK == respCode) {
		        Gson gson = new GsonBuilder().setPrettyPrinting().create();
				Map<Object, Object> codeexchange = gson.fromJson(res.getContent(), Map.class);
				_accessToken = (String) codeexchange.get("access_token");
				_refreshToken = (String) codeexchange.get("refresh_token");
			} else {
				System.err.println(res.getStatusMessage());
				return null;
			}

			if ((_accessToken == null) || (_accessToken.isEmpty())) {
				return null;
			}

			LoginToken loginToken = new LoginToken();
			loginToken.setAccessToken(_accessToken);
			loginToken.setRefreshToken(_refreshToken);

			return loginToken;
		} catch (Exception e) {
			AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Failed to refresh token");
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Decides only on the exp claim with a 10-second margin: exp 12:00:00 and now 11:59:55 gives
	 * 11:59:50 >= 11:59:55, false. An unparsable token or one without exp ends in the catch and
	 * returns false.
	 */
	static public Boolean validateToken(final String accessToken)
	{
		try {
			JWT jwt = JWTParser.parse(accessToken);
			
			return (jwt.getJWTClaimsSet().getExpirationTime().getTime() - 10*1000 >= new Date().getTime());
		} catch (Exception e) {
			AgentLogger.getLogger().writeErrorToLog(e, "[CaldaRix Agent] Failed to validate token");
			return false;
		}
	}
}
