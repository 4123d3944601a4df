/*
 * Decodes images for Universal Image Loader by reading the whole stream into a pooled byte array
 * and calling BitmapFactory.decodeByteArray, rather than decoding straight from the stream. decode
 * reads size and EXIF rotation first, resets the stream, picks a sample size in
 * prepareDecodingOptions, fills the buffer, decodes, and then applies the library's exact scaling
 * and orientation. Buffers come from a per-decoder pool and go back to it in finally, whether
 * decoding succeeds or throws.
 */
package com.garbenor.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;
import com.garbenor.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;

public class PooledImageDecoder extends BaseImageDecoder{

	/** Keeps a few softly referenced read buffers so decoding does not allocate a new array each time. */
	public static class BufferPool {
	    /**
	     * Used as a stack: acquire takes from the end and release appends, so the most recently
	     * returned buffer is reused first.
	     */
	    private final ArrayList<SoftReference<PooledBuffer>> buffers;
	    private final int maxPoolSize;
	    private final int bufferSize;
	  
	    public BufferPool(int maxPoolSize, int bufferSize) {
	        buffers = new ArrayList<SoftReference<PooledBuffer>>(maxPoolSize);
	        this.maxPoolSize = maxPoolSize;
	        this.bufferSize = bufferSize;
	    }

	    public synchronized PooledBuffer acquire() {
	        PooledBuffer buffer = null;
	        int size = buffers.size();
	        if (size > 0) {
	            buffer = buffers.remove(size - 1).get();
                // The soft reference may have been cleared under memory pressure; a fresh buffer
                // of the standard size replaces it.
                if (buffer == null) {
                	buffer = new PooledBuffer(bufferSize);
                }
	        }else{
	        	buffer = new PooledBuffer(bufferSize);
	        }
	        return buffer;
	    }

	    public synchronized void release(PooledBuffer buffer) {
	        // Only buffers still at the standard size are kept, so one that decode grew is dropped
	        // instead of pinning a large array. Once maxPoolSize buffers are pooled, extra ones
	        // are dropped as well.
	        if (buffer.data.length == bufferSize && buffers.size() < maxPoolSize) {
	            buffers.add(new SoftReference<PooledBuffer>(buffer));
	        }
	    }

	    public static class PooledBuffer {
	        public byte[] data;

	        private PooledBuffer(int size) {
	            this.data = new byte[size];
	        }
	    }
	}
	
	private BufferPool bufferPool = new BufferPool(4, 200 * 1024);
	
	public PooledImageDecoder(boolean loggingEnabled) {
		super(loggingEnabled);
	}

	@Override
	public Bitmap decode(ImageDecodingInfo imageDecodingInfo)
			throws IOException {
        BufferPool.PooledBuffer buffer = bufferPool.acquire();
        InputStream imageStream = getImageStream(imageDecodingInfo);
        try {
        	ImageFileInfo imageInfo = defineImageSizeAndRotation(imageStream, imageDecodingInfo);
            // Reading the header consumed part of the stream. The result is reassigned so that the
            // finally block closes whichever stream is current.
            imageStream = resetStream(imageStream, imageDecodingInfo);
        	
            BitmapFactory.Options decodingOptions = prepareDecodingOptions(imageInfo.imageSize, imageDecodingInfo);
        	// available() is only an estimate, so this only presizes the buffer; the copy loop
        	// below still grows it as needed.
        	if(buffer.data.length < imageStream.available()){
        		buffer.data = new byte[imageStream.available()];
        	}
        	
        	byte[] data = new byte[1024];
        	int tmpCount;
        	int size = 0;
        	while((tmpCount = imageStream.read(data)) != -1){
        		if(size + tmpCount > buffer.data.length){
        			// Grows to at least double: with 204800 bytes holding 204000 and a 1024-byte
        			// read, the new length is max(409600, 205024) = 409600.
        			buffer.data = Arrays.copyOf(buffer.data, Math.max(buffer.data.length * 2, size + tmpCount));
        		}
        		System.arraycopy(data, 0, buffer.data, size, tmpCount);
        		size += tmpCount;
        	}
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(buffer.data, 0, size, decodingOptions);
            if (decodedBitmap == null) {
                L.e("Image can't be decoded [%s]", imageDecodingInfo.getImageKey());
            } else {
            	decodedBitmap = considerExactScaleAndOrientatiton(decodedBitmap, imageDecodingInfo, imageInfo.exif.rotation,
                        imageInfo.exif.flipHorizontal);
            }
            return decodedBitmap;
		}finally{
	        IoUtils.closeSilently(imageStream);
	        bufferPool.release(buffer);
		}
	}

	@Override
    protected BitmapFactory.Options prepareDecodingOptions(ImageSize imageSize, ImageDecodingInfo imageDecodingInfo) {
        ImageScaleType scaleType = imageDecodingInfo.getImageScaleType();
        int scale;
        if (scaleType == ImageScaleType.NONE) {
            scale = ImageSizeUtils.computeMinImageSampleSize(imageSize);
        }else{
            ImageSize targetSize = imageDecodingInfo.getTargetSize();
            boolean powerOf2 = scaleType == ImageScaleType.IN_SAMPLE_POWER_OF_2;
            
            int height = imageSize.getHeight();
            int width = imageSize.getWidth();
            int reqHeight = targetSize.getHeight();
            int reqWidth = targetSize.getWidth();

            // Starts from the ratio of the shorter side to its target, then raises scale until the
            // sampled pixel count is at most twice the target's. E.g. for 6000x1000 with a
            // 1000x500 target, round(1000/500) = 2 gives 1.5 million pixels against a cap of 1
            // million, so scale becomes 3 (about 667 thousand).
            if (height > reqHeight || width > reqWidth) {
                if (width > height) {
                    scale = Math.round((float) height / (float) reqHeight);
                } else {
                    scale = Math.round((float) width / (float) reqWidth);
                }
                final float totalPixels = width * height;
                final float totalReqPixelsCap = reqWidth * reqHeight * 2;

                while (totalPixels / (scale * scale) > totalReqPixelsCap) {
                    scale++;
                }
            }else{
	            scale = 1;
            }
            if (powerOf2) {
                scale = CommonUtils.toPowerOfTwo(scale);
            }
        }

        if (scale > 1 && loggingEnabled) {
        }

        // Writes inSampleSize into the options object that the decoding info returns, which decode
        // then passes to BitmapFactory.
        BitmapFactory.Options decodingOptions = imageDecodingInfo.getDecodingOptions();
        decodingOptions.inSampleSize = scale;
        return decodingOptions;
    }
}
