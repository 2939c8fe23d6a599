package vallelin.sdk.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

/**
 * Utility class for stream operations.  
 * 
 * 
 *
 */
public class StreamUtil {
    private static Logger logger =  Logger.getLogger(StreamUtil.class.getName());
	/**
	 * This is the size of each read. The growing buffer starts at twice this, 4000 bytes.
	 */
	private static int bufferSize = 2000;
	
	private static int readChunk(InputStream is,byte[] buffer) {
		try {
			// Read failures surface as an unchecked RuntimeException, not an IOException.
			return is.read(buffer);
		}
		catch(IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Reads all of the bytes from the input stream.
	 * @param is the input stream.
	 * @return a copy of the bytes from the stream. 
	 */
	public static byte[] readBytes(InputStream is) {
		// The position is the count of bytes read, and flip sets the limit to it, so only the
		// bytes written are copied.
		ByteBuffer bs = readIntoBuffer(is);
		if(bs == null) throw new RuntimeException("Stream is too large to read into memory.");
		byte[] bytes = new byte[bs.position()];
		bs.flip();
		bs.get(bytes);
		return bytes;
	}
	
	/**
	 * Reads all of the string from the input stream.
	 * @param is the input stream.
	 * @return a {@link String} copy of the string from the buffered stream. 
	 */
	public static String readString(InputStream is) {
		byte[] bytes = readBytes(is);
		// Decodes with the platform default charset.
		return new String(bytes);
	}
	
	private static ByteBuffer readIntoBuffer(InputStream is) {
		// The stream is not closed here, so the caller still owns it.
		BufferedInputStream bis = new BufferedInputStream(is);
		byte[] readBuffer = new byte[bufferSize];
		ByteBuffer buffer;
		try {
			buffer = ByteBuffer.allocate(bufferSize * 2);
			do {
				int bytesRead = readChunk(bis,readBuffer);
				if(bytesRead == -1) return buffer;
				// One doubling always fits a chunk, because a chunk of at most 2000 bytes never
				// exceeds the capacity of at least 4000. For example, 3500 used plus 2000 read
				// needs 5500, and the new capacity is 8000.
				boolean resize = buffer.position() + bytesRead > buffer.capacity();
				if(resize) {
					// double the allocation and keep re-reading.
					ByteBuffer newBuffer = ByteBuffer.allocate(buffer.capacity() * 2);
					newBuffer.put(buffer.array(),0,buffer.position());
					buffer = newBuffer;
				}
				buffer.put(readBuffer,0,bytesRead);
			}
			while (true);
		}
		catch(OutOfMemoryError e) {
			// not much we can do.
			buffer = null;
		}
		return buffer;
	}

}
