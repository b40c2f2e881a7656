// Stand-in for GPUImage's lookup-table filter (jp.co.cyberagent.android:gpuimage), a GL shader
// that does not run on the JVM: the same colour lookup done on the CPU. The table is the usual
// 512x512 image of 8x8 tiles of 64x64: blue picks the tile, red the x and green the y inside it.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageLookupFilter extends GPUImageFilter {
    private float intensity = 1.0f;
    private int[] lut;
    private int lutWidth;
    private int tileWidth;
    private int tileHeight;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setBitmap(Bitmap bitmap) {
        lutWidth = bitmap.getWidth();
        int lutHeight = bitmap.getHeight();
        // Tile sizes come from the bitmap here. The library's shader writes its texel offsets for
        // a table 512 pixels wide.
        tileWidth = lutWidth / 8;
        tileHeight = lutHeight / 8;
        lut = new int[lutWidth * lutHeight];
        bitmap.getPixels(lut, 0, lutWidth, 0, 0, lutWidth, lutHeight);
    }

    @Override
    protected void filterRow(int[] row) {
        if (lut == null) {
            return;
        }
        float[] a = new float[3];
        float[] b = new float[3];
        for (int i = 0; i < row.length; i++) {
            int p = row[i];
            float r = ((p >> 16) & 0xff) / 255f;
            float g = ((p >> 8) & 0xff) / 255f;
            float blue = (p & 0xff) / 255f * 63f;
            int q1 = (int) Math.floor(blue);
            int q2 = Math.min((int) Math.ceil(blue), 63);
            sampleTile(q1, r, g, a);
            sampleTile(q2, r, g, b);
            float f = blue - q1;
            int out = p & 0xff000000;
            for (int c = 0; c < 3; c++) {
                float looked = a[c] + (b[c] - a[c]) * f;
                float original = (p >> (16 - 8 * c)) & 0xff;
                float mixed = original + (looked - original) * intensity;
                int v = Math.max(0, Math.min(255, Math.round(mixed)));
                out |= v << (16 - 8 * c);
            }
            row[i] = out;
        }
    }

    /** Bilinear sample (0..255 per channel) of tile q at red r, green g, staying inside the tile. */
    private void sampleTile(int q, float r, float g, float[] rgb) {
        float x = (q % 8) * tileWidth + r * (tileWidth - 1);
        float y = (q / 8) * tileHeight + g * (tileHeight - 1);
        int x0 = (int) x;
        int y0 = (int) y;
        int x1 = Math.min(x0 + 1, (q % 8) * tileWidth + tileWidth - 1);
        int y1 = Math.min(y0 + 1, (q / 8) * tileHeight + tileHeight - 1);
        float fx = x - x0;
        float fy = y - y0;
        int p00 = lut[y0 * lutWidth + x0];
        int p10 = lut[y0 * lutWidth + x1];
        int p01 = lut[y1 * lutWidth + x0];
        int p11 = lut[y1 * lutWidth + x1];
        for (int c = 0; c < 3; c++) {
            int shift = 16 - 8 * c;
            float top = ((p00 >> shift) & 0xff) * (1 - fx) + ((p10 >> shift) & 0xff) * fx;
            float bottom = ((p01 >> shift) & 0xff) * (1 - fx) + ((p11 >> shift) & 0xff) * fx;
            rgb[c] = top * (1 - fy) + bottom * fy;
        }
    }
}
