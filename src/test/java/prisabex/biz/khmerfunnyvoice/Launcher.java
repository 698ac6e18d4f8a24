/*
 * Runs the app end to end and saves a picture of its window. It serves the data file and starts
 * the activity, then draws the decor view into a bitmap the size of the view and writes it to
 * target/screen.png.
 */
package prisabex.biz.khmerfunnyvoice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import voicehost.VoiceHost;

/**
 * Starts the app as its host would: the voice host stand-in serving stubs/host/voices.tsv, a
 * connected WIFI network, MainActivity with its first sync, then a picture of the screen.
 * Not a test: run it with mvn test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		VoiceHost host = AppHost.serve(Paths.get("stubs/host/voices.tsv"));
		MainActivity activity = AppHost.start().get();
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and a width or height of zero would
		// make createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		// Real pixels come out only because the class runs in native graphics mode.
		screen.draw(new Canvas(picture));
		File png = new File("target/screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());
		host.stop();
	}
}
