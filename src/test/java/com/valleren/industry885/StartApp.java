/*
 * Launches the app under native graphics, lets it settle for 2000 ms and then reports the main
 * screen: collect walks the view tree depth first and gathers the text of every visible, non-empty
 * TextView, and the root view is drawn into an ARGB_8888 bitmap written as a PNG. The fixed screen
 * qualifier gives the root a laid-out size before drawing.
 */
package com.valleren.industry885;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valleren.industry885.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not a test): runs the app from its launcher against the server stand-in,
 * prints the texts the main screen shows and writes target/screens/main.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTesting {

	@Test
	public void start() throws Exception {
		MainActivity main = launch();
		idle(2000);
		View root = root(main);
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("Server stand-in: " + server.baseUrl());
		System.out.println("Texts on the main screen:" + texts);
		// createBitmap throws for a zero width or height, so the root must already be laid out
		// here.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screens/main.png");
		out.getParentFile().mkdirs();
		FileOutputStream stream = new FileOutputStream(out);
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}

	private static void collect(View v, StringBuilder texts) {
		// A view that is not visible skips its whole subtree, in line with what the screen shows.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.append("\n  ").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
