/*
 * Builds raw ESC/POS-style printer command byte sequences and sends nothing itself. The byte
 * arrays are command prefixes, and the setter helpers append their parameter bytes through
 * getCommandBytes. getBitmapData turns a Bitmap into a stream of 24-dot-high strips, using isBlack
 * to decide each dot. Callers then write the returned bytes to the printer in the order they want
 * them applied.
 */
package com.quanotra.cell.device.printer.pci;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.quanotra.cell.util.McConvert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PlEscP2 {

	/**
	 * Control bytes that the command prefixes below are built from. Each array copies these values
	 * when the class initializes, so reassigning a field later does not change any array.
	 */
	public static byte ESC = 0x1B, FS = 0x1C, GS = 0x1D;
	public static byte LF = 0x0A, FF = 0x0C, CR = 0x0D, CAN = 0x18;
	public static byte DLE = 0x10, EOT = 0x04, ENQ = 0x05, DC4 = 0x14;
	public static byte SP = 0x20;

	public static byte[] CMD_REALTIME_STATUS_TRANSMISSION = { DLE, EOT };

	public static byte[] CMD_REALTIME_REQUEST_TO_PRINTER = { DLE, ENQ };

	public static byte[] CMD_GENERATE_PULSE_AT_REALTIME = { DLE, DC4 };

	public static byte[] CMD_PRINT_DATA = { ESC, FF };

	public static byte[] CMD_CHAR_SPACING = { ESC, SP };

	public static byte[] CMD_FONT = { ESC, 0x21 };

	public static byte[] CMD_SET_LEFT = { ESC, 0x24 };

	public static byte[] CMD_SELECT_USER_CHARSET = { ESC, 0x25 };

	public static byte[] CMD_CANCEL_USER_CHARSET = { ESC, 0x3F };

	public static byte[] CMD_DEFINE_USER_CHARSET = { ESC, 0x26 };

	public static byte[] CMD_BIT_IMAGE_MODE = { ESC, 0x2A };

	public static byte[] CMD_UNDERLINE_MODE = { ESC, 0x2D };

	public static byte[] CMD_DEFAULT_LINE_SPACING = { ESC, 0x32 };

	public static byte[] CMD_LINE_SPACING = { ESC, 0x33 };

	public static byte[] CMD_SELECT_PERIPHERAL = { ESC, 0x3D };

	public static byte[] CMD_INITIALIZE = { ESC, 0x40 };

	public static byte[] CMD_HTAB_POSITION = { ESC, 0x44 };

	public static byte[] CMD_BOLD_MODE = { ESC, 0x45 };

	public static byte[] CMD_STRIKE_MODE = { ESC, 0x47 };

	public static byte[] CMD_PRINT_AND_FEED = { ESC, 0x4A };

	public static byte[] CMD_SELECT_PAGE_MODE = { ESC, 0x4C };

	public static byte[] CMD_SELECT_FONT = { ESC, 0x4D };

	public static byte[] CMD_SELECT_CHARSET = { ESC, 0x52 };

	public static byte[] CMD_STANDARD_MODE = { ESC, 0x53 };

	public static byte[] CMD_PRINT_DIRECTION = { ESC, 0x54 };

	public static byte[] CMD_ROTATION_MODE = { ESC, 0x56 };

	public static byte[] CMD_PRINT_AREA = { ESC, 0x57 };

	public static byte[] CMD_RELATIVE_POSITION = { ESC, 0x5C };

	public static byte[] CMD_JUSTIFICATION = { ESC, 0x61 };

	/**
	 * These three prefixes already carry the ESC c sub-command byte, so callers append only the
	 * parameter byte.
	 */
	public static byte[] CMD_SENSOR_TO_PAPER_END = { ESC, 0x63, 0x33 };

	public static byte[] CMD_SENSOR_TO_PRINT_STOP = { ESC, 0x63, 0x34 };

	public static byte[] CMD_ENABLE_BUTTONS = { ESC, 0x63, 0x35 };

	public static byte[] CMD_FEED_LINES = { ESC, 0x64 };

	public static byte[] CMD_GENERAL_PULSE = { ESC, 0x70 };

	public static byte[] CMD_CHAR_CODE_TABLE = { ESC, 0x74 };

	public static byte[] CMD_UPSIDE_DOWN_PRINT_MODE = { ESC, 0x7D };

	public static byte[] CMD_WRITE_TO_FLASH = { FS, 0x67, 0x31 };

	public static byte[] CMD_READ_FROM__FLASH = { FS, 0x67, 0x32 };

	public static byte[] CMD_PRINT_FLASH_IMAGE = { FS, 0x70 };

	public static byte[] CMD_DEFINE_FLASH_IMAGE = { FS, 0x71 };

	public static byte[] CMD_CHAR_SIZE = { GS, 0x21 };

	public static byte[] CMD_ABS_VERTICAL_POSITION = { GS, 0x24 };

	public static byte[] CMD_DOWNLOADED_IMAGE = { GS, 0x2A };

	public static byte[] CMD_TEST_PRINT = { GS, 0x28, 0x41 };

	public static byte[] CMD_PRINT_DOWNLOADED_IMAGE = { GS, 0x2F };

	public static byte[] CMD_MACRO_DEFINE = { GS, 0x3A };

	public static byte[] CMD_REVERSE_PRINTING = { GS, 0x42 };

	public static byte[] CMD_HRI_CHAR_POSITION = { GS, 0x48 };

	public static byte[] CMD_TRANSMIT_PRINTER_ID = { GS, 0x49 };

	public static byte[] CMD_LEFT_MARGIN = { GS, 0x4C };

	public static byte[] CMD_MOTION_UNIT = { GS, 0x50 };

	public static byte[] CMD_CUT_PAPER = { GS, 0x56 };

	public static byte[] CMD_PRINTING_WIDTH = { GS, 0x57 };

	public static byte[] CMD_RELATIVE_VERTICAL_POSITION = { GS, 0x5C };

	public static byte[] CMD_EXCUTE_MACRO = { GS, 0x5E };

	public static byte[] CMD_AUTOMATIC_STATUS_BACK = { GS, 0x61 };

	public static byte[] CMD_SMOOTH_MODE = { GS, 0x62 };

	public static byte[] CMD_HRI_FONT = { GS, 0x66 };

	public static byte[] CMD_BARCODE_HEIGHT = { GS, 0x68 };

	public static byte[] CMD_PRINT_BARCODE = { GS, 0x6B };

	public static byte[] CMD_TRANSMIT_STATUS = { GS, 0x72 };

	public static byte[] CMD_PRINT_BIT_IMAGE = { GS, 0x76, 0x30 };

	public static byte[] CMD_BARCODE_WIDTH = { GS, 0x77 };

	public static byte[] SET_CMD_KANJI_CHARSET = { FS, 0x21 };

	public static byte[] SET_CMD_KANJI_CHARMODE = { FS, 0x26 };

	public static byte[] CMD_KANJI_UNDERLINE_MODE = { FS, 0x2D };

	public static byte[] CMD_CANCEL_KANJI_CHARMODE = { FS, 0x2E };

	public static byte[] CMD_DEFINE_KANJI_USER_CHARSET = { FS, 0x32 };

	public static byte[] CMD_SELECT_KANJI_CHAR_CODE = { FS, 0x43 };

	public static byte[] CMD_KANJI_CHAR_SPACING = { FS, 0x53 };

	public static byte[] CMD_KANJI_QUAD_SIZE = { FS, 0x57 };

	public static byte FLAG_FONT_FONT_B = 0x01;

	public static byte FLAG_FONT_BOLD = 0x08;

	public static byte FLAG_FONT_DOUBLE_HEIGHT = 0x10;

	public static byte FLAG_FONT_DOUBLE_WIDTH = 0x20;

	/**
	 * Cast needed because 0x80 is out of byte range; the stored value is -128, and OR-ing it still
	 * sets only the top bit.
	 */
	public static byte FLAG_FONT_UNDERLINE = (byte) 0x80;

	public static byte[] get() {
		byte[] command = null;
		return command;
	}

	/**
	 * 将位图转换成Byte数组的数据
	 */
	public static byte[] getBitmapData(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int bmpWidth = bitmap.getWidth(), bmpHeight = bitmap.getHeight();

		// Index 0 of the converted width is sent as nL and index 1 as nH, so widths up to 65535
		// dots fit in the two bytes.
		byte[] nHnL = McConvert.toByteArray(4, true, bmpWidth);
		int nH = nHnL[1], nL = nHnL[0];

		try {
			// 设定行间距为24点
			bos.write(getCommandBytes(CMD_LINE_SPACING, (byte) 24));
			// 然后对图片进行打印
			for (int top = 0; top < bmpHeight; top += 24) {
				// 使用ESC *命令，选择位图模式
				bos.write(CMD_BIT_IMAGE_MODE);
				// Mode 0x21 (33) is the 24-dot double-density ESC * mode, which matches the 3
				// bytes written per column below.
				bos.write(0x21);
				// 打印图片的宽度
				bos.write(nL);
				// Each strip is 5 header bytes, then 3 bytes per column, then LF. For example, a
				// 384-wide bitmap gives 1158 bytes per strip.
				bos.write(nH);

				// 对于每一行，逐列打印
				for (int i = 0; i < bmpWidth; i++) {
					// 每一列24个像素点，分为3个字节存储
					for (int k = 0; k < 3; k++) {
						// Bit 7 is the topmost of the byte's 8 dots, since j=0 sets 128>>0. Rows
						// past the bitmap's bottom stay 0, which prints white.
						byte data = 0;
						// 每个字节表示的8个像素点，0表示白色，1表示黑色
						for (int j = 0; j < 8; j++) {
							// 该像素在图片的行数
							int row = top + k * 8 + j;
							// 如果图片高度不是24的倍数，忽略多出来的部分
							if (row >= bmpHeight)
								continue;
							// A 50-row bitmap makes strips at top 0, 24 and 48; the last strip
							// reads only rows 48 and 49.
							if (isBlack(bitmap.getPixel(i, row)))
								data |= 128 >> j;
						}
						bos.write(data);
					}
				}
				// LF prints the strip and advances by the 24-dot spacing set above, so consecutive
				// strips abut with no gap.
				bos.write(LF);
			}
			// Restores the printer's default spacing so later text lines are not left at 24 dots.
			bos.write(CMD_DEFAULT_LINE_SPACING);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bos.toByteArray();
	}

	/**
	 * 判断指定像素是否为黑色
	 */
	private static boolean isBlack(int pixel) {
		// A fully transparent pixel (0x00000000) counts as white. Other alpha values are ignored
		// and only RGB is weighed.
		if (pixel == 0x0)
			return false;
		int PIXEL_COLOR_MAX_CRITICAL_VALUE = 127;
		int red = Color.red(pixel), green = Color.green(pixel), blue = Color.blue(pixel);
		// Weighted luminance. For example, pure red gives (int)(0.3*255)=76, which is below 127,
		// so it prints black; a gray of 200 gives 200 and prints white.
		int colorRate = (int) (0.3f * red + 0.59f * green + 0.11f * blue);

		if (colorRate < PIXEL_COLOR_MAX_CRITICAL_VALUE) {
			return true;
		}
		return false;
	}

	/**
	 * Concatenates the prefix and parameters into a new array. For example, CMD_LINE_SPACING with
	 * 24 gives {0x1B, 0x33, 24}. With no params, the result is a fresh copy of cmd.
	 */
	public static byte[] getCommandBytes(byte[] cmd, byte... params) {
		byte[] cmdBytes = new byte[cmd.length + params.length];
		System.arraycopy(cmd, 0, cmdBytes, 0, cmd.length);
		System.arraycopy(params, 0, cmdBytes, cmd.length, params.length);
		return cmdBytes;
	}

	public static byte[] setFont(boolean isFontB, boolean isBold, boolean isDoubleHeight, boolean isDoubleWidth,
			boolean isUnderLine) {
		// Flags OR together into the single ESC ! byte. For example, bold plus double height gives
		// 0x08|0x10 = 0x18.
		byte flag = 0;
		if (isFontB)
			flag |= FLAG_FONT_FONT_B;
		if (isBold)
			flag |= FLAG_FONT_BOLD;
		if (isDoubleHeight)
			flag |= FLAG_FONT_DOUBLE_HEIGHT;
		if (isDoubleWidth)
			flag |= FLAG_FONT_DOUBLE_WIDTH;
		if (isUnderLine)
			flag |= FLAG_FONT_UNDERLINE;
		return getCommandBytes(CMD_FONT, flag);
	}

	public static byte[] setBold(boolean isBold) {
		return getCommandBytes(CMD_BOLD_MODE, isBold ? (byte) 1 : 0);
	}

	public static byte[] setStrike(boolean isStrike) {
		return getCommandBytes(CMD_STRIKE_MODE, isStrike ? (byte) 1 : 0);
	}

	public static byte[] setCharSpacing(int spacing) {
		// Only the first two bytes of the converted value are appended after ESC SP.
		byte[] spaceBytes = McConvert.toByteArray(4, true, spacing);
		return getCommandBytes(CMD_CHAR_SPACING, spaceBytes[0], spaceBytes[1]);
	}

	public static byte[] setLineSpacing(int spacing) {
		// -1 is the sentinel for the printer default. Any other value is narrowed to a byte, so
		// 300 becomes 44.
		if (spacing == -1)
			return setDefaultLineSpacing();

		return getCommandBytes(CMD_LINE_SPACING, (byte) spacing);
	}

	public static byte[] setDefaultLineSpacing() {
		// Returns the shared constant array itself, not a copy, so a caller that modifies it
		// changes the constant.
		return CMD_DEFAULT_LINE_SPACING;
	}

	public static byte[] setLeft(int position) {
		byte[] posBytes = McConvert.toByteArray(4, true, position);
		return getCommandBytes(CMD_SET_LEFT, posBytes[0], posBytes[1]);
	}

	public static byte[] setUnderlineMode(boolean isUnderline, boolean isDoubleUnderline) {
		// Parameter 0 turns underline off, 1 selects single and 2 selects double.
		// isDoubleUnderline only matters when isUnderline is true.
		if (isUnderline)
			return getCommandBytes(CMD_UNDERLINE_MODE, isDoubleUnderline ? (byte) 2 : (byte) 1);
		return getCommandBytes(CMD_UNDERLINE_MODE, (byte) 0);
	}

	public static byte[] cutPaper(int feed) {
		// 66 selects the GS V variant that feeds paper by the following byte before cutting. feed
		// is narrowed to a byte, so values above 255 wrap.
		return getCommandBytes(CMD_CUT_PAPER, (byte) 66, (byte) feed);
	}

}
