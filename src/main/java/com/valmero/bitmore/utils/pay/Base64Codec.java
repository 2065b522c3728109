/*
 * Converts between bytes and standard Base64 text with '=' padding, using two lookup tables built
 * once in the static block. encode turns each 3-byte group into 4 characters and then pads a 1- or
 * 2-byte tail. decode first packs whitespace out of the char array and requires a multiple of four
 * characters. It decodes every quad but the last in a loop, then checks the last quad for padding.
 * Both methods return null for null input, and decode returns null for malformed text instead of
 * throwing.
 */
package com.valmero.bitmore.utils.pay;

public final class Base64Codec {

    private static final int BITS_PER_BYTE  = 8;
    private static final int BITS_PER_GROUP = 3 * BITS_PER_BYTE;
    private static final int SHIFT_16       = 16;
    private static final int NIBBLE_SHIFT   = 4;
    private static final int SIGN_BIT_MASK  = -128;
    private static final int ASCII_LIMIT    = 128;
    private static final int ALPHABET_SIZE  = 64;

    private static char           PAD_CHAR      = '=';
    /**
     * Indexed by a character code below 128. A value of -1 marks a character outside the alphabet,
     * so isBase64Char needs one lookup.
     */
    private static byte[]         DECODE_TABLE  = new byte[ASCII_LIMIT];
    private static char[]         ENCODE_TABLE  = new char[ALPHABET_SIZE];

    static {
        // Every slot starts at -1 so only the 64 alphabet characters get a value; '=' stays -1 and
        // is recognised by isPad instead.
        for (int i = 0; i < ASCII_LIMIT; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (int i = (int) 'Z'; i >= (int) 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - (int) 'A');
        }
        for (int i = (int) 'z'; i >= (int) 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - (int) 'a' + 26);
        }
        for (int i = (int) '9'; i >= (int) '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - (int) '0' + 52);
        }
        DECODE_TABLE[(int) '+'] = 62;
        DECODE_TABLE[(int) '/'] = 63;

        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    private static boolean isPad(char pad) {
        return pad == PAD_CHAR;
    }

    private static boolean isBase64Char(char octect) {
        // The range check runs first so a char of 128 or above never indexes past the table.
        return (octect < ASCII_LIMIT) && (DECODE_TABLE[octect] != -1);
    }

    public static String encode(byte[] raw) {
        if (raw == null)
            return null;

        // rawLength counts bits. For 5 bytes it is 40, giving divisor 1 and mod 16, so the output
        // is (1 + 1) * 4 = 8 characters.
        int rawLength = raw.length * BITS_PER_BYTE;
        if (rawLength == 0) {
            return "";
        }

        int mod = rawLength % BITS_PER_GROUP;
        int divisor = rawLength / BITS_PER_GROUP;

        char[] encoded = new char[(mod == 0) ? (divisor) * 4 : (divisor + 1) * 4];

        int rawIndex = 0;
        int encodedIndex = 0;
        int rawOctect0;
        int rawOctect1;
        int rawOctect2;
        for (int i = 0; i < divisor; i++) {
            // Java bytes are signed, so these ints range from -128 to 127 and not 0 to 255.
            rawOctect0 = raw[rawIndex++];
            rawOctect1 = raw[rawIndex++];
            rawOctect2 = raw[rawIndex++];
            // The low four bits of the second byte begin the third character, and the low two bits
            // of the first byte begin the second character.
            byte lowNibble = (byte) (rawOctect1 & 0x0f);
            byte highNibble = (byte) (rawOctect0 & 0x03);

            // Shifting a negative byte right copies its sign bit in, and the XOR with 0xC0 clears
            // those copies. For 0xFF (-1), -1 >> 2 is still -1, and (byte)(0xC0 ^ -1) is 0x3F,
            // which is 63, the correct top six bits.
            byte rawOctect0HighestBit = (byte) (rawOctect0 & SIGN_BIT_MASK);
            int rawOctets0Shift = rawOctect0 >> 2;
            byte octet0 = (byte) ((rawOctect0HighestBit == 0) ? rawOctets0Shift : ((0xC0) ^ rawOctets0Shift));

            byte rawOctect1HighestBit = (byte) (rawOctect1 & SIGN_BIT_MASK);
            int rawOctets1Shift = rawOctect1 >> NIBBLE_SHIFT;
            byte octet1 = (byte) ((rawOctect1HighestBit == 0) ? rawOctets1Shift : ((0xF0) ^ rawOctets1Shift));

            byte rawOctect2HighestBit = (byte) (rawOctect2 & SIGN_BIT_MASK);
            // A shift of 6 keeps the top two bits of the third byte; 0xFC clears the four sign
            // copies for negative input.
            int rawOctets2Shift = rawOctect2 >> (NIBBLE_SHIFT + NIBBLE_SHIFT - 2);
            byte octet2 = (byte) ((rawOctect2HighestBit == 0) ? rawOctets2Shift : ((0xFC) ^ rawOctets2Shift));

            // The last character is the third byte's low six bits, so no sign handling is needed.
            byte octet3 = (byte) (rawOctect2 & 0x3F);

            encoded[encodedIndex++] = ENCODE_TABLE[octet0];
            encoded[encodedIndex++] = ENCODE_TABLE[(highNibble << NIBBLE_SHIFT) | octet1];
            encoded[encodedIndex++] = ENCODE_TABLE[(lowNibble << 2) | octet2];
            encoded[encodedIndex++] = ENCODE_TABLE[octet3];
        }

        byte bit0;
        byte bit1;
        byte bit2;
        byte bit3;
        // mod is 16 when two bytes remain and 8 when one remains. With none left, neither branch
        // runs and the array is already full.
        if (mod == SHIFT_16) {
            rawOctect0 = raw[rawIndex++];
            rawOctect1 = raw[rawIndex];

            bit3 = (byte) (rawOctect1 & 0x0F);
            bit2 = (byte) (rawOctect0 & 0x03);

            byte rawOctect0HighestBit = (byte) (rawOctect0 & SIGN_BIT_MASK);
            int rawOctets0Shift = rawOctect0 >> 2;
            bit0 = (byte) ((rawOctect0HighestBit == 0) ? rawOctets0Shift : ((0xC0) ^ rawOctets0Shift));

            byte rawOctect1HighestBit = (byte) (rawOctect1 & SIGN_BIT_MASK);
            int rawOctets1Shift = rawOctect1 >> NIBBLE_SHIFT;
            bit1 = (byte) ((rawOctect1HighestBit == 0) ? rawOctets1Shift : ((0xF0) ^ rawOctets1Shift));

            encoded[encodedIndex++] = ENCODE_TABLE[bit0];
            encoded[encodedIndex++] = ENCODE_TABLE[(bit2 << NIBBLE_SHIFT) | bit1];
            // Only the second byte's low four bits remain; they are shifted into the top of a
            // six-bit index, and one pad follows.
            encoded[encodedIndex++] = ENCODE_TABLE[bit3 << 2];
            encoded[encodedIndex] = PAD_CHAR;
        } else if (mod == BITS_PER_BYTE) {
            rawOctect0 = raw[rawIndex];

            bit2 = (byte) (rawOctect0 & 0x03);

            byte rawOctect0HighestBit = (byte) (rawOctect0 & SIGN_BIT_MASK);
            int rawOctets0Shift = rawOctect0 >> 2;
            bit0 = (byte) ((rawOctect0HighestBit == 0) ? rawOctets0Shift : ((0xC0) ^ rawOctets0Shift));
            encoded[encodedIndex++] = ENCODE_TABLE[bit0];
            // The first byte's low two bits become the top of a six-bit index, followed by two
            // pads.
            encoded[encodedIndex++] = ENCODE_TABLE[bit2 << NIBBLE_SHIFT];
            encoded[encodedIndex++] = PAD_CHAR;
            encoded[encodedIndex] = PAD_CHAR;
        }

        return new String(encoded);
    }

    public static byte[] decode(String encoded) {

        if (encoded == null)
            return null;

        char[] base64Data = encoded.toCharArray();

        // Whitespace is removed in place before the length check, so line breaks do not count
        // toward the multiple-of-four rule. Characters at or past len are stale and never read.
        int len = stripWhitespace(base64Data);

        if (len % 4 != 0) {
            return null;// should be divisible by four
        }

        int numberQuadruple = (len / 4);

        if (numberQuadruple == 0)
            return new byte[0];

        byte[] decodedData;
        byte b1, b2, b3, b4;
        char d1, d2, d3, d4;

        int i = 0, encodedIndex = 0, dataIndex = 0;
        // Sized for three bytes per quad; if the last quad is padded, a shorter copy is returned
        // instead.
        decodedData = new byte[(numberQuadruple) * 3];

        // The loop stops one quad early because only the last quad may carry padding.
        for (; i < numberQuadruple - 1; i++) {

            if (!isBase64Char(d1 = base64Data[dataIndex++])
                    || !isBase64Char(d2 = base64Data[dataIndex++])
                    || !isBase64Char(d3 = base64Data[dataIndex++])
                    || !isBase64Char(d4 = base64Data[dataIndex++]))
                return null;

            b1 = DECODE_TABLE[d1];
            b2 = DECODE_TABLE[d2];
            b3 = DECODE_TABLE[d3];
            b4 = DECODE_TABLE[d4];
            // Table values are 0 to 63, so these shifts never see a sign bit. b1 supplies six bits
            // and b2 its top two.
            decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
            decodedData[encodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);
        }

        // The first two characters of the last quad must be real alphabet characters; a pad here
        // gives null.
        if (!isBase64Char(d1 = base64Data[dataIndex++]) || !isBase64Char(d2 = base64Data[dataIndex++])) {
            return null;
        }

        b1 = DECODE_TABLE[d1];
        b2 = DECODE_TABLE[d2];

        d3 = base64Data[dataIndex++];
        d4 = base64Data[dataIndex++];
        if (!isBase64Char(d3) || !isBase64Char(d4)) {
            // Two pads mean one output byte. Any set bit in b2's low four bits would belong to a
            // missing second byte, so it must be zero or decode returns null.
            if (isPad(d3) && isPad(d4)) {
                if ((b2 & 0xf) != 0)
                    return null;

                // Here i equals numberQuadruple - 1 and encodedIndex equals i * 3. For 8
                // characters ending in "==", i is 1 and the result holds 4 bytes.
                byte[] tmp = new byte[i * 3 + 1];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[encodedIndex] = (byte) (b1 << 2 | b2 >> 4);
                return tmp;
            } else if (!isPad(d3) && isPad(d4)) {
                b3 = DECODE_TABLE[d3];
                if ((b3 & 0x3) != 0)
                    return null;

                byte[] tmp = new byte[i * 3 + 2];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
                tmp[encodedIndex] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                return tmp;
            } else {
                return null;
            }
        } else {
            b3 = DECODE_TABLE[d3];

            b4 = DECODE_TABLE[d4];
            decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
            decodedData[encodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            decodedData[encodedIndex] = (byte) (b3 << 6 | b4);
        }

        return decodedData;
    }

    /**
     * Moves the non-whitespace chars to the front of the same array and returns how many there
     * are. Only space, CR, LF and tab count as whitespace.
     */
    private static int stripWhitespace(char[] data) {

        if (data == null)
            return 0;

        int len = data.length;
        int newSize = 0;

        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }

    private static boolean isWhitespace(char octect) {
        return (octect == 0x20 || octect == 0xD || octect == 0xA || octect == 0x9);
    }
}
