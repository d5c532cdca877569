/*
 * Resizes an image read from a file or an input stream and writes the result out. The constructor
 * fixes the source, and each method reads it again, with the file taking precedence. The methods
 * then either scale by a factor to JPEG, shrink to fit a box keeping proportions to PNG, or
 * stretch to an exact size into a PNG file.
 */
package app.base;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * 改变图片大小
 */

public class ImageScale {
	private File theFile=null;
	private InputStream theStream=null;

	/**
	 * 构造器
	 * @param filePath -- 要改变图片的源文件完整绝对路径
	 */
	public ImageScale(String filePath) {
		theFile = new File(filePath);
	}
	public ImageScale(InputStream theStream) {
		this.theStream=theStream;
	}
	public void ScaleOutput(float scale,OutputStream outStream)
	{
		try {	
			Image image= theFile!=null ? ImageIO.read(theFile) : ImageIO.read(theStream);
			// Sizes are truncated, e.g. 801x600 at 0.5 gives 400x300. A result of zero width or
			// height makes BufferedImage throw, which the catch below only prints.
			int w = (int) (image.getWidth(null) * scale);
			int h = (int) (image.getHeight(null) * scale);
			BufferedImage tmp = new BufferedImage(w, h,
					BufferedImage.TYPE_INT_RGB);

			Graphics2D g2 = tmp.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g2.drawImage(image, 0, 0, w, h, null);
			g2.dispose();
			ImageIO.write(tmp, "JPEG", outStream);		     
		} catch (Exception e) {
			e.printStackTrace();			
		} 
	}
	/**
	 * 改变图片大小
	 * @param w -- 新的宽度
	 * @param h -- 新的高度
	 * @param outStream -- 输出流
	 */
	public boolean WriteOutput(int w, int h, OutputStream outStream)
			throws Exception {
		BufferedImage Bi = null;
		double Ratio = 1.0; // 缩放比例

		if (theFile != null) {
			Bi = ImageIO.read(theFile);
		} else if (theStream != null) {
			Bi = ImageIO.read(theStream);
		}

		// The ratio follows the side that must shrink most. For example, a 1000x500 image with
		// w=h=200 gets 200/1000 = 0.2 and comes out as 200x100.
		if ((Bi.getHeight() > h) || (Bi.getWidth() > w)) {
			if ((double) h / Bi.getHeight() < (double) w / Bi.getWidth()) {
				Ratio = (double) h / Bi.getHeight();
			} else {
				Ratio = (double) w / Bi.getWidth();
			}
		}
		// Images already within w by h keep Ratio 1.0 and are never enlarged.
		AffineTransformOp op = new AffineTransformOp(AffineTransform
				.getScaleInstance(Ratio, Ratio), null);

		BufferedImage Itemp = op.filter(Bi, null);
		ImageIO.write(Itemp, "png", outStream);
		return true;
	}
	/**
	 * 改变图片大小
	 * @param w -- 新的宽度
	 * @param h -- 新的高度
	 * @param outStream -- 新的文件
	 */
	public boolean WriteOutFile(int w, int h, File outStream)
			throws Exception {
		BufferedImage Bi = null;

		if (theFile != null) {
			Bi = ImageIO.read(theFile);
		} else if (theStream != null) {
			Bi = ImageIO.read(theStream);
		}

		// The aspect ratio is not kept: a 1000x500 image with w=h=200 comes out as 200x200,
		// stretched.
		Image Itemp = Bi.getScaledInstance(w, h, Image.SCALE_SMOOTH);
		// 缩放结果不是BufferedImage，需先画到新图上
		BufferedImage outImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = outImage.createGraphics();
		g2.drawImage(Itemp, 0, 0, null);
		g2.dispose();
	
		ImageIO.write(outImage, "png", outStream);
		return true;
	}	
	
}
