/*
 * Decodes Base64 text using the standard alphabet and '=' padding into raw bytes. A static
 * initializer fills a 255-entry reverse table and a 64-entry forward table. decode first runs the
 * input through stripInvalid, which keeps only the bytes isBase64Char accepts, then turns each
 * group of four symbols into up to three bytes.
 */
package unnamed;

public final class Base64Codec {
  /**
   * Negative bytes are rejected before indexing, so only values 0 to 127 ever reach the table.
   */
  private static boolean isBase64Char(byte b) {
    if (b == '=' || (b >= 0 && DECODE_TABLE[b] != -1)) {
      return true;
    }
    return false;
  }

  private static byte[] DECODE_TABLE = null;

  private static byte[] ENCODE_TABLE = null;

  static {
    "\r\n".getBytes();
    DECODE_TABLE = new byte[255];
    ENCODE_TABLE = new byte[64];
    // -1 marks a byte as not a Base64 symbol.
    for (int i = 0; i < 255; ++i) {
      DECODE_TABLE[i] = (byte) -1;
    }
    for (int c = 'Z'; c >= 'A'; --c) {
      DECODE_TABLE[c] = (byte) (c - 'A');
    }
    for (int c = 'z'; c >= 'a'; --c) {
      DECODE_TABLE[c] = (byte) (c - 'a' + 26);
    }
    for (int c = '9'; c >= '0'; --c) {
      DECODE_TABLE[c] = (byte) (c - '0' + 52);
    }
    DECODE_TABLE['+'] = (byte) 62;
    DECODE_TABLE['/'] = (byte) 63;
    int caz = 'a';
    int num = '0';
    for (int c = 'A'; c <= 'Z'; ++c) {
      ENCODE_TABLE[c - 'A'] = (byte) (c);
    }
    for (int c = caz; c <= (caz + 25); ++c) {
      ENCODE_TABLE[c - caz + 26] = (byte) (c);
    }
    for (int c = num; c <= (num + 9); ++c) {
      ENCODE_TABLE[c - num + 52] = (byte) (c);
    }
    ENCODE_TABLE[62] = (byte) '+';
    ENCODE_TABLE[63] = (byte) '/';
  }

  public static byte[] decode(byte[] in) {
    in = stripInvalid(in);

    if (in.length == 0) {
      return new byte[0];
    }

    int numCanonicalBytes = in.length / 4;
    byte out[] = null;
    int a, b, c, d;
    byte tc, td;
    int pad_start, actual_length;

    actual_length = in.length;
    // Input made only of '=' decodes to an empty array; characters after the last full group of
    // four are never decoded by the loop below.
    while (in[actual_length - 1] == '=') {
      --actual_length;

      if (actual_length == 0) {
        return new byte[0];
      }
    }

    // Output length is three bytes per group minus one per trailing '='; for example "TWE=" gives
    // one group and actual_length 3, so min(3, 4) - 1 = 2 bytes, while "TQ==" gives 2 - 1 = 1
    // byte.
    pad_start = Math.min(actual_length, numCanonicalBytes * 4) - numCanonicalBytes;

    out = new byte[pad_start];

    for (int i = 0, out_i = 0; i < numCanonicalBytes; ++i, out_i += 3) {
      int i2 = i * 4;

      tc = in[i2 + 2];
      td = in[i2 + 3];
      a = DECODE_TABLE[in[i2 + 0]];
      b = DECODE_TABLE[in[i2 + 1]];

      if ((tc == '=') || (td == '=')) {
        if (tc == '=') {
          out[out_i + 0] = (byte) ((a << 2) | (b >> 4));
        } else if (td == '=') {
          c = DECODE_TABLE[in[i2 + 2]];
          out[out_i + 0] = (byte) ((a << 2) | (b >> 4));
          out[out_i + 1] = (byte) (((b & 0x0f) << 4) | ((c >> 2) & 0xf));
        }
      } else {
        c = DECODE_TABLE[in[i2 + 2]];
        d = DECODE_TABLE[in[i2 + 3]];

        // Byte one is a's six bits plus b's top two, byte two is b's low four plus c's top four,
        // and byte three is c's low two plus all of d; the byte cast drops any bits shifted above
        // eight.
        out[out_i + 0] = (byte) ((a << 2) | (b >> 4));
        out[out_i + 1] = (byte) (((b & 0x0f) << 4) | ((c >> 2) & 0xf));
        out[out_i + 2] = (byte) ((c << 6) | d);
      }
    }

    return out;
  }

  private static byte[] stripInvalid(byte[] in) {
    int actual_length = 0;

    byte out[] = new byte[in.length];

    for (int i = 0; i < in.length; ++i) {
      if (isBase64Char(in[i])) {
        out[actual_length++] = in[i];
      } 
    }

    byte out2[] = new byte[actual_length];
    System.arraycopy(out, 0, out2, 0, actual_length);

    return out2;
  }
}
