/*
 * Builds and runs one HTTP call with the Apache HttpClient: callers add parameters, headers or a
 * body, then call send, which turns them into a GET, POST, PUT or DELETE request and hands it to
 * execute. execute records the status code, reason phrase and response text, and can also copy the
 * body to a file. Cookies live in a static store bound to a static context, so every instance in
 * the process shares one cookie session.
 */
package net.peldatix.iacque.model.net;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class HttpRequest {

	private String url;

	private ArrayList params;

	private ArrayList headers;

	private HttpEntity entity;

	private String responseBody;

	private int statusCode;

	private String reasonPhrase;

	/**
	 * Static, so cookies set by any response are sent on later requests from any instance.
	 */
	private static CookieStore cookieStore = new BasicCookieStore();

	private static HttpContext httpContext = new BasicHttpContext();
	
	/**
	 * Initializes url
	 */
	public HttpRequest(String url) {
		this.url = url;

		this.params = new ArrayList();
		this.headers = new ArrayList();

		// Each constructor binds the same store to the shared context again, which leaves the
		// binding unchanged.
		httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	}

	/**
	 * Returns HTTPResponse body
	 */
	public String getResponseBody() {
		return responseBody;
	}

	/**
	 * Sets body of entity
	 */
	public void setBody(String body) {
		// On POST and PUT this body replaces any form built from params, because it is set after
		// it; if the encoding is unavailable, the entity stays as it was.
		try {
			entity = new StringEntity(body, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Parameters keep insertion order: GET and DELETE put them in the query string, while POST and
	 * PUT send them form-encoded as UTF-8.
	 */
	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Sets a request header
	 */
	public void addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Executes request
	 */
	public void send(HttpMethod HTTPMethod, File responseFile) {
		try {
			switch (HTTPMethod) {
			case GET:
				// Only values are URL-encoded; e.g. params (q, "a b") and (n, "1") give
				// "?q=a+b&n=1". A length above 1 means a pair already follows the "?", so later
				// pairs get a leading "&".
				String getPars = "";
				if (!params.isEmpty()) {
					getPars = "?";
					Iterator i = params.iterator();
					while (i.hasNext()) {
						NameValuePair param = (NameValuePair) i.next();
						String v = param.getName() + "="
								+ URLEncoder.encode(param.getValue(), "UTF-8");
						if (getPars.length() > 1)
							getPars += "&" + v;
						else
							getPars += v;
					}
				}
				// The query string is appended to url exactly as given.
				HttpGet getRequest = new HttpGet(url + getPars);
				Iterator i = headers.iterator();
				while (i.hasNext()) {
					NameValuePair header = (NameValuePair) i.next();
					getRequest.addHeader(header.getName(), header.getValue());
				}
				execute(getRequest, url,responseFile);
				break;
			case POST:
				HttpPost postRequest = new HttpPost(url);

				Iterator j = headers.iterator();
				while (j.hasNext()) {
					NameValuePair header = (NameValuePair) j.next();
					postRequest.addHeader(header.getName(), header.getValue());
				}
				if (!params.isEmpty()) {
					postRequest.setEntity(new UrlEncodedFormEntity(params,
							HTTP.UTF_8));
				}
				if (entity != null)
					postRequest.setEntity(entity);

				execute(postRequest, url, responseFile);
				break;
			case PUT:
				HttpPut putRequest = new HttpPut(url);
				Iterator k = headers.iterator();
				while (k.hasNext()) {
					NameValuePair header = (NameValuePair) k.next();
					putRequest.addHeader(header.getName(), header.getValue());
				}
				if (!params.isEmpty()) {
					putRequest.setEntity(new UrlEncodedFormEntity(params,
							HTTP.UTF_8));
				}
				if (entity != null)
					putRequest.setEntity(entity);

				execute(putRequest, url, responseFile);
				break;

			case DELETE:
				// Builds the query string the same way as GET.
				String delPars = "";
				if (!params.isEmpty()) {
					delPars = "?";
					Iterator l = params.iterator();
					while (l.hasNext()) {
						NameValuePair param = (NameValuePair) l.next();
						String v = param.getName() + "="
								+ URLEncoder.encode(param.getValue(), "UTF-8");
						if (delPars.length() > 1)
							delPars += "&" + v;
						else
							delPars += v;
					}
				}
				HttpDelete delRequest = new HttpDelete(url + delPars);
				Iterator m = headers.iterator();
				while (m.hasNext()) {
					NameValuePair header = (NameValuePair) m.next();
					delRequest.addHeader(header.getName(), header.getValue());
				}
				execute(delRequest, url, responseFile);
				break;
			}
		} catch (Exception e) {
			// Any failure, including network and I/O errors from execute, reaches the caller as
			// the original exception without being declared.
			throw HttpRequest.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Makes HTTP request
	 */
	private void execute(HttpUriRequest r, String url, File responseFile) throws Exception {
		// A new client is built for every call, but the shared context carries cookies across
		// them.
		HttpParams httpParameters = new BasicHttpParams();			
		// Connecting may take up to 10000 ms; a socket timeout of 0 makes reads wait without
		// limit.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 0);

		HttpClient c = new DefaultHttpClient(httpParameters);

		HttpResponse response = c.execute(r, httpContext);
		// Status and reason are stored for error codes too; no exception is raised for them.
		statusCode = response.getStatusLine().getStatusCode();
		reasonPhrase = response.getStatusLine().getReasonPhrase();

		HttpEntity e = response.getEntity();
		// With no entity, responseBody keeps its previous value, which is null on a fresh request.
		if (e != null) {
			InputStream responseBody = e.getContent();

			// The file is written only when one is given and does not exist yet; an existing file
			// is left untouched.
			if (responseFile != null && !responseFile.exists()) {
				FileOutputStream f = null;
				try {
					f = new FileOutputStream(responseFile);
					byte[] buffer = new byte[1024];
					int len1 = 0;
					// read returns -1 at the end of the stream, which ends the copy.
					while ((len1 = responseBody.read(buffer)) > 0) {
						f.write(buffer, 0, len1);
					}
					f.flush();
					f.close();
				} catch (Exception ex) {
					// no partial file is left, and the caller hears of the failure
					if (f != null) f.close();
					responseFile.delete();
					throw ex;
				}
			}
			this.responseBody = readStream(responseBody);
			responseBody.close();
		}
	}

	/**
	 * Reads the stream
	 */
	private static String readStream(InputStream is) {
		// Reads with the platform default charset and appends "\n" after every line, so "a\r\nb"
		// yields "a\nb\n"; an IOException returns the text read so far.
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line;
		StringBuilder sb = new StringBuilder();
		try {
			while ((line = br.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
		} catch (IOException e) {
		}
		return sb.toString();
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast rethrows the original exception unchanged while the compiler treats it
		// as unchecked.
		throw (T) thrown;
	}

}
