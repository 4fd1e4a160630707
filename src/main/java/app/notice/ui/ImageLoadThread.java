/*
 * Downloads the view's imageUrl on a background thread, buffers the whole body, caches it and
 * reports the result to the view's handler. A name ending in .gif is decoded as a Movie stored on
 * the view and signalled with message 0. Other images go as a Bitmap in message 1. A non-200
 * response sends 3 and any IOException sends 2, so the handler tells these outcomes apart by the
 * message code.
 */
package app.notice.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;

import com.torvodor.optools.ui.views.GifImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoadThread extends Thread {
	public final GifImageView imageView ;
	public ImageLoadThread(GifImageView imageView) {
		this.imageView = imageView ;
	}

	@Override public void run () {
		try {
			URL url = new URL(imageView.imageUrl);
			String pictureName = imageView.getPictureName();

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000) ;

			int code = conn.getResponseCode();
			if (code == 200) {
				InputStream inputStream = conn.getInputStream();

				ByteArrayOutputStream baos = new ByteArrayOutputStream ();
				try {
					byte[] data = new byte[1024];
					while (true) {
						int len;
						// read returns -1 at end of stream; any other count is appended to the
						// buffer.
						if ((len = inputStream.read (data)) > -1) {
							baos.write (data, 0, len);
						} else {
							break;
						}
					}
					baos.flush();
				} catch (IOException e) {
					// A cut-off download is neither shown nor cached; the outer handler reports it.
					inputStream.close();
					throw e;
				}
				// Two separate streams over the same bytes let decoding and caching each read from
				// position 0.
				ByteArrayInputStream stream = new ByteArrayInputStream (baos.toByteArray ());
				ByteArrayInputStream stream2 = new ByteArrayInputStream (baos.toByteArray ());

				// Decoded for every name but sent only for non-GIF names; the result is null if
				// the bytes are not a decodable image.
				Bitmap bitmap = BitmapFactory.decodeStream(stream);
				imageView.saveStreamToCache(stream2, pictureName);

				if (pictureName.endsWith(".gif")) {
					byte[] bytes = baos.toByteArray ();
					imageView.movie = Movie.decodeByteArray (bytes, 0, bytes.length);
					imageView.handler.sendEmptyMessage(0);
				} else {
					imageView.handler.sendMessage(imageView.handler.obtainMessage(1, bitmap)) ;
				}

				inputStream.close();
			} else {
				imageView.handler.sendEmptyMessage(3) ;
			}
		} catch (IOException e) {
			e.printStackTrace();
			imageView.handler.sendEmptyMessage(2) ;
		}
	}
}
