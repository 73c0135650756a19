package com.sybevio.app.sdk.framework;

import android.net.Uri;

import com.poolsdk.okhttpp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Thin adapter over PoolNetWorkUtils. Request appears only to fill the error callback signature.
 */
public class OkHttpClientManager {
	private static OkHttpClientManager mInstance;

	private OkHttpClientManager() {

	}

	/**
	 * 获取管理器实例
	 * @return
	 */
	public static OkHttpClientManager getInstance() {
		// Created lazily, at most once under the class lock.
		if (mInstance == null) {
			synchronized (OkHttpClientManager.class) {
				if (mInstance == null) {
					mInstance = new OkHttpClientManager();
				}
			}
		}

		return mInstance;
	}

	/**
	 * 同步get请求
	 * @param url 请求地址
	 * @return 返回结果
	 * @throws IOException
	 */
	public String get(String url) throws IOException {
		return PoolNetWorkUtils.httpGetRequestSync(url);  
	}
	
	/**
	 * 异步get请求
	 * @param url
	 * @param callback
	 */
	public void get(String url, final RequestCallBack callback) {
		PoolNetWorkUtils.httpGetRequestAsync(url, new PoolNetWorkUtils.HttpCallbackListener() {
			
			@Override
			public void onFinish(String result) {
				if (callback != null) {
					callback.onSuccess(result);
				}
			}
			
			@Override
			public void onError(String msg) {
				if (callback != null) {
					// Every async failure is reported as 500, whatever the real cause.
					callback.onFail(500, msg);
				}
			}
		});
	
	}

	/**
	 * 异步发送post
	 * @param url 请求地址
	 * @param params 请求参数
	 * @param callback 请求回调
	 * @throws IOException
	 */
	public void post(String url, String params, final ResultCallback<String> callback) throws IOException {
		PoolNetWorkUtils.httpPostRequestAsync(url, params, new PoolNetWorkUtils.HttpCallbackListener() {
			
			@Override
			public void onFinish(String result) {
				if (callback != null) {
					callback.onResponse(result);
				}
			}
			
			@Override
			public void onError(String msg) {
				if (callback != null) {
					// A fresh empty Request carries nothing about the call that failed.
					callback.onError(new Request(), new Exception(msg));
				}
			}
		});
	}
	
	/**
	 * 异步发送post
	 * @param url 请求地址
	 * @param params 请求参数
	 * @param callback 请求回调
	 */
	public void post(String url, HashMap<String, String> params, final RequestCallBack callback) {
		 // Pairs are joined as key=value&... with keys and values URL-encoded. Order follows HashMap
		 // iteration, so {a=1,b=2} may give "a=1&b=2" or "b=2&a=1". An empty map gives "".
		 List<Map.Entry<String, String>> paramList = new ArrayList<Map.Entry<String, String>>(params.entrySet());
		 
		 StringBuilder paStringBuilder = new StringBuilder();
		 int paramCount = paramList.size();
		 for (int i = 0; i < paramCount; i++) {
			 Map.Entry<String, String> entry = paramList.get(i);
			 
			 paStringBuilder.append(Uri.encode(entry.getKey()));
			 paStringBuilder.append("=");
			 paStringBuilder.append(Uri.encode(entry.getValue()));
			 
			 if (i < (paramCount - 1)) {
				 paStringBuilder.append("&");
			}
		}
		 
		PoolNetWorkUtils.httpPostRequestAsync(url, paStringBuilder.toString(), new PoolNetWorkUtils.HttpCallbackListener() {
			
			@Override
			public void onFinish(String result) {
				if (callback != null) {
					callback.onSuccess(result);
				}
			}
			
			@Override
			public void onError(String msg) {
				if (callback != null) {
					callback.onFail(500, msg);
				}
			}
		});
	}
	
	public void postSync(String url, String params) throws IOException {
	   // Despite the name, this goes through the async post and discards the result.
	   post(url, params, null);
	}
	
	/**
	 * Same joining as post, but it blocks and returns the response body.
	 */
	public String reportPost(String url, HashMap<String, String> params) throws IOException {
		 List<Map.Entry<String, String>> paramList = new ArrayList<Map.Entry<String, String>>(params.entrySet());
		 
		 StringBuilder paStringBuilder = new StringBuilder();
		 int paramCount = paramList.size();
		 for (int i = 0; i < paramCount; i++) {
			 Map.Entry<String, String> entry = paramList.get(i);
			 
			 paStringBuilder.append(Uri.encode(entry.getKey()));
			 paStringBuilder.append("=");
			 paStringBuilder.append(Uri.encode(entry.getValue()));
			 
			 if (i < (paramCount - 1)) {
				 paStringBuilder.append("&");
			}
		}
		 
		return PoolNetWorkUtils.httpPostRequestSync(url, paStringBuilder.toString());
	}
	/**
	 * 请求回调
	 */
	public static abstract class RequestCallBack {
		/**
		 * 请求异常
		 * 
		 * @param responseCode 错误码
		 * @param message 错误信息
		 */
		public abstract void onFail(int responseCode, String message);
		
		/**
		 * 请求成功
		 * 
		 * @param result 请求结果
		 */
		public abstract void onSuccess(String result);
	}
	
	
	/**
	 * 请求回调
	 */
	public static abstract class ResultCallback<T> {
		/**
		 * 请求异常
		 * 
		 * @param request 请求对象
		 * @param e 异常
		 */
		public abstract void onError(Request request, Exception e);
		
		/**
		 * 请求成功
		 * 
		 * @param response 请求结果
		 */
		public abstract void onResponse(String response);
	}
}
