package org.vv.business;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file over HTTP. The bytes go to fileName + ".tmp" and are renamed to fileName only
 * once complete, so an existing fileName is always a whole file.
 */
public class DownloadService {

	public interface DownloadProcessCallBack {
		/**
		 * percent is 100 only once the file is complete under its name.
		 */
		void updateProcess(int percent, long size);

		void error();
	}

	public void downloadFileByRandomAccess(String url, File dir, String fileName,
			DownloadProcessCallBack callBack) {
		File temp = new File(dir, fileName + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			long size = conn.getContentLength();
			long done = 0;
			try (InputStream in = conn.getInputStream();
					RandomAccessFile raf = new RandomAccessFile(temp, "rw")) {
				raf.setLength(0);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					raf.write(buffer, 0, len);
					done += len;
					if (size > 0) {
						callBack.updateProcess((int) Math.min(99, done * 100 / size), size);
					}
				}
			}
			if ((size > 0 && done != size) || !temp.renameTo(new File(dir, fileName))) {
				throw new IOException("incomplete download");
			}
			callBack.updateProcess(100, done);
		} catch (IOException e) {
			e.printStackTrace();
			temp.delete();
			callBack.error();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
