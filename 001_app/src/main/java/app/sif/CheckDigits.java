package app.sif;

/**
 * Digit helpers for serial numbers: the CRC-16 checksum, field parsing and the digit transforms.
 */
public class CheckDigits
{
    /** CRC-16/ARC (polynomial 0x8005, reflected as 0xA001, initial value 0) over the characters. */
    public static int crc16(String s)
    {
        // Starts from 0 and has no final XOR, so "123456789" gives 0xBB3D.
        int crc = 0;
        for ( int i = 0; i < s.length(); i++ )
        {
            // Only the low byte of each char is used, so a char above 0xFF counts as its low byte.
            crc ^= s.charAt(i) & 0xFF;
            for ( int b = 0; b < 8; b++ )
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
        }
        return crc;
    }

    public static long parseLong(String s, int begin, int end)
    {
        return parseLong(s.toCharArray(), begin, end);
    }

    /** The decimal digits in [begin,end), or Long.MAX_VALUE when they are not all digits. */
    public static long parseLong(char[] c, int begin, int end)
    {
        // An empty or out-of-range span also gives Long.MAX_VALUE, the same result as a non-digit.
        if ( begin < 0 || end > c.length || begin >= end )
            return Long.MAX_VALUE;
        long v = 0;
        for ( int i = begin; i < end; i++ )
        {
            if ( c[i] < '0' || c[i] > '9' )
                return Long.MAX_VALUE;
            // More than 18 digits can wrap past Long.MAX_VALUE. Example: "1234" over [1,3) gives
            // 23.
            v = v * 10 + (c[i] - '0');
        }
        return v;
    }

    /** Turns each digit d into (d + 7) % 10, in place. */
    public static void encodeDigits(char[] digits) throws SerialException
    {
        shift(digits, 7);
    }

    /** Undoes encodeDigits, in place. */
    public static void decodeDigits(char[] digits) throws SerialException
    {
        // Adding 3 undoes adding 7 because 7 + 3 = 10, so '2' becomes '9' and then '2' again.
        shift(digits, 3);
    }

    private static void shift(char[] digits, int by) throws SerialException
    {
        // Every character is checked before any is changed, so error 12 leaves the array as it
        // was.
        for ( char c : digits )
            if ( c < '0' || c > '9' )
                throw new SerialException(12); // not a decimal digit
        for ( int i = 0; i < digits.length; i++ )
            digits[i] = (char)('0' + (digits[i] - '0' + by) % 10);
    }

    /** The sum of the digits modulo 10; other characters are skipped and the array is unchanged. */
    public static int computeCheckDigit(char[] digits)
    {
        int sum = 0;
        for ( char c : digits )
            if ( c >= '0' && c <= '9' )
                sum += c - '0';
        // Example: "1234" sums to 10, so the check digit is 0.
        return sum % 10;
    }
}
