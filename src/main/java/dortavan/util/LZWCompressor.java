/*
 * Encodes bytes as a variable-width LZW code stream of the kind GIF image data uses. It writes the
 * codes through BitFile and tracks strings in LZWStringTable.
 */
package dortavan.util;

import java.io.IOException;
import java.io.OutputStream;

class LZWCompressor {
    /**
     * LZW compression of image data for GIF output.
     */
    public static void LZWCompress(OutputStream fOut,
				   int code_size,byte[] in_data) throws IOException {
	short   index;
	// -1 marks that no string is pending yet.
	short   prefix = -1;
	int c;
	int i;

	BitFile bit_file = new BitFile(fOut);
	LZWStringTable string_table = new LZWStringTable();

	// With code_size 8, ClearCode is 256, EOFCode is 257, codes start at 9 bits, and limit is 511.
	int ClearCode = (1 << code_size);
	int EOFCode = ClearCode + 1;
	int output_code_size = code_size + 1;
	int limit = (1 << output_code_size) - 1;

	string_table.clearTable(code_size);
	bit_file.writeBits(ClearCode,output_code_size);
	for (i = 0; i < in_data.length; i++) {
	    c = in_data[i];
	    if ((index = string_table.findCharString(prefix,(byte)c)) != -1)
		prefix = index;
	    else {
		bit_file.writeBits(prefix,output_code_size);
		// Once a new table entry exceeds the current width's maximum, the width grows by one bit.
		// Past 12 bits, a ClearCode is sent at the old width, and the table and width restart.
		if (string_table.addCharString(prefix,(byte)c) > limit){
		    if (++output_code_size > 12){
			bit_file.writeBits(ClearCode,output_code_size - 1);
			string_table.clearTable(code_size);
			output_code_size = code_size + 1;
		    }
		    limit = (1 << output_code_size) - 1;
		}
		// The mask undoes byte sign extension, so byte -1 becomes code 255.
		prefix = (short)(((short)c) & 0xff);
	    }
	}
	// For empty input, only ClearCode and EOFCode are written.
	if (prefix != -1)
	    bit_file.writeBits(prefix,output_code_size);
	bit_file.writeBits(EOFCode,output_code_size);
	bit_file.flush();
    }
}
