/*
 * Feeds hand-built byte streams to a ReceiveBuffer and compares, as a list of strings, the order
 * of its listener calls. Those calls are whole frames, TLV chunks after a frame with flag 16, and
 * an early notice for a frame whose header has arrived but whose body has not. frame and chunk
 * build the wire layouts byte by byte, and join concatenates them.
 */
package ralraro.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the receive buffer cuts the stream into frames and TLV chunks. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveBufferTest {

	private final List<String> got = new ArrayList<String>();
	private final ReceiveBuffer buffer = new ReceiveBuffer(new ReceiveListener() {
		@Override
		public boolean onReceive(byte[] data) {
			// The int at offset 10 is the flags field that frame writes.
			got.add("frame " + data.length + " flags " + ByteBuffer.wrap(data).getInt(10));
			return true;
		}

		@Override
		public boolean onPacket(boolean zip, boolean last, int rawLen, byte[] data) {
			got.add("chunk " + new String(data) + (last ? " last" : ""));
			return true;
		}

		@Override
		public boolean onTimeout(int seqNo) {
			got.add("arriving " + seqNo);
			return true;
		}
	}, 64);

	/** A version 3 frame (seq in the header) with a body of n bytes. */
	private static byte[] frame(int flags, int seq, int n) {
		// The 36-byte header holds the magic, total length, version 3, crypt 0, flags, an int 1,
		// uin 999, a zero short, and then the body length and seq.
		ByteBuffer b = ByteBuffer.allocate(36 + n);
		b.put(new byte[] { 'w', 'n', 's', 0 }).putInt(36 + n).put((byte) 3).put((byte) 0).putInt(flags).putInt(1)
				.putLong(999L).putShort((short) 0).putInt(n).putInt(seq);
		return b.array();
	}

	private static byte[] chunk(boolean last, String s) {
		// Each chunk is one flag byte (2 marks the last), the text length written twice, then the
		// text: 9 bytes plus the text.
		return ByteBuffer.allocate(9 + s.length()).put((byte) (last ? 2 : 0)).putInt(s.length()).putInt(s.length())
				.put(s.getBytes()).array();
	}

	private static byte[] join(byte[]... parts) {
		ByteBuffer b = ByteBuffer.allocate(Arrays.stream(parts).mapToInt(p -> p.length).sum());
		for (byte[] p : parts) {
			b.put(p);
		}
		return b.array();
	}

	@Test
	public void framesAreCutByTheirLengthWhateverTheReadsAre() throws Exception {
		byte[] two = join(frame(0, 7, 100), frame(0, 8, 3));
		buffer.append(Arrays.copyOfRange(two, 0, 50));
		// Frame 7 is 136 bytes and frame 8 is 39. The first read holds only frame 7's header, so
		// seq 7 is reported as arriving. The second read completes frame 7 and stops 4 bytes into
		// frame 8, and the third read brings frame 8 whole.
		buffer.append(Arrays.copyOfRange(two, 50, 140));
		buffer.append(Arrays.copyOfRange(two, 140, two.length));
		assertEquals("[arriving 7, frame 136 flags 0, frame 39 flags 0]", got.toString());
	}

	@Test
	public void tlvChunksFollowAFrameWithFlag16AndAnHttpHeaderIsTakenOff() throws Exception {
		buffer.append(join("HTTP/1.1 200 OK\r\nContent-Length: 60\r\n\r\n".getBytes(), frame(16, 9, 0),
				chunk(false, "ab"), chunk(true, "cd"), frame(0, 10, 0)));
		assertEquals("[frame 36 flags 16, chunk ab, chunk cd last, frame 36 flags 0]", got.toString());
	}

	@Test
	public void whatIsNotAFrameIsAPacketExceptionWithTheServerInfo() throws Exception {
		try {
			buffer.append("HTTP/1.1 502 Bad Gateway\r\nServer-Info: abc/3\r\n\r\n".getBytes());
			fail();
		} catch (PacketException e) {
			assertEquals("abc/3", e.serverInfo);
		}
		try {
			buffer.append("GET / HTTP/1.1\r\n".getBytes());
			fail();
		} catch (PacketException e) {
			assertEquals("", e.serverInfo);
		}
		// After both rejections, a valid frame still comes out on its own, so neither rejected
		// text is left in the buffer.
		buffer.append(frame(0, 1, 0));
		assertEquals("[frame 36 flags 0]", got.toString());
	}
}
