package com.garbenor.core.http;

import com.framework.core.Request;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the first String param (a URL) to the second (a file path), reporting progress.
 */
public class DownloadRunner extends HttpRunner {

	@Override
	public void onEventRun(Request request) throws HttpException {
		List<String> args = new ArrayList<String>();
		for (int i = 0; args.size() < 2 && i < 10; i++) {
			if (request.getParam(i) instanceof String) {
				args.add((String) request.getParam(i));
			}
		}
		String url = args.get(0);
		File file = new File(args.get(1));
		File part = new File(file.getPath() + ".part");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new HttpErrorException(status, "HTTP " + status);
			}
			long total = conn.getContentLength();
			long done = 0;
			in = conn.getInputStream();
			out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				if (total > 0) {
					request.setProgress((int) (done * 100 / total));
				}
			}
			out.close();
			in.close();
			if (!part.renameTo(file)) {
				throw new IOException("can not write " + file);
			}
		} catch (IOException e) {
			closeQuietly(out);
			closeQuietly(in);
			part.delete();
			throw new HttpRequestException(String.valueOf(e.getMessage()));
		} finally {
			closeQuietly(out);
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		request.addResult(file.getPath());
		request.setSuccess(true);
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
