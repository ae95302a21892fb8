/*
 * Encodes bytes as standard Base64 text with '=' padding and decodes such text back, using two
 * static lookup tables that the static initializer fills before any call. encode works through
 * full three-byte blocks first, then pads a one- or two-byte remainder. decode first strips
 * spaces, tabs, CR and LF in place. It then decodes every block but the last strictly and treats
 * the last block specially to allow padding. Malformed input makes decode return null rather than
 * throw.
 */
package com.solnevia.android.live.util;

public final class Base64 {
  private static final int BITS_PER_BYTE = 8;
  private static final int BITS_PER_NIBBLE = 4;
  /**
   * 24 bits is three input bytes, which map to four 6-bit output characters.
   */
  private static final int BITS_PER_BLOCK = BITS_PER_NIBBLE * 6;
  private static final int BITS_PER_TWO_BYTES = BITS_PER_BYTE * 2;
  /**
   * -128 is 0x80 as a byte; ANDing with it tests the sign bit to choose between a plain and a
   * masked shift below.
   */
  private static final int BYTE_SIGN_BIT = -128;

  private static final char PAD_CHAR = '=';

  private static char[] ENCODE_TABLE =
  {
      'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
      'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l',
      'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4',
      '5', '6', '7', '8', '9', '+', '/'
  };
  /**
   * Indexed by character code, with -1 marking characters outside the alphabet. Only ASCII is
   * covered, so callers check c < 128 first, as isDecodable does.
   */
  private static byte[] DECODE_TABLE = new byte[128];

  static {
    for (int i = 0; i < DECODE_TABLE.length; i++) {
      DECODE_TABLE[i] = -1;
    }

    for (int i = 'Z'; i >= 'A'; i--) {
      DECODE_TABLE[i] = (byte) (i - 'A');
    }

    for (int i = 'z'; i >= 'a'; i--) {
      DECODE_TABLE[i] = (byte) (i - 'a' + 26);
    }

    for (int i = '9'; i >= '0'; i--) {
      DECODE_TABLE[i] = (byte) (i - '0' + 52);
    }

    DECODE_TABLE['+'] = 62;
    DECODE_TABLE['/'] = 63;

    // Fills the alphabet in index order: 0-25 are A-Z, 26-51 are a-z and 52-61 are the digits.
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

  private static boolean isWhitespace(char c) {
    return (c == ' ') || (c == '\r') || (c == '\n') || (c == '\t');
  }

  private static boolean isPadChar(char c) {
    return (c == PAD_CHAR);
  }

  private static boolean isDecodable(char c) {
    return (c < 128) && (DECODE_TABLE[c] != -1);
  }

  public static String encode(byte[] raw) {
    char[] encoded = null;
    if (raw == null) {
      return null;
    }

    int bits = raw.length * BITS_PER_BYTE;
    if (bits == 0) {
      return "";
    }

    // Example: 4 bytes give 32 bits, which is one full block plus 8 remaining bits. That makes two
    // blocks and eight characters, the last two being padding.
    int remainingBits = bits % BITS_PER_BLOCK;
    int fullBlocks = bits / BITS_PER_BLOCK;
    int blocks = fullBlocks + ((remainingBits != 0) ? 1 : 0);
    int rawPos = 0;
    int encodedPos = 0;
    encoded = new char[blocks * 4];

    for (int block = 0; block < fullBlocks; block++) {
      byte b0 = raw[rawPos++];
      byte b1 = raw[rawPos++];
      byte b2 = raw[rawPos++];

      // These are the low bits of b1 and b0 that spill into the following output character.
      byte hNibble1 = (byte) (b1 & 0x0f);
      byte hNibble2 = (byte) (b0 & 0x03);

      // Right-shifting a negative byte sign-extends, and the XOR clears the copied sign bits. For
      // example, (byte) 0xFF >> 2 is -1, and ^0xC0 leaves 0x3F, which is index 63.
      byte msb0 = ((b0 & BYTE_SIGN_BIT) == 0) ? ((byte) (b0 >> 2)) : ((byte) ((b0 >> 2) ^ 0xC0));
      byte msb1 = ((b1 & BYTE_SIGN_BIT) == 0) ? ((byte) (b1 >> 4)) : ((byte) ((b1 >> 4) ^ 0xF0));
      byte msb2 = ((b2 & BYTE_SIGN_BIT) == 0) ? ((byte) (b2 >> 6)) : ((byte) ((b2 >> 6) ^ 0xFC));

      // Example "Man" (77, 97, 110): 77>>2=19 gives 'T'; 97>>4=6 with (77&3)<<4=16 gives 22, 'W';
      // 110>>6=1 with (97&0xF)<<2=4 gives 5, 'F'; 110&63=46 gives 'u'. The result is "TWFu".
      encoded[encodedPos++] = ENCODE_TABLE[msb0];
      encoded[encodedPos++] = ENCODE_TABLE[msb1 | (hNibble2 << 4)];
      encoded[encodedPos++] = ENCODE_TABLE[msb2 | (hNibble1 << 2)];
      encoded[encodedPos++] = ENCODE_TABLE[b2 & 0x3f];
    }

    byte b0;
    byte b1;
    byte b2;
    byte hNibble1;

    // One leftover byte: its top six bits and its low two bits shifted up fill two characters,
    // followed by two '='.
    if (remainingBits == BITS_PER_BYTE) {
      b0 = raw[rawPos++];
      hNibble1 = (byte) (b0 & 0x03);
      b1 = ((b0 & BYTE_SIGN_BIT) == 0) ? ((byte) (b0 >> 2)) : ((byte) ((b0 >> 2) ^ 0xC0));
      encoded[encodedPos++] = ENCODE_TABLE[b1];
      encoded[encodedPos++] = ENCODE_TABLE[(hNibble1 << 4)];
      encoded[encodedPos++] = PAD_CHAR;
      encoded[encodedPos++] = PAD_CHAR;
    } else if (remainingBits == BITS_PER_TWO_BYTES) {
      b0 = raw[rawPos++];
      b1 = raw[rawPos++];
      b2 = (byte) (b1 & 0x0f);
      hNibble1 = (byte) (b0 & 0x03);
      byte msb0 = ((b0 & BYTE_SIGN_BIT) == 0) ? ((byte) (b0 >> 2)) : ((byte) ((b0 >> 2) ^ 0xC0));
      byte msb1 = ((b1 & BYTE_SIGN_BIT) == 0) ? ((byte) (b1 >> 4)) : ((byte) ((b1 >> 4) ^ 0xF0));

      encoded[encodedPos++] = ENCODE_TABLE[msb0];
      encoded[encodedPos++] = ENCODE_TABLE[msb1 | (hNibble1 << 4)];
      encoded[encodedPos++] = ENCODE_TABLE[(b2 << 2)];
      encoded[encodedPos++] = PAD_CHAR;
    }

    return new String(encoded);
  }

  public static byte[] decode(String s) {
    byte[] raw = null;
    if (s == null) {
      return null;
    }
    // stripWhitespace compacts the array in place, and only the first charCount entries are
    // read afterwards.
    char[] chars = s.toCharArray();
    int charCount = stripWhitespace(chars);
    // The non-whitespace length must be a multiple of 4, or the result is null. Empty or
    // all-whitespace input yields an empty array.
    if (charCount % 4 != 0) {
      return null;
    }
    int blocks = charCount / 4;
    if (blocks == 0) {
      return new byte[0];
    }
    byte[] rawBuffer = new byte[blocks * 3];
    int rawPos = 0;
    int charPos = 0;
    byte b0;
    byte b1;
    byte b2;
    byte b3;
    // Every block but the last must hold four alphabet characters; any '=' or other character here
    // returns null.
    for (int block = 0; block < (blocks - 1); block++) {
      char base64Char = chars[charPos++];
      if (!isDecodable(base64Char)) {
        return null;
      }
      b0 = DECODE_TABLE[base64Char];

      base64Char = chars[charPos++];
      if (!isDecodable(base64Char)) {
        return null;
      }
      b1 = DECODE_TABLE[base64Char];

      base64Char = chars[charPos++];
      if (!isDecodable(base64Char)) {
        return null;
      }
      b2 = DECODE_TABLE[base64Char];

      base64Char = chars[charPos++];
      if (!isDecodable(base64Char)) {
        return null;
      }
      b3 = DECODE_TABLE[base64Char];

      // Rebuilds 24 bits from four 6-bit values; the byte casts drop any bits shifted above bit 7.
      byte msb0 = (byte) ((b0 << 2) | (b1 >> 4));
      byte msb1 = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));
      byte msb2 = (byte) ((b2 << 6) | b3);
      rawBuffer[rawPos++] = msb0;
      rawBuffer[rawPos++] = msb1;
      rawBuffer[rawPos++] = msb2;
    }

    char base64Char = chars[charPos++];
    if (!isDecodable(base64Char)) {
      return null;
    }
    b0 = DECODE_TABLE[base64Char];
    base64Char = chars[charPos++];
    if (!isDecodable(base64Char)) {
      return null;
    }
    b1 = DECODE_TABLE[base64Char];
    byte msb0, msb1, msb2;
    char thirdChar = chars[charPos++];
    char fourthChar = chars[charPos++];
    // A last block without padding is decoded like the others, and the full buffer is returned.
    if (isDecodable(thirdChar) && isDecodable(fourthChar)) {
      b2 = DECODE_TABLE[thirdChar];
      b3 = DECODE_TABLE[fourthChar];
      msb0 = (byte) ((b0 << 2) | (b1 >> 4));
      msb1 = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));
      msb2 = (byte) ((b2 << 6) | b3);
      rawBuffer[rawPos++] = msb0;
      rawBuffer[rawPos++] = msb1;
      rawBuffer[rawPos++] = msb2;
      return rawBuffer;
    }

    // Last block ends with "=="
    if (isPadChar(thirdChar) && isPadChar(fourthChar)) {
      // With "==" only 8 bits carry data, so the low four bits of the second value must be zero,
      // otherwise null.
      if ((b1 & 0xf) != 0) {
        return null;
      }

      msb0 = (byte) ((b0 << 2) | (b1 >> 4));
      // At this point rawPos equals (blocks - 1) * 3, which is the index of the single extra byte.
      raw = new byte[(blocks - 1) * 3 + 1];
      System.arraycopy(rawBuffer, 0, raw, 0, (blocks - 1) * 3);
      raw[rawPos] = msb0;
      return raw;
    }

    // Last block ends with a single "="
    if (isDecodable(thirdChar) && isPadChar(fourthChar)) {
      b2 = DECODE_TABLE[thirdChar];
      if ((b2 & 0x3) != 0) {
        return null;
      }
      msb0 = (byte) ((b0 << 2) | (b1 >> 4));
      msb1 = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));
      raw = new byte[(blocks - 1) * 3 + 2];
      System.arraycopy(rawBuffer, 0, raw, 0, (blocks - 1) * 3);
      raw[rawPos++] = msb0;
      raw[rawPos] = msb1;
      return raw;
    }

    // This is reached when the last block mixes '=' with a non-alphabet character or has '=' only
    // in the third position; raw is still null here.
    return raw;
  }

  /**
   * Moves every non-whitespace char to the front, keeping their order, and returns how many were
   * kept. Entries past that count are left unchanged.
   */
  private static int stripWhitespace(char[] data) {
    if (data == null) {
      return 0;
    }
    int newSize = 0;
    int len = data.length;
    for (int i = 0; i < len; i++) {
      if (!isWhitespace(data[i])) {
        data[newSize++] = data[i];
      }
    }
    return newSize;
  }
}
