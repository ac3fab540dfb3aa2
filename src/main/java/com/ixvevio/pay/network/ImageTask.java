package com.ixvevio.pay.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Task that gets the bitmap of the image at a URL.
 */
final class ImageTask extends ApiTask {

    ImageTask(String url,  Callback callback) {
        super(url, callback);
    }

    @Override
    protected Object parseData(String data) {
        return parseBitmap(data);
    }

    /**
     * Decodes the raw bytes directly, so the JSON wrapper in ApiTask.parseResponse and parseData
     * are not reached for images.
     */
    @Override
    protected Result parseBytes(String contentType, byte[] data, String contentEncoding) {
        // Decode the bitmap
        Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (image != null) {
            return Result.ofSuccess(image);
        } else {
            // decodeByteArray returns null when the bytes are not a decodable image.
            return Result.ofError(new HttpException(Callback.ERROR_PARSE,
                    "the image could not be decoded"));
        }
    }

    protected Bitmap parseBitmap(String data) {
        // The image is decoded from the raw bytes in parseBytes, not from text data
        return null;
    }
}
