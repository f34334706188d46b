package com.caldarix.agent.dal.proxy;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * JSON over HTTP to the agent, relative to baseUrl, with the access token as a Bearer header when
 * one is set. Any status outside 2xx throws with the status and the reply body.
 */
public abstract class AbstractService {

	protected String baseUrl;
	protected String accessToken;

	public abstract String getFilesWSHost() throws Exception;

	/**
	 * The path is appended to baseUrl as it is, with no separator added.
	 */
	public String Get(String path) throws Exception {
		return Send(quoted(baseUrl + path), "GET", null, "application/json", bearer());
	}

	public String Post(String path, String body) throws Exception {
		return Send(quoted(baseUrl + path), "POST", body == null ? null : body.getBytes(StandardCharsets.UTF_8), "application/json", bearer());
	}

	/**
	 * Sends the file's bytes to the files service that the agent names, under the project and
	 * the file's own name.
	 */
	public void UploadFile(String fileFullName, String projectName, String projectId) throws Exception {
		Path file = Paths.get(fileFullName);
		// baseUrl must contain "://"; the upload reuses its scheme with the host from
		// getFilesWSHost.
		String scheme = baseUrl.substring(0, baseUrl.indexOf("://"));
		// Not passed through quoted: each parameter is form-encoded here, so a space goes as + and
		// a null becomes an empty value.
		String url = String.format("%s://%s/Files/Upload?projectName=%s&projectId=%s&fileName=%s", scheme, getFilesWSHost(),
				encode(projectName), encode(projectId), encode(file.getFileName().toString()));
		// The whole file is read into memory before sending.
		Send(new URL(url), "POST", Files.readAllBytes(file), "application/octet-stream", bearer());
	}

	protected static String encode(String value) {
		return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/**
	 * The URL with its path and query quoted, so that a name with a space travels as %20. An
	 * escape already in the URL (%XX) is kept as it is.
	 */
	public static URL quoted(String url) throws Exception {
		URL given = new URL(url);
		// The URI constructor escapes %, so "a%20b" comes out as "a%2520b" and the replace turns
		// it back. Any fragment is dropped.
		return new URL(new URI(given.getProtocol(), given.getAuthority(), given.getPath(), given.getQuery(), null).toASCIIString()
				.replaceAll("%25([0-9A-Fa-f]{2})", "%$1"));
	}

	private String bearer() {
		// An empty token sends no Authorization header at all.
		return accessToken == null || accessToken.isEmpty() ? null : "Bearer " + accessToken;
	}

	/**
	 * One request: the body (none when null) goes out with its content type and the
	 * Authorization header when one is given. A body on a GET makes HttpURLConnection send a
	 * POST.
	 */
	public static String Send(URL url, String method, byte[] body, String contentType, String authorization) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Accept", "application/json");
		if (authorization != null) {
			connection.setRequestProperty("Authorization", authorization);
		}
		if (body != null) {
			connection.setDoOutput(true);
			// contentType must not be null when a body is given.
			connection.setRequestProperty("Content-Type", contentType + (contentType.endsWith("json") ? "; charset=utf-8" : ""));
			try (OutputStream os = connection.getOutputStream()) {
				os.write(body);
			}
		}
		int status = connection.getResponseCode();
		// getInputStream throws for 4xx and 5xx, so those replies are read from the error stream,
		// which may be null.
		String response = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
		if (status < 200 || status > 299) {
			throw new Exception(String.format("%s %s failed with status %d: %s", method, url, status, response));
		}
		return response;
	}

	private static String read(InputStream stream) throws Exception {
		if (stream == null)
			return "";
		try (InputStream is = stream) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			is.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		}
	}
}
