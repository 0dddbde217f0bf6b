package com.ralsadex.base.request;

import android.os.Handler;
import android.os.Looper;

import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.base.utils.thread.ThreadPool;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.NotificationCenter;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request over HTTP on a pool thread and reports the outcome on the main thread: the parse
 * hook's 0 goes to onSuccess, any other value to onError, a cancel to onCancel. An HTTP 401 reply
 * means the token is no longer valid: "TokenValid" is posted and the request fails with 47.
 */
public class RequestRunner implements ActiveRequest {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	final Request request;
	private volatile boolean cancelled;
	private volatile HttpRequestBase httpRequest;
	private boolean finished;

	public RequestRunner(Request request) {
		this.request = request;
	}

	public boolean isNetworkAvailable() {
		return NetworkHelper.getInstance().isNetworkAvailable();
	}

	/**
	 * @return false, with no callback, when there is no network
	 */
	@Override
	public boolean start() {
		if (!isNetworkAvailable()) {
			return false;
		}
		ThreadPool.runOnPool(new Runnable() {
			@Override
			public void run() {
				finish(perform(), true);
			}
		});
		return true;
	}

	@Override
	public boolean execute() {
		return start();
	}

	public boolean submit() {
		return start();
	}

	@Override
	public void cancel() {
		cancelled = true;
		HttpRequestBase http = httpRequest;
		if (http != null) {
			http.abort();
		}
		finish(-5, true);
	}

	/**
	 * Calls the request's callback for code once; later outcomes are dropped.
	 */
	void finish(final int code, boolean onMainThread) {
		synchronized (this) {
			if (finished) {
				return;
			}
			finished = true;
		}
		Runnable callback = new Runnable() {
			@Override
			public void run() {
				if (code == 0) {
					request.onSuccess();
				} else if (code == -5) {
					request.onCancel();
				} else {
					request.onError(code);
				}
			}
		};
		if (onMainThread && Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(callback);
		} else {
			callback.run();
		}
	}

	/**
	 * Sends the request and parses the reply; returns the code for finish.
	 */
	int perform() {
		Registry<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", new TlsSocketFactory()).build();
		CloseableHttpClient client = HttpClientBuilder.create()
				.setConnectionManager(new BasicHttpClientConnectionManager(sockets)).build();
		try {
			httpRequest = buildRequest();
			if (cancelled) {
				return -5;
			}
			CloseableHttpResponse response = client.execute(httpRequest);
			try {
				int status = response.getStatusLine().getStatusCode();
				if (status == 401) {
					ResponseData data = new ResponseData();
					data.errorCode = 47;
					NotificationCenter.getInstance().post("TokenValid", data);
					return 47;
				}
				if (status >= 300) {
					Logger.error("RequestRunner", "%s answered %d", request.getURL(), status);
					return -4;
				}
				HttpEntity entity = response.getEntity();
				if (request instanceof EntityRequest) {
					return ((EntityRequest) request).parse(entity);
				}
				String body = entity == null ? "" : EntityUtils.toString(entity, "utf-8");
				if (request instanceof BaseRequest) {
					return ((BaseRequest<?>) request).parseResponse(body);
				}
				JSONObject json = new JSONObject(body);
				if (request instanceof JsonRequest) {
					return ((JsonRequest) request).parseJson(json);
				}
				return ((ResponseParser) request).parseResponse(json);
			} finally {
				response.close();
			}
		} catch (JSONException e) {
			Logger.logException("RequestRunner", e);
			return -4;
		} catch (IOException e) {
			Logger.logException("RequestRunner", e);
			return cancelled ? -5 : -4;
		} finally {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Params go in the query (GET) or as a form (POST); a POST with entities or files is sent as
	 * multipart/form-data. Null values are skipped.
	 */
	private HttpRequestBase buildRequest() throws IOException {
		String url = request.getURL();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		Map<String, String> params = request.getParams();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (param.getValue() != null) {
					pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
				}
			}
		}
		if (!request.supportPost()) {
			if (!pairs.isEmpty()) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(pairs, "utf-8");
			}
			return new HttpGet(url);
		}
		Map<String, byte[]> entities = null;
		Map<String, File> files = null;
		if (request instanceof BaseRequest) {
			entities = ((BaseRequest<?>) request).getPostEntities();
			files = ((BaseRequest<?>) request).getPostFiles();
		} else if (request instanceof PostRequest) {
			entities = ((PostRequest) request).getPostEntities();
		} else if (request instanceof MultipartRequest) {
			entities = ((MultipartRequest) request).getPostEntities();
			files = ((MultipartRequest) request).getPostFiles();
		}
		HttpPost post = new HttpPost(url);
		if (entities == null && files == null) {
			post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
			return post;
		}
		MultipartEntityBuilder multipart = MultipartEntityBuilder.create();
		ContentType text = ContentType.create("text/plain", "utf-8");
		for (NameValuePair pair : pairs) {
			multipart.addTextBody(pair.getName(), pair.getValue(), text);
		}
		if (entities != null) {
			for (Map.Entry<String, byte[]> entity : entities.entrySet()) {
				if (entity.getValue() != null) {
					multipart.addBinaryBody(entity.getKey(), entity.getValue(), ContentType.DEFAULT_BINARY, entity.getKey());
				}
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> file : files.entrySet()) {
				if (file.getValue() != null) {
					multipart.addBinaryBody(file.getKey(), file.getValue());
				}
			}
		}
		post.setEntity(multipart.build());
		return post;
	}
	/**
	 * TLS sockets checked by UrlConfig.hostVerifier once initDomain has set it, else by the
	 * platform's verifier.
	 */
	static class TlsSocketFactory implements LayeredConnectionSocketFactory {
		@Override
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
				InetSocketAddress local, HttpContext context) throws IOException {
			Socket plain = socket != null ? socket : createSocket(context);
			if (local != null) {
				plain.bind(local);
			}
			plain.connect(remote, timeout);
			return createLayeredSocket(plain, host.getHostName(), remote.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			ssl.startHandshake();
			HostnameVerifier verifier = UrlConfig.hostVerifier != null ? UrlConfig.hostVerifier : HttpsURLConnection.getDefaultHostnameVerifier();
			if (!verifier.verify(target, ssl.getSession())) {
				ssl.close();
				throw new SSLException("certificate does not match " + target);
			}
			return ssl;
		}
	}
}
