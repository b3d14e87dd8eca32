/*
 * Every request goes through open(), which replaces the host via toServerUrl and sets a 10 s
 * connect timeout and a 20 s read timeout. The form post, multipart upload and sendGet read their
 * reply with readString. readString returns the body as UTF-8 text only for HTTP 200 and always
 * disconnects afterwards. getFileFromServerByHttpClient instead returns the open stream, which the
 * caller must read and close. I/O failures are logged and returned as null rather than thrown.
 */
package com.zensatix.net.net;

import android.util.Log;

import com.zensatix.net.base.BaseHttpBody;
import com.zensatix.net.base.BaseUrls;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 与服务器的 http 通讯
 */
public class HttpClientHelp {

	private static final String TAG = "HttpClientHelp";

	/**
	 * 设置: 系统属性 fd010.server=http://127.0.0.1:端口 时，代码里的各服务器地址都换成这一台，路径不变；
	 * 不设时照原地址访问
	 */
	public static final String SERVER_PROPERTY = "fd010.server";

	/**
	 * This marks the edges of the multipart parts, so its text must not appear inside any part,
	 * including the uploaded file bytes.
	 */
	private static final String BOUNDARY = "----fd010boundary";

	/**
	 * 按设置换掉地址中的服务器
	 */
	public static String toServerUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0) {
			return url;
		}
		try {
			return server + new URL(url).getFile();
		} catch (IOException e) {
			return url;
		}
	}

	/**
	 * 以表单 POST 公共参数，返回应答正文，失败时为 null
	 */
	public static String postFromServerByHttpClient(String url, BaseHttpBody httpBody) {
		// Values are paired with names by index, so getBaseParamsValue must return at least as
		// many entries as BASE_BODY_PARAMS. Null values are skipped. For example, names {a, b}
		// with values {"x y", null} give "a=x+y".
		String[] names = BaseUrls.BASE_BODY_PARAMS;
		String[] values = httpBody.getBaseParamsValue();
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < names.length; i++) {
				if (values[i] != null) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(names[i]).append('=').append(URLEncoder.encode(values[i], "utf-8"));
				}
			}
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("utf-8"));
			out.close();
			return readString(conn);
		} catch (IOException e) {
			Log.e(TAG, "post " + url + ": " + e);
			return null;
		}
	}

	/**
	 * 以 multipart POST 公共参数和文件，返回应答正文，失败时为 null
	 */
	public static String postFileToServerByHttpClient(String nsp_svc, String nsp_params, String token,
			String url, File file) {
		// Only the first three shared parameter names are used, paired with nsp_svc, nsp_params
		// and token. Null values get no part, which is how UpImageAsynTask sends only the token.
		String[] names = { BaseUrls.BASE_BODY_PARAMS[0], BaseUrls.BASE_BODY_PARAMS[1], BaseUrls.BASE_BODY_PARAMS[2] };
		String[] values = { nsp_svc, nsp_params, token };
		try {
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			for (int i = 0; i < names.length; i++) {
				if (values[i] != null) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + names[i]
							+ "\"\r\n\r\n" + values[i] + "\r\n").getBytes("utf-8"));
				}
			}
			// The file part is named PARAMS_IMAGE[1] and follows the text parts. Its raw bytes are
			// copied in unchanged, and the closing boundary ends with "--" to terminate the body.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + BaseUrls.PARAMS_IMAGE[1]
					+ "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("utf-8"));
			InputStream in = new FileInputStream(file);
			copy(in, out);
			in.close();
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("utf-8"));
			out.close();
			return readString(conn);
		} catch (IOException e) {
			Log.e(TAG, "upload " + url + ": " + e);
			return null;
		}
	}

	/**
	 * GET 一个文件，返回其内容流，失败时为 null
	 */
	public static InputStream getFileFromServerByHttpClient(String url) {
		try {
			HttpURLConnection conn = open(url);
			// On a non-200 status the connection is dropped here. On 200 it stays open, and
			// closing the returned stream is what releases it.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			return conn.getInputStream();
		} catch (IOException e) {
			Log.e(TAG, "get " + url + ": " + e);
			return null;
		}
	}

	/**
	 * GET url?params，返回应答正文，失败时为 null
	 */
	public static String sendGet(String url, String params) {
		try {
			// params is appended exactly as given, so the caller must URL-encode it.
			return readString(open(url + "?" + params));
		} catch (IOException e) {
			Log.e(TAG, "get " + url + ": " + e);
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(toServerUrl(url)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		return conn;
	}

	private static String readString(HttpURLConnection conn) throws IOException {
		try {
			// An error status returns null without reading the body. The finally block disconnects
			// in every case, after the body has been fully copied.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			copy(in, bytes);
			in.close();
			return bytes.toString("utf-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
