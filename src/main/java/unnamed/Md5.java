/*
 * Computes an MD5 digest of a string. digest re-encodes the string as one char per UTF-8 byte,
 * packs the bytes little-endian into padded 32-bit words, then runs each 64-byte block through
 * sixteen steps each of ff, gg, hh and ii. Those four differ only in their bit mix, and each
 * passes it to roundStep, which adds and rotates through addUnsigned. The chaining words live in
 * locals, so one instance can digest repeatedly, and wordToHex renders the result.
 */
package unnamed;

// MD5 digest of a string, returned as lowercase hex
public final class Md5 {
   private String hexDigits = "0123456789abcdef";
   // Hex of a 32-bit word, least significant byte first
   private String wordToHex(int lValue) {
      String wordToHexValue = "";
      for (int lByte = 0; lByte <= 3; lByte++) {
         // The shifts parse as lValue >> ((lByte << 3) + 4) & 0xf, so each byte yields its high
         // nibble then its low nibble, byte 0 first: 0x01234567 gives "67452301".
         wordToHexValue = new StringBuffer().append(wordToHexValue).append(hexDigits.charAt(lValue >> (lByte << 3) + 4 & 0xf)).append(hexDigits.charAt(lValue >> (lByte << 3) & 0xf)).toString();
      }
      return wordToHexValue;
   }
   // 32-bit addition built from the low 30 bits plus the two top bits
   private int addUnsigned(int lX, int lY) {
      // Bits 31 and 30 are split off so the sum of the low 30 bits cannot overflow an int; any
      // carry from that sum shows up in bit 30 of lResult.
      int lX4 = lX & 0x80000000;
      int lY4 = lY & 0x80000000;
      int lX8 = lX & 0x40000000;
      int lY8 = lY & 0x40000000;
      int lResult = (lX & 0x3fffffff) + (lY & 0x3fffffff);
      // When both bit 30s are set, their sum carries into bit 31, which is flipped along with both
      // input top bits; 0x40000000 + 0x40000000 gives lResult 0 and returns 0x80000000.
      if ((lX8 & lY8) != 0) return lResult ^ 0x80000000 ^ lX4 ^ lY4;
      // When only one bit 30 is set and the low sum also carried into bit 30, the two carry into
      // bit 31, so XOR with 0xc0000000 clears bit 30 and sets bit 31; without that carry, bit 30
      // just becomes 1.
      if ((lX8 | lY8) != 0)
         if ((lResult & 0x40000000)!=0)
            return lResult ^ 0xc0000000 ^ lX4 ^ lY4;
         else
            return lResult ^ 0x40000000 ^ lX4 ^ lY4;
      else
         return lResult ^ lX4 ^ lY4;
   }

   /**
    * Adds the mix lF, the word lX and the constant lT to lA, rotates left by lS, then adds lB. The
    * >>> keeps sign bits out of the rotation, and the S values passed here run from 4 to 23.
    */
   private int roundStep(int lF, int lA, int lB, int lX, int lS, int lT)
   {
      lA = addUnsigned(lA, addUnsigned(addUnsigned(lF,lX),lT));
      return addUnsigned((lA << lS) | (lA >>> (32 - lS)),lB);
   }
   /**
    * For each bit, takes lC where lB is 1 and lD where lB is 0.
    */
   private int ff(int lA, int lB, int lC, int lD, int lX, int lS, int lT) {
      return roundStep((lB & lC) | (~lB & lD),lA,lB,lX,lS,lT);
   }

   /**
    * For each bit, takes lB where lD is 1 and lC where lD is 0.
    */
   private int gg(int lA, int lB, int lC, int lD, int lX, int lS, int lT) {
      return roundStep((lB & lD) | (lC & ~lD),lA, lB, lX, lS, lT);
   }

   private int hh(int lA, int lB, int lC, int lD, int lX, int lS, int lT) {
      return roundStep(lB ^ lC ^ lD,lA,lB,lX,lS,lT);
   }

   private int ii(int lA, int lB, int lC, int lD, int lX, int lS, int lT) {
      return roundStep(lC ^ (lB | ~lD),lA,lB,lX,lS,lT);
   }

   /**
    * The digest covers the UTF-8 bytes of input. A null input throws NullPointerException. An
    * empty string still yields one full block.
    */
   public final String digest(String input) {
      try {
         // Reading the UTF-8 bytes back as ISO-8859-1 gives one char per byte in 0..255, so charAt
         // below sees raw bytes.
         input = new String(input.getBytes("UTF-8"), "ISO-8859-1");
      } catch (java.io.UnsupportedEncodingException e) {
      }
      int x[];
      int k, AA, BB, CC, DD, a, b, c, d=0;
      int S11=7, S12=12, S13=17, S14=22;
      int S21=5, S22=9 , S23=14, S24=20;
      int S31=4, S32=11, S33=16, S34=23;
      int S41=6, S42=10, S43=15, S44=21;

      // Allocates enough 16-word blocks for the data, the 0x80 marker and an 8-byte length:
      // lengths 0 to 55 give 16 words, and 56 gives 32 because 56 + 9 exceeds 64.
      x = new int[(((input.length() + 8) >> 6) + 1) << 4];
      for (int l = 0; l < (((input.length() + 8) >> 6) + 1) << 4; l++) x[l] = 0;
      int lByteCount;
      // Byte i lands in word i/4 at bit 8*(i%4), so "abc" leaves x[0] = 0x00636261 before the
      // marker is added.
      for (lByteCount = 0; lByteCount < input.length(); lByteCount++) x[lByteCount >> 2] = x[lByteCount >> 2] | (input.charAt(lByteCount) << ((lByteCount % 4) << 3));
      x[lByteCount >> 2] = x[lByteCount >> 2] | (0x80 << ((lByteCount % 4) << 3));
      // The bit length goes in word 14 of the last block, with word 15 left zero; for "abc" the
      // index is 14 and the value is 24.
      x[(((input.length() + 8) >> 6) << 4) + 14] = input.length() << 3;

      a = 0x67452301;
      b = 0xefcdab89;
      c = 0x98badcfe;
      d = 0x10325476;

      // Makes one pass per 16-word block; AA..DD keep the block's starting values for the
      // feed-forward additions after the four rounds.
      for (k = 0; k < x.length; k += 16) {
         AA = a;
         BB = b;
         CC = c;
         DD = d;
         a = ff(a, b, c, d, x[k + 0],  S11, 0xd76aa478);
         d = ff(d, a, b, c, x[k + 1],  S12, 0xe8c7b756);
         c = ff(c, d, a, b, x[k + 2],  S13, 0x242070db);
         b = ff(b, c, d, a, x[k + 3],  S14, 0xc1bdceee);
         a = ff(a, b, c, d, x[k + 4],  S11, 0xf57c0faf);
         d = ff(d, a, b, c, x[k + 5],  S12, 0x4787c62a);
         c = ff(c, d, a, b, x[k + 6],  S13, 0xa8304613);
         b = ff(b, c, d, a, x[k + 7],  S14, 0xfd469501);
         a = ff(a, b, c, d, x[k + 8],  S11, 0x698098d8);
         d = ff(d, a, b, c, x[k + 9],  S12, 0x8b44f7af);
         c = ff(c, d, a, b, x[k + 10], S13, 0xffff5bb1);
         b = ff(b, c, d, a, x[k + 11], S14, 0x895cd7be);
         a = ff(a, b, c, d, x[k + 12], S11, 0x6b901122);
         d = ff(d, a, b, c, x[k + 13], S12, 0xfd987193);
         c = ff(c, d, a, b, x[k + 14], S13, 0xa679438e);
         b = ff(b, c, d, a, x[k + 15], S14, 0x49b40821);
         a = gg(a, b, c, d, x[k + 1],  S21, 0xf61e2562);
         d = gg(d, a, b, c, x[k + 6],  S22, 0xc040b340);
         c = gg(c, d, a, b, x[k + 11], S23, 0x265e5a51);
         b = gg(b, c, d, a, x[k + 0],  S24, 0xe9b6c7aa);
         a = gg(a, b, c, d, x[k + 5],  S21, 0xd62f105d);
         d = gg(d, a, b, c, x[k + 10], S22, 0x2441453);
         c = gg(c, d, a, b, x[k + 15], S23, 0xd8a1e681);
         b = gg(b, c, d, a, x[k + 4],  S24, 0xe7d3fbc8);
         a = gg(a, b, c, d, x[k + 9],  S21, 0x21e1cde6);
         d = gg(d, a, b, c, x[k + 14], S22, 0xc33707d6);
         c = gg(c, d, a, b, x[k + 3],  S23, 0xf4d50d87);
         b = gg(b, c, d, a, x[k + 8],  S24, 0x455a14ed);
         a = gg(a, b, c, d, x[k + 13], S21, 0xa9e3e905);
         d = gg(d, a, b, c, x[k + 2],  S22, 0xfcefa3f8);
         c = gg(c, d, a, b, x[k + 7],  S23, 0x676f02d9);
         b = gg(b, c, d, a, x[k + 12], S24, 0x8d2a4c8a);
         a = hh(a, b, c, d, x[k + 5],  S31, 0xfffa3942);
         d = hh(d, a, b, c, x[k + 8],  S32, 0x8771f681);
         c = hh(c, d, a, b, x[k + 11], S33, 0x6d9d6122);
         b = hh(b, c, d, a, x[k + 14], S34, 0xfde5380c);
         a = hh(a, b, c, d, x[k + 1],  S31, 0xa4beea44);
         d = hh(d, a, b, c, x[k + 4],  S32, 0x4bdecfa9);
         c = hh(c, d, a, b, x[k + 7],  S33, 0xf6bb4b60);
         b = hh(b, c, d, a, x[k + 10], S34, 0xbebfbc70);
         a = hh(a, b, c, d, x[k + 13], S31, 0x289b7ec6);
         d = hh(d, a, b, c, x[k + 0],  S32, 0xeaa127fa);
         c = hh(c, d, a, b, x[k + 3],  S33, 0xd4ef3085);
         b = hh(b, c, d, a, x[k + 6],  S34, 0x4881d05);
         a = hh(a, b, c, d, x[k + 9],  S31, 0xd9d4d039);
         d = hh(d, a, b, c, x[k + 12], S32, 0xe6db99e5);
         c = hh(c, d, a, b, x[k + 15], S33, 0x1fa27cf8);
         b = hh(b, c, d, a, x[k + 2],  S34, 0xc4ac5665);
         a = ii(a, b, c, d, x[k + 0],  S41, 0xf4292244);
         d = ii(d, a, b, c, x[k + 7],  S42, 0x432aff97);
         c = ii(c, d, a, b, x[k + 14], S43, 0xab9423a7);
         b = ii(b, c, d, a, x[k + 5],  S44, 0xfc93a039);
         a = ii(a, b, c, d, x[k + 12], S41, 0x655b59c3);
         d = ii(d, a, b, c, x[k + 3],  S42, 0x8f0ccc92);
         c = ii(c, d, a, b, x[k + 10], S43, 0xffeff47d);
         b = ii(b, c, d, a, x[k + 1],  S44, 0x85845dd1);
         a = ii(a, b, c, d, x[k + 8],  S41, 0x6fa87e4f);
         d = ii(d, a, b, c, x[k + 15], S42, 0xfe2ce6e0);
         c = ii(c, d, a, b, x[k + 6],  S43, 0xa3014314);
         b = ii(b, c, d, a, x[k + 13], S44, 0x4e0811a1);
         a = ii(a, b, c, d, x[k + 4],  S41, 0xf7537e82);
         d = ii(d, a, b, c, x[k + 11], S42, 0xbd3af235);
         c = ii(c, d, a, b, x[k + 2],  S43, 0x2ad7d2bb);
         b = ii(b, c, d, a, x[k + 9],  S44, 0xeb86d391);
         a = addUnsigned(a, AA);
         b = addUnsigned(b, BB);
         c = addUnsigned(c, CC);
         d = addUnsigned(d, DD);
		}

		// Emits a, b, c and d in order, each byte-reversed by wordToHex, giving 32 hex chars; the
		// empty string yields d41d8cd98f00b204e9800998ecf8427e.
		return new StringBuffer().append(wordToHex(a)).append(wordToHex(b)).append(wordToHex(c)).append(wordToHex(d)).toString();

	}
}
