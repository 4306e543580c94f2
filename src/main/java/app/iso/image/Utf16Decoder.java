package app.iso.image;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Decodes byte-swapped UTF-16 text from a buffer
 */
public class Utf16Decoder {
	
	
	/**
	 * count is in 16-bit units, so count*2 bytes are copied from the backing array starting at
	 * offset. Reading past the array's end pads the copy with zero bytes.
	 */
	public static String decodeUtf16(ByteBuffer buff, int offset, int count) {
		String result = "";
		try {
			byte[] swapped = new byte[count * 2];

			byte[] source = Arrays.copyOfRange(buff.array(), offset, (count * 2) + offset);
			// Swap each byte pair before decoding as UTF-16
			for(int i =0 ; i<(count*2);i+=2)
			{
				swapped[i + 1] = source[i];
                swapped[i]= source[i+1];
			}
			try {
				// Without a byte-order mark, Java's "UTF-16" decodes big-endian. That is why each
				// pair is swapped first.
				result = new String(swapped, "UTF-16");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return "";
			}
		} catch(BufferUnderflowException e) { } // just ignore
	
		return result;
	}
}
