/*
 * Exposes a ByteBuffer as an InputStream that consumes it from its current position up to its
 * limit. Reads, skips and close move the buffer's own position, so any other holder of the same
 * buffer sees that consumption. Mark and reset are not supported.
 */
package jp.co.ixrorio.hcsdk.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferInputStream extends InputStream {
	private final ByteBuffer buffer;

	public ByteBufferInputStream(ByteBuffer buffer) {
		if (buffer == null) {
			throw new IllegalArgumentException("buffer");
		}

		this.buffer = buffer;
	}

	@Override
	public int available() {
		return this.buffer.remaining();
	}

	@Override
	public void close() {
		((Buffer) this.buffer).position(this.buffer.limit());
	}

	@Override
	public void mark(int readlimit) {
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public int read() throws IOException {
		// The mask keeps a 0xFF byte as 255, so it is not confused with the end-of-stream value
		// -1.
		return this.buffer.remaining() > 0 ? (this.buffer.get() & 0xFF) : -1;
	}

	@Override
	public int read(byte[] b) {
		return this.read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) {
		final int remaining;

		// A zero length returns 0 before any bounds check, even if off is out of range.
		if (len == 0) {
			remaining = 0;
		} else if (off < 0 || len < 0 || b.length - off < len) {
			throw new IndexOutOfBoundsException();
		} else {
			remaining = Math.min(this.buffer.remaining(), len);

			if (remaining == 0) {
				return -1;
			}

			this.buffer.get(b, off, remaining);
		}

		return remaining;
	}

	@Override
	public void reset() throws IOException {
		throw new IOException("reset not supported");
	}

	@Override
	public long skip(long n) {
		final long skipped;

		if (0 < n) {
			// The cast cannot overflow because the minimum never exceeds the int remaining count;
			// for example, with n = 10^12 and 10 bytes left, it skips 10.
			final int remaining = (int) Math.min(this.buffer.remaining(), n);
			((Buffer) this.buffer).position(this.buffer.position() + remaining);

			skipped = remaining;
		} else {
			skipped = 0;
		}

		return skipped;
	}
}
