package com.garbenor.parse;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads AMR-NB voice files ("#!AMR\n" then frames of 20 ms).
 */
public class AudioParser {

	/** Bytes of a frame, its header byte included, by frame type. */
	private static final int[] FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};

	/**
	 * The number of frames (50 a second) in the file; 0 when it can not be read.
	 */
	public static int getFrameCount(String path) {
		int frames = 0;
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(path));
			try {
				byte[] magic = new byte[6];
				if (in.read(magic) != 6 || !"#!AMR\n".equals(new String(magic, "US-ASCII"))) {
					return 0;
				}
				int header;
				while ((header = in.read()) >= 0) {
					int skip = FRAME_SIZES[(header >> 3) & 0x0F] - 1;
					if (skipFully(in, skip) < skip) {
						break;
					}
					frames++;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return 0;
		}
		return frames;
	}

	/** Skips n bytes, or fewer only at the end of the stream; returns the bytes skipped. */
	private static long skipFully(InputStream in, long n) throws IOException {
		long done = 0;
		while (done < n) {
			long k = in.skip(n - done);
			if (k <= 0) {
				if (in.read() < 0) {
					break;
				}
				k = 1;
			}
			done += k;
		}
		return done;
	}
}
