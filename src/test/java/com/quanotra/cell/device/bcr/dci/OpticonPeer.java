package com.quanotra.cell.device.bcr.dci;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Opticon (and MDI3100) side: commands come as ESC, the text and CR, with lone ESC wake-up bytes
 * between them. "Z1" is answered with the version and CR; other commands are taken silently.
 */
class OpticonPeer extends EnginePeer {
	private final String mVersion;

	OpticonPeer(String version) throws IOException, InterruptedException {
		super();
		mVersion = version;
		begin();
	}

	@Override
	protected int handle(byte[] buffer) throws IOException {
		int start = 0;
		for (int i = 0; i < buffer.length; ++i) {
			// CR ends a command. A tail after the last CR stays buffered.
			if (buffer[i] != OpticonPacket.CR) {
				continue;
			}
			String command = new String(buffer, start, i - start, StandardCharsets.ISO_8859_1).replace("\u001b", "");
			start = i + 1;
			commands.add(command);
			if (command.equals(OpticonPacket.CMD_FIRMWARE_VERSION)) {
				send((mVersion + "\r").getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return start;
	}
}
