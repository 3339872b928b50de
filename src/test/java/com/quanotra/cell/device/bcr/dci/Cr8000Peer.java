package com.quanotra.cell.device.bcr.dci;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * CR8000 side of the V1 frame (CrPacket): every command is answered DONE; "G" gives back the
 * register the host put, "I" the information text that DciCr8000.getFirmwareVersion takes apart.
 * Commands are kept as their DATA text, "G" as "G(reg)".
 */
class Cr8000Peer extends EnginePeer {
	static final String INFORMATION = "CR8000 06760456none0000123456 (14.1.2)";
	private final Map<Integer, String> mRegisters = new HashMap<Integer, String>();

	Cr8000Peer() throws IOException, InterruptedException {
		super();
		begin();
	}

	@Override
	protected int handle(byte[] buffer) throws IOException {
		int pos = 0;
		while (true) {
			// Bytes before SOH are skipped and consumed.
			while (pos < buffer.length && buffer[pos] != CrPacket.Constants.SOH) {
				++pos;
			}
			// The header is 15 bytes, with the data length big-endian at bytes 13 and 14. Without
			// a full header, the rest stays buffered.
			if (buffer.length - pos < 15) {
				break;
			}
			int length = ((buffer[pos + 13] & 0xFF) << 8) | (buffer[pos + 14] & 0xFF);
			// Header, data and the two CRC bytes must all be there, or the frame waits for more
			// bytes.
			if (buffer.length - pos < 15 + length + 2) {
				break;
			}
			String data = new String(buffer, pos + 15, length, StandardCharsets.ISO_8859_1);
			pos += 15 + length + 2;
			String message = "";
			if (data.startsWith("G")) {
				// The register is the character code after "G". E.g. "G" followed by char 0x6d is
				// kept as "G(6d)".
				int register = data.charAt(1);
				data = String.format("G(%x)", register);
				// A register never put reads back as "0".
				message = mRegisters.containsKey(register) ? mRegisters.get(register) : "0";
			} else if (data.startsWith("P(") || data.startsWith("S(")) {
				// "P(6d)0" stores "0" under register 0x6d (109).
				mRegisters.put(Integer.parseInt(data.substring(2, data.indexOf(')')), 16), data.substring(data.indexOf(')') + 1));
			} else if (data.equals("I")) {
				message = INFORMATION;
			}
			commands.add(data);
			send(frame(CrPacket.TYPE.DONE, message));
		}
		return pos;
	}

	/** An engine frame: 6 bytes, the type, the message and a closing byte, in the V1 frame. */
	static byte[] frame(CrPacket.TYPE type, String message) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// Six zero bytes come before the type.
		data.write(new byte[6], 0, 6);
		data.write(type.code());
		byte[] text = message.getBytes(StandardCharsets.ISO_8859_1);
		data.write(text, 0, text.length);
		data.write(0);
		byte[] body = data.toByteArray();
		// 15 header bytes, the body and 2 CRC bytes. An empty message gives a body of 8 and a
		// frame of 25.
		byte[] frame = new byte[15 + body.length + 2];
		frame[0] = CrPacket.Constants.SOH;
		frame[13] = (byte) (body.length >> 8);
		frame[14] = (byte) body.length;
		System.arraycopy(body, 0, frame, 15, body.length);
		// SOH is left out of the CRC. It is stored high byte first.
		int crc = CrPacket.crc(frame, 1, 14 + body.length);
		frame[frame.length - 2] = (byte) (crc >> 8);
		frame[frame.length - 1] = (byte) crc;
		return frame;
	}
}
