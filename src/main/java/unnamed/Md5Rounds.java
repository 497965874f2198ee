/*
 * Public MD5 step helpers with the same arithmetic as Md5. ff, gg, hh and ii each build a round's
 * mix value and hand it to roundStep, which uses the static addUnsigned. wordToHex formats a word
 * as eight hex digits, low byte first. There is no digest loop here, so callers supply the block
 * words, shifts and constants.
 */
package unnamed;

public final class Md5Rounds {

    private String hexDigits = "0123456789abcdef";
    public final String wordToHex(int value) {
        String str = "";
        for(int i = 0; i <= 3; i++) {
            // Uses the same nibble order as Md5.wordToHex, high then low nibble of each byte with
            // byte 0 first, so 0x01234567 gives "67452301".
            str = new StringBuffer(String.valueOf(str)).append(hexDigits.charAt(value >> (i << 3) + 4 & 0xf)).append(hexDigits.charAt(value >> (i << 3) & 0xf)).toString();
        }
        return str;
    }

    // 32-bit addition built from the low 30 bits plus the two top bits
    public static int addUnsigned(int l, int l1) {
        int j1 = l & 0x80000000;
        int l2 = l1 & 0x80000000;
        int k2 = l & 0x40000000;
        int j3 = l1 & 0x40000000;
        int j4 = (l & 0x3fffffff) + (l1 & 0x3fffffff);
        if((k2 & j3) != 0) {
            return j4 ^ 0x80000000 ^ j1 ^ l2;
        }
        if((k2 | j3) != 0) {
            if((j4 & 0x40000000) != 0) {
                return j4 ^ 0xc0000000 ^ j1 ^ l2;
            } else {
                return j4 ^ 0x40000000 ^ j1 ^ l2;
            }
        } else {
            return j4 ^ j1 ^ l2;
        }
    }

    /**
     * Adds the mix r, the word k and the constant i1 to i, rotates left by l bits with >>> so no
     * sign bits enter, then adds j.
     */
    private int roundStep(int r, int i, int j, int k, int l, int i1) {
        i = addUnsigned(i, addUnsigned(addUnsigned(r, k), i1));
        return addUnsigned((i << l) | (i >>> (32 - l)), j);
    }

    public final int ff(int i, int j, int k, int l, int i1, int j1, int k1) {
        return roundStep((j & k) | (~j & l), i, j, i1, j1, k1);
    }

    public final int gg(int i, int j, int k, int l, int i1, int j1, int k1) {
        return roundStep((j & l) | (k & ~l), i, j, i1, j1, k1);
    }

    public final int hh(int i, int j, int k, int l, int i1, int j1, int k1) {
        return roundStep(j ^ k ^ l, i, j, i1, j1, k1);
    }

    public final int ii(int i, int j, int k, int l, int i1, int j1, int k1) {
        return roundStep(k ^ (j | ~l), i, j, i1, j1, k1);
    }
}
