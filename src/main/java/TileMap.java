/*
 * Loads a map of 16-pixel tiles from two resources and draws it: a binary map file and an image
 * holding a horizontal strip of tiles. loadTiles skips a fixed header and a padded name, reads the
 * column and row counts, then reads three byte layers of columns times rows entries each, and cuts
 * the strip into 16x16 images. drawLayer paints layer 1 inside a clip. tileAt reads layer 3, and
 * tilePixelX and tilePixelY give a tile's centre in pixels. drawLayer and tileAt need a loadTiles
 * call that returned true.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap extends Sprite {
  public int columns;
  public int rows;
  private int imageResId;
  private int fileResId;
  public byte[] layer1Indices;
  public byte[] layer2Indices;
  public byte[] layer3Indices;
  public Image[] tileImages;

  public TileMap(int id, int imgId) {
    imageResId = imgId;
    fileResId = id;
  }

  public final boolean loadTiles(int width) {
    boolean result = false;
    int file = fileResId;
    int image = imageResId;

    // The resource name is "/" plus the low 12 bits of the file id, so id 4097 opens "/1".
    InputStream is = getClass().getResourceAsStream(new StringBuffer().append("/").append(file & 0xFFF).toString());
    DataInputStream dis = new DataInputStream(is);

    try {
      // header fields, not used
      dis.skip(4L);
      dis.read(); dis.read();
      dis.read(); dis.read(); dis.read(); dis.read();
      dis.skip(2L);
      dis.read(); dis.read(); dis.read(); dis.read();
      dis.skip(8L);

      // zero-terminated name, padded to a multiple of 4 bytes
      int pos = 0;
      do {
        pos++;
      } while (dis.read() != 0);
      // pos counts the name bytes including the terminator, so the name "ab" gives pos 3, and one
      // byte is skipped to reach 4.
      dis.skip(((pos + 3) & ~3) - pos);

      dis.skip(2L); dis.read(); dis.read();

      // Each count is 16 bits, low byte first, so the bytes 20 and 1 give 276.
      columns = (dis.read() & 0xff) | ((dis.read() & 0xff) << 8);
      rows = (dis.read() & 0xff) | ((dis.read() & 0xff) << 8);
      dis.skip(12L);

      int size = columns * rows;
      // Each layer is padded to a multiple of 4 bytes, so a 5 by 3 map has 15 entries per layer
      // and skips 1 byte after each.
      int alignSize = (size + 3) & ~3;
      int pad = alignSize - size;

      layer1Indices = new byte[size];
      dis.readFully(layer1Indices);
      dis.skip(pad);
      layer2Indices = new byte[size];
      dis.readFully(layer2Indices);
      dis.skip(pad);
      layer3Indices = new byte[size];
      dis.readFully(layer3Indices);
      dis.skip(pad);

      dis.close();

      Image img = Image.createImage(new StringBuffer().append("/").append(image & 0xFFF).toString());
      if (img != null) {
        // Size in pixels is the count times 16, shifted left 12 into the same fixed point that
        // other sprites use.
        this.width = columns << 4 << 12;
        height = rows << 4 << 12;
        updateBounds();
        int numTiles = img.getWidth() >> 4;
        tileImages = new Image[numTiles];
        for (int i = 0; i < tileImages.length; i++) {
          tileImages[i] = Image.createImage(img, i * 16, 0, 16, 16, 0);
        }
      }
      result = true;
    } catch (Exception e) {
    }
    return result;
  }

  public final void drawLayer(Graphics contextToDraw, int startX, int startY, int clipWidth, int clipHeight, int scrollX, int scrollY) {
    int endY = startY + clipHeight;
    int endX = startX + clipWidth;
    int offsetX = scrollX & 0x0f;
    int offsetY = scrollY & 0x0f;
    // The scroll splits into a whole tile and a pixel remainder, so scrollX 37 starts at column 2
    // and draws 5 pixels to the left of startX.
    int rowOffset = ((scrollY - offsetY) >> 4) * this.columns;
    int savedClipX = contextToDraw.getClipX();
    int savedClipY = contextToDraw.getClipY();
    int savedClipWidth = contextToDraw.getClipWidth();
    int savedClipHeight = contextToDraw.getClipHeight();
    int lastTile = -1;
    Image image = null;
    contextToDraw.setClip(startX, startY, clipWidth, clipHeight);
    int py = startY - offsetY;
    while (py < endY) {
      int px = startX - offsetX;
      int column = (scrollX - offsetX) >> 4;
      while (px < endX) {
        // Stored bytes count from 1, so byte 1 selects image 0 and byte 0 wraps to 255.
        int actualIdx = (this.layer1Indices[rowOffset + column] - 1) & 255;
        // Consecutive equal tiles reuse the image already fetched.
        if (actualIdx != lastTile) {
          image = this.tileImages[actualIdx];
          lastTile = actualIdx;
        }
        contextToDraw.drawImage(image, px, py, Graphics.TOP | Graphics.LEFT);
        px = px + 16;
        column++;
      }
      py = py + 16;
      rowOffset += columns;
    }
    // The caller's clip is put back so later drawing is not cut to this area.
    contextToDraw.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
  }

  public final void release() {
  }

  public final int tileAt(int position, int location) {
    if (layer3Indices != null) {
      // Layer 3 is row-major, so column 2 of row 1 in a 10-column map is entry 12.
      return this.layer3Indices[location * this.columns + position] & 0xff;
    }
    return 0;
  }

  public final int tilePixelX(int x, int y) {
    int index = y * columns + x;
    int x2 = index % columns;
    // Returns the tile's centre pixel, so x 3 gives 56.
    return (x2 << 4) + 8;
  }

  public final int tilePixelY(int x, int y) {
    int index = y * columns + x;
    int y2 = index / columns;
    return (y2 << 4) + 8;
  }
}
