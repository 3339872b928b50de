package com.quanotra.cell.device.bcr.dci;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * PL4507 side of SSI: a frame is the length byte (the frame without its checksum), opcode, source,
 * status, data and the 16-bit two's complement of the byte sum; zero wake-up bytes come before
 * each. The revision request is answered with the revision, a parameter with ACK, an ACK not at
 * all. Frames are kept as hex from the length byte to the checksum.
 */
class Pl4507Peer extends EnginePeer {
	static final String REVISION = "PAAAAS00-005-R00 01";

	Pl4507Peer() throws IOException, InterruptedException {
		super();
		begin();
	}

	@Override
	protected int handle(byte[] buffer) throws IOException {
		int pos = 0;
		while (true) {
			// Zero wake-up bytes before a frame are skipped.
			while (pos < buffer.length && buffer[pos] == 0) {
				++pos;
			}
			// The length byte counts the frame without its 2 checksum bytes. A short frame waits
			// for more bytes.
			if (pos >= buffer.length || buffer.length - pos < (buffer[pos] & 0xFF) + 2) {
				break;
			}
			int end = pos + (buffer[pos] & 0xFF) + 2;
			byte opcode = buffer[pos + 1];
			commands.add(hex(buffer, pos, end));
			pos = end;
			if (opcode == SsiPacket.OP_REQUEST_REVISION) {
				send(frame(SsiPacket.OP_REPLY_REVISION, (byte) 0, REVISION.getBytes(StandardCharsets.ISO_8859_1)));
			} else if (opcode != SsiPacket.OP_CMD_ACK) {
				send(frame(SsiPacket.OP_CMD_ACK, (byte) 0, new byte[0]));
			}
		}
		return pos;
	}

	/** An engine frame with the given opcode, status and data. */
	static byte[] frame(byte opcode, byte status, byte[] data) {
		byte[] frame = new byte[4 + data.length + 2];
		// The length covers the opcode, source, status and data, plus the length byte itself.
		frame[0] = (byte) (4 + data.length);
		frame[1] = opcode;
		frame[2] = SsiPacket.SOURCE_DECODER;
		frame[3] = status;
		System.arraycopy(data, 0, frame, 4, data.length);
		int sum = 0;
		for (int i = 0; i < frame.length - 2; ++i) {
			// The negated byte sum. For 07 C6 04 00 FF 08 00 the sum is 0x1D8, so the checksum is
			// 0xFE28.
			sum -= frame[i] & 0xFF;
		}
		frame[frame.length - 2] = (byte) (sum >> 8);
		frame[frame.length - 1] = (byte) sum;
		return frame;
	}
}
