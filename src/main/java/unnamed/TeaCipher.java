/*
 * Encrypts byte arrays with a 32-round block cipher under a 128-bit key. The constructor unpacks
 * the key once. encrypt packs the data big-endian into 32-bit words after a length word, enciphers
 * each following pair of words, and turns all words back into bytes. Those bytes go through
 * Base64Encoder.encode, and the bytes of the resulting string are returned.
 */
package unnamed;

public final class TeaCipher
{
  private static final int DELTA = -1640531527;
  private static final int NUM_ROUNDS = 32;
  private int[] key;
  
  public TeaCipher(byte[] keyBytes)
  {
    this.key = new int[4];
    if (keyBytes == null) throw new RuntimeException("Invalid key: Key was null");
    if (keyBytes.length < 16) throw new RuntimeException("Invalid key: Length was less than 16 bytes");
    int i = 0;
    // Only the first 16 bytes are used, read as four little-endian words, so byte 0 is the lowest
    // byte of key[0].
    for (int j = 0; j < 4; j++) this.key[j] = (keyBytes[(i++)] & 0xFF | (keyBytes[(i++)] & 0xFF) << 8 | (keyBytes[(i++)] & 0xFF) << 16 | (keyBytes[(i++)] & 0xFF) << 24);
  }
  
  public final byte[] encrypt(byte[] data)
  {
    // word 0 holds the plain length, followed by the data padded to whole 8-byte blocks
    int[] words = new int[(data.length / 8 + (data.length % 8 == 0 ? 0 : 1) << 1) + 1];
    words[0] = data.length;
    if (words.length > 1) words[1] = 0;
    int shift = 24;
    int k = 1;
    for (int m = 0; m < data.length; m++)
    {
      words[k] |= (data[m] & 0xFF) << shift;
      // Bytes fill each word from the top, the first at bits 24 to 31. After a multiple-of-8 input
      // the index passes the end, which the k < words.length check allows.
      if (shift == 0)
      {
        shift = 24;
        k++;
        if (k < words.length) words[k] = 0;
      }
      else
      {
        shift -= 8;
      }
    }
    for (int n = 1; n < words.length; n += 2)
    {
      int rounds = NUM_ROUNDS;
      int v0 = words[n];
      int v1 = words[n + 1];
      int sum = 0;
      while (rounds-- > 0)
      {
        sum += DELTA;
        v0 += ((v1 << 4) + this.key[0] ^ v1) + (sum ^ v1 >>> 5) + this.key[1];
        v1 += ((v0 << 4) + this.key[2] ^ v0) + (sum ^ v0 >>> 5) + this.key[3];
      }
      words[n] = v0;
      words[n + 1] = v1;
    }
    int byteCount = words.length << 2;
    byte[] bytes = new byte[byteCount];
    int wordIndex = 0;
    k = 0;
    for (int m = 0; m < byteCount; m++)
    {
      // Each word is written most significant byte first, 4 bytes per word, with the length word
      // included.
      bytes[m] = ((byte)(words[wordIndex] >> 24 - k * 8));
      k++;
      if (k == 4)
      {
        k = 0;
        wordIndex++;
      }
    }
    return Base64Encoder.encode(bytes).getBytes();
  }
}
