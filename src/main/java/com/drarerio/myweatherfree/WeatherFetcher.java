/*
 * Makes one blocking HTTP GET and returns the whole response body parsed as a JSON object.
 * getResponseCode sends the request, and the status picks the stream to read: 400 or above takes
 * the error stream, anything lower the normal one. Because of this, a service error that comes
 * back as JSON still reaches the caller rather than an exception.
 */
package com.drarerio.myweatherfree;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a URL with HTTP GET and parses the body as JSON. The body of an error status is read
 * too, because the weather service answers an unknown city with 404 and {"cod":"404"}.
 */
public class WeatherFetcher {

	public JSONObject fetch(String url) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream inputStream = connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST
					? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte buffer[] = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) > 0) {
				body.write(buffer, 0, length);
			}
			inputStream.close();
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			// disconnect sits in finally, so the connection is released even when reading or JSON
			// parsing throws.
			connection.disconnect();
		}
	}
}
