/*
 * Blocking HTTP helpers with 5-second connect and read timeouts that return the response body as a
 * String, or null on failure instead of throwing the caught exceptions. sendGet appends a query
 * string built from a map and decodes the body as UTF-8. The sendPost overloads delegate to the
 * four-argument form, which defaults to UTF-8 and no extra headers. That form writes content in
 * the charset and decodes the reply in the same charset. Because they block on the network,
 * callers run them off the Android UI thread.
 */
package com.engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class HttpUtils {
	
	/**
	 * In seconds, and multiplied by 1000 because the timeout setters take milliseconds.
	 */
	private static final int TIME_OUT = 5;
	
	//使用http 发送get请求
	public static String sendGet(String url, Map<String, String> params) {
        // A null map or URL returns null with no request, while an empty map still appends '?'
        // with nothing after it.
        if (params == null || url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Only values are URL-encoded and keys are appended as given, so {a: "x y"} becomes
        // "a=x+y".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String k = entry.getKey();
            String v = "";
            try {
                v = URLEncoder.encode(entry.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            sb.append(k).append('=').append(v);
        }
        String fullUrl; 
        if (url.lastIndexOf('?') != -1) {
        	fullUrl = url + "&" + sb.toString();
        } else  {
        	fullUrl = url + "?" + sb.toString();
        }
        
        //发送请求
        URL urlClient;
        HttpURLConnection urlConnection = null;
        String result = null;
        try {
        	urlClient = new URL(fullUrl);
            urlConnection = (HttpURLConnection) urlClient.openConnection();
            // No body is sent: Android's HTTP stack turns an output-enabled GET into a POST.
            urlConnection.setDoOutput(false);
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(TIME_OUT * 1000);
            urlConnection.setReadTimeout(TIME_OUT * 1000);
            InputStream in = urlConnection.getInputStream();
            byte[] buffer = new byte[1024];
            // Reads in 1024-byte chunks until read returns -1 at end of stream.
            int len = in.read(buffer, 0, 1024);
            ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
            while (len != -1) {
            	 dataBuffer.write(buffer, 0, len);
                 len = in.read(buffer, 0, 1024);
            }
            // The body is decoded once after all chunks are read, so a multibyte UTF-8 character
            // split across two chunks still decodes correctly.
            result = new String(dataBuffer.toByteArray(), "UTF-8");
            dataBuffer.close();
        } catch (Exception e) {

        } finally {
            // Runs on success and failure alike, so the connection is released either way.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            
        }
        return result;
	}
	
	/**
	 * 使用http 发送post请求
	 * @param url url地址
	 * @param content 内容
	 * @return result
	 */
	public static String sendPost(String url, String content)
	{
		// Uses UTF-8 and sends no extra headers.
		return sendPost(url, content, "UTF-8", null);
	}

	/**
	 * 使用http 发送post请求
	 * @param url url地址
	 * @param content 内容
	 * @param charSet 编码
	 * @return result
	 */
	public static String sendPost(String url, String content, String charSet)
	{
		return sendPost(url, content, charSet, null);
	}
	
	/**
	 * 使用http 发送post请求
	 * @param url url地址
	 * @param content 内容
	 * @return result
	 */
	public static String sendPost(String url, String content, Map<String,String> header)
	{
		return sendPost(url, content, "UTF-8", header);
	}
	/**
	 * 使用http 发送post请求
	 * @param url url地址
	 * @param content 内容
	 * @param charSet 编码
	 * @return result
	 */
	public static String sendPost(String url, String content,
			String charSet, Map<String,String> header)
	{
		URL httpUrl; // 定义URL对象
		try {
			// Each stage returns null on its own exception, so a null result does not say which
			// stage failed.
			httpUrl = new URL(url);// 实例化URL对象
		} catch (MalformedURLException e) {
			return null;
		}

		HttpURLConnection httpConn = null;
		try {
			httpConn = (HttpURLConnection) httpUrl.openConnection();
		} catch (IOException e) {
			return null;
		}

		if (httpConn == null) {
			return null;
		}

		// 设置连接超时
		httpConn.setConnectTimeout(TIME_OUT * 1000);
		httpConn.setReadTimeout(TIME_OUT * 1000);	
		// Output must be enabled for getOutputStream to supply a request body.
		httpConn.setDoOutput(true);
		httpConn.setUseCaches(false);
		// 设置请求方法

		try {
			httpConn.setRequestMethod("POST");
		} catch (ProtocolException e) {
			return null;
		}

		if (header != null) {
			Iterator<Map.Entry<String, String>> iterator = header.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				// addRequestProperty adds a value rather than replacing one, so a key given here
				// alongside a default yields both values.
				httpConn.addRequestProperty(entry.getKey(), entry.getValue());
			}
		}

		OutputStream outputStream = null;
		try {
			outputStream = httpConn.getOutputStream();
		} catch (IOException e) {
			return null;
		}

		try {
			// An unsupported charSet name returns null here before anything is sent.
			outputStream.write(content.getBytes(charSet));
		} catch (UnsupportedEncodingException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		try {
			outputStream.flush();
			// The body stream is flushed and closed before reading, which completes the request.
			outputStream.close();
		} catch (IOException e) {
			return null;
		}

		InputStream inputStream = null;
		try {
			// 通过输入流获取服务器响应的数据
			inputStream = httpConn.getInputStream();
		} catch (IOException e) {
			return null;
		}

		byte[] buffer = null;
		int len = 1;
		try {
			// available() only estimates the bytes readable without blocking and sizes a buffer
			// reused for every read: 300 gives a 300-byte buffer, and 0 falls back to 1024.
			len = inputStream.available();
		} catch (IOException e) {
			return null;
		}
		if (len == 0) {
			len = 1024;
		}
		buffer = new byte[len];
		int count = 0;
		try {
			count = inputStream.read(buffer, 0, len);
		} catch (IOException e) {
			return null;
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while (count != -1) {
			bos.write(buffer, 0, count);
			try {
				count = inputStream.read(buffer, 0, len);
			} catch (IOException e) {
				return null;
			}
		}

		try {
			// The finally block disconnects and closes the byte stream whether decoding succeeds
			// or fails.
			return new String(bos.toByteArray(), charSet);
		} catch (UnsupportedEncodingException e) {
			return null;
		} finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}

			try {
				bos.close();
			} catch (IOException e) {
			}
		}
	}
	
	

}
