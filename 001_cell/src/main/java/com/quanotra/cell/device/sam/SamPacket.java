/*
 * Builds framed byte packets for a reader protocol: an ACK lead byte, a two-byte big-endian
 * length, a command byte, optional parameters and a trailing XOR checksum. Static helpers map
 * settings such as baud rate, clock divider and power-up voltage to a parameter byte and return
 * the framed bytes. getWakeup alone returns one raw byte with no framing. Several command
 * constants share a value, so the command byte alone cannot tell them apart.
 */
package com.quanotra.cell.device.sam;

public class SamPacket {


    /**
     * Equal constants, such as CMD_READER_STATUS and CMD_WAKEUP (both 0xAA) or the two idle-clock
     * codes (both 0xA2), produce identical bytes on the wire.
     */
    public static final byte
            CMD_VERSION = 0x0A,
            CMD_HAS_CARD = 0x09,
            CMD_READER_STATUS = (byte)0xAA,
            CMD_BAUDRATE = 0x0D,
            CMD_ESM_PROPERTIES = (byte)0xBC,
            CMD_TIMEOUT = 0x6F,
            CMD_IDLE_CLOCK_LOW = (byte)0xA2,
            CMD_IDLE_CLOCK_HIGH = (byte)0xA2,
            CMD_POWER_DOWN = (byte)0xA3,
            CMD_POWER_OFF = 0x4D,
            CMD_POWER_UP_18V = (byte)0xA8,
            CMD_POWER_UP_3V = (byte)0xA8,
            CMD_POWER_UP_5V = (byte)0xA8,
            CMD_CARD_COMMAND = 0x00,
            CMD_T1_COMMAND = 0x01,
            CMD_NEGOTIATE = 0x10,
            CMD_IFS_REQUEST = 0x0C,
            CMD_CLOCK_FREQUENCY = 0x11,
            CMD_WAKEUP = (byte)0xAA;


    public static final byte
            ACK = 0x60,
            NACK = (byte)0xE0;

    public static final byte
            STATE_LOW = 0x00,
            STATE_HIGH = 0x01;

    /**
     * getClockFrequency compares with ==, so only these exact float constants select a divider.
     */
    public static final float
            FXTAL = 14.745f,
            FXTAL_2 = 7.37f,
            FXTAL_4 = 3.68f,
            FXTAL_8 = 1.84f;

    /**
     * Every constructor overwrites this initial value.
     */
    private byte mCommand = 0x66;
    private byte[] mParams = null;

    public SamPacket(byte command) {
        mCommand = command;
    }

    public SamPacket(byte command, byte[] params) {
        mCommand = command;
        mParams = params;
    }

    public SamPacket(byte command, byte param) {
        mCommand = command;
        mParams = new byte[]{param};
    }

    public byte[] packet() {
        final int
                HEADER_SIZE = 4,
                CHECKSUM_SIZE = 1;
        // a packet without parameters has none
        final int paramsLength = mParams == null ? 0 : mParams.length;
        // The size is 4 header bytes plus the parameters plus 1 checksum byte. len is the index of
        // the last byte, and it is also the value written into the length field. With one
        // parameter the packet is 6 bytes, len is 5, the length bytes are 0x00 0x05, and the
        // checksum sits at index 5.
        final byte[] packet = new byte[HEADER_SIZE+paramsLength+CHECKSUM_SIZE];
        final int len = packet.length - 1;
        // header
        packet[0] = ACK;
        // length
        packet[1] = (byte)((len >> 8) & 0xFF);
        // The length is big-endian, high byte first, so values above 255 spill into packet[1].
        packet[2] = (byte)(len & 0xFF);
        // command
        packet[3] = mCommand;
        // parameters
        for(int i = 0; i < paramsLength; i++)
            packet[4+i] = mParams[i];
        // checksum
        packet[len] = getLRC(packet);
        // return bytes
        return packet;
    }

    public static byte[] packet(byte command) {
        return packet(command, null);
    }

    public static byte[] packet(byte command, byte param) {
        return packet(command, new byte[]{param});
    }

    public static byte[] packet(byte command, byte[] params) {
        return new SamPacket(command, params).packet();
    }

    public static byte[] getBaudrate(int baudRate) {
        // Rates not listed fall back to 0x03, the same byte as 38400; each rate is matched
        // exactly, 78600 included.
        byte param = 0x03;
        switch(baudRate) {
            case 4800:
                param = 0x00;
                break;
            case 9600:
                param = 0x01;
                break;
            case 19200:
                param = 0x02;
                break;
            case 38400:
                param = 0x03;
                break;
            case 57600:
                param = 0x04;
                break;
            case 78600:
                param = 0x05;
                break;
            case 115200:
                param = 0x06;
                break;
        }
        return packet(CMD_BAUDRATE, param);
    }

    public static byte[] getESMProperties(boolean stop, byte state) {
        final byte[] params = new byte[2];
        // The first parameter encodes the stop flag as 0x01 or 0x00, and the second carries the
        // state byte unchanged.
        params[0] = stop ? (byte)0x01 : (byte)0x00;
        params[1] = state;
        return packet(CMD_ESM_PROPERTIES, params);
    }

    public static byte[] getIdleMode(byte clockState) {
        // No parameters are sent, so the packet is 5 bytes.
        return packet((clockState == STATE_HIGH ? CMD_IDLE_CLOCK_HIGH : CMD_IDLE_CLOCK_LOW));
    }

    public static byte[] getPowerUp() {
        return packet(CMD_POWER_UP_5V, (byte)0x00);
    }

    public static byte[] getPowerUp(float voltage) {
        byte cmd = CMD_POWER_UP_5V;
        if(voltage == 3f)
            cmd = CMD_POWER_UP_3V;
        else if(voltage == 5f)
            cmd = CMD_POWER_UP_5V;

        return packet(CMD_POWER_UP_5V, cmd);
    }

    public static byte[] getNegotiate(byte PP,
                                      byte FD) {
        // The parameters go out in order, PP first and then FD.
        return packet(CMD_NEGOTIATE, new byte[] {PP, FD});
    }

    public static byte[] getIfsRequest(byte PAR) {
        return packet(CMD_IFS_REQUEST, PAR);
    }

    public static byte[] getClockFrequency(float frequency) {
        // Frequencies that match none of the constants fall back to 0x06, the same byte as
        // FXTAL_8.
        byte param = 0x06;
        if(frequency == FXTAL)
            param = 0x00;
        else if(frequency == FXTAL_2)
            param = 0x02;
        else if(frequency == FXTAL_4)
            param = 0x04;
        else if(frequency == FXTAL_8)
            param = 0x06;

        return packet(CMD_CLOCK_FREQUENCY, param);
    }

    public static byte[] getWakeup() {
        return new byte[]{(byte)0xAA};
    }

    private static byte getLRC(byte[] buffer) {
        byte LRC = 0x00;
        // The XOR covers every byte except the last, which packet() has not filled yet. For
        // packet(CMD_VERSION) the bytes are 0x60, 0x00, 0x04, 0x0A, which gives 0x6E.
        for(int i = 0; i < buffer.length-1; i++)
            LRC ^= buffer[i];
        return LRC;
    }
}
