/*
 * Checks ImageScale scaling from a file path and from a stream, and the width-only thumbnail spec
 * of API_3_X.CreateThumbnail. Each test writes a blank PNG of a known size to a temp file, lets
 * the code under test write its output into a byte buffer, then decodes that buffer to check the
 * resulting width and height.
 */
package app.base;

import static org.junit.Assert.assertEquals;

import app.servlet.API_3_X;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Image scaling and thumbnails. */
public class ImageScaleTest {

	/**
	 * Writes an all-black RGB PNG of w by h pixels and marks the file for deletion when the JVM
	 * exits.
	 */
	private static File png(int w, int h) throws Exception {
		File f = File.createTempFile("scale", ".png");
		f.deleteOnExit();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/**
	 * Decodes whatever image bytes the scaler wrote so that its dimensions can be checked.
	 */
	private static BufferedImage read(ByteArrayOutputStream out) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	public void scaleOutputReadsTheFileSource() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A factor of 0.5 on 40x30 gives 20x15.
		new ImageScale(png(40, 30).getPath()).ScaleOutput(0.5f, out);
		BufferedImage img = read(out);
		assertEquals(20, img.getWidth());
		assertEquals(15, img.getHeight());
	}

	@Test
	public void writeOutputKeepsAFittingImageAndShrinksALargeOne() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 40x30 already fits inside 200x200, so it is written at its own size and not enlarged.
		new ImageScale(png(40, 30).getPath()).WriteOutput(200, 200, out);
		assertEquals(40, read(out).getWidth());
		assertEquals(30, read(out).getHeight());
		// Clearing the buffer keeps the first image's bytes from preceding the second one.
		out.reset();
		// 400x300 is shrunk by the tighter ratio, 200/400 = 0.5 (the height ratio is 200/300),
		// which gives 200x150.
		new ImageScale(new java.io.FileInputStream(png(400, 300))).WriteOutput(200, 200, out);
		assertEquals(200, read(out).getWidth());
		assertEquals(150, read(out).getHeight());
	}

	@Test
	public void thumbnailWithWidthOnlyKeepsTheAspect() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// "20,auto" fixes the width at 20 and derives the height from the aspect: 30 * 20 / 40 =
		// 15.
		API_3_X.CreateThumbnail(new java.io.FileInputStream(png(40, 30)), "20,auto", out);
		assertEquals(20, read(out).getWidth());
		assertEquals(15, read(out).getHeight());
	}
}
