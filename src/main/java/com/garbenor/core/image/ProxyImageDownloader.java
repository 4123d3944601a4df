/*
 * Opens image download connections. They go through the system's default HTTP proxy when
 * CommonUtils reports a proxy network and a proxy host is set; otherwise they connect directly.
 */
package com.garbenor.core.image;

import android.content.Context;
import android.net.Proxy;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.garbenor.utils.CommonUtils;
import com.framework.core.AppContext;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class ProxyImageDownloader extends BaseImageDownloader{

	public ProxyImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected HttpURLConnection createConnection(String url, Object extra)
			throws IOException {
		// Characters in the allowed set, including '%', are left as they are, so already escaped
		// sequences are not encoded a second time.
		String encodedUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
		HttpURLConnection conn;
		if(CommonUtils.isProxyNetwork()){
			String host = Proxy.getDefaultHost();
			int port = Proxy.getPort(AppContext.getInstance());
			if(TextUtils.isEmpty(host)){
				conn = (HttpURLConnection) new URL(encodedUrl).openConnection();
			}else{
				conn = (HttpURLConnection) new URL(encodedUrl).openConnection(
						new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(host, port)));
			}
		}else{
			conn = (HttpURLConnection) new URL(encodedUrl).openConnection();
		}
		// Both timeouts come from the base downloader's fields.
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		return conn;
	}
}
