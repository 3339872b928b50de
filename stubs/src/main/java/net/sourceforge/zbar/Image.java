// Stand-in for ZBar's Java binding net.sourceforge.zbar.Image: an 8-bit grey (Y800) frame.
package net.sourceforge.zbar;

public class Image {
    private final int mWidth;
    private final int mHeight;
    private byte[] mData;

    /**
     * Ignores format, unlike ZBar.
     */
    public Image(int width, int height, String format) {
        mWidth = width;
        mHeight = height;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
