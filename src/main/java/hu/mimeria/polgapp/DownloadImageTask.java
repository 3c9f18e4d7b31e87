/*
 * Fetches one URL on a worker thread, then sets the decoded bitmap on the main thread; any failure
 * is only logged and leaves the view unchanged.
 */
package hu.mimeria.polgapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the given URL in the background and shows it in the ImageView.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    ImageView imageView;

    public DownloadImageTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is read, and the stream is closed however decoding ends.
        try (InputStream in = new URL(urls[0]).openStream()) {
            // decodeStream returns null when the bytes are not an image, and onPostExecute ignores
            // a null bitmap.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.d("Image download error", "" + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
