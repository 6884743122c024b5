// Stands in for the backend's image renderer: route map pictures and the default car and banner pictures.
package com.telderex.backend;

import com.telderex.backend.Store.Route;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Images {

	private Images() {
	}

	static byte[] encode(BufferedImage img, String format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** A plain JPEG picture of one colour with a darker band, for default car and banner images. */
	static byte[] picture(int w, int h, Color color) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.setColor(color.darker());
		g.fillRect(0, h * 2 / 3, w, h / 3);
		g.dispose();
		return encode(img, "jpg");
	}

	/** A PNG map of the route: a grid, the line from start to end, a green start and a red end marker. */
	static byte[] map(Route r, int w, int h) {
		w = Math.max(1, Math.min(w, 2000));
		h = h <= 0 ? Math.max(1, w * 125 / 298) : Math.min(h, 2000);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(0xEEF2E6));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(0xD6DCCB));
		for (int x = 0; x < w; x += 40) {
			g.drawLine(x, 0, x, h);
		}
		for (int y = 0; y < h; y += 40) {
			g.drawLine(0, y, w, y);
		}
		double spanLng = Math.max(Math.abs(r.eLng - r.sLng), 1e-6), spanLat = Math.max(Math.abs(r.eLat - r.sLat), 1e-6);
		int pad = Math.max(8, Math.min(w, h) / 6);
		int x1 = pad + (int) ((r.sLng - Math.min(r.sLng, r.eLng)) / spanLng * (w - 2 * pad));
		int x2 = pad + (int) ((r.eLng - Math.min(r.sLng, r.eLng)) / spanLng * (w - 2 * pad));
		int y1 = h - pad - (int) ((r.sLat - Math.min(r.sLat, r.eLat)) / spanLat * (h - 2 * pad));
		int y2 = h - pad - (int) ((r.eLat - Math.min(r.sLat, r.eLat)) / spanLat * (h - 2 * pad));
		g.setColor(new Color(0x3B7DDD));
		g.setStroke(new BasicStroke(Math.max(2, w / 150f)));
		g.drawLine(x1, y1, x2, y2);
		int d = Math.max(6, Math.min(w, h) / 12);
		g.setColor(new Color(0x2EAA4A));
		g.fillOval(x1 - d / 2, y1 - d / 2, d, d);
		g.setColor(new Color(0xD93A2B));
		g.fillOval(x2 - d / 2, y2 - d / 2, d, d);
		g.dispose();
		return encode(img, "png");
	}
}
