/*
 * Carries bytes from the sink channel to the source channel through a pool of 32768-byte buffers,
 * which bounds its memory. sliceAllToPool must fill the pool first, since the sink waits in
 * takeFreeBuffer for a free buffer. The sink flips full buffers onto filledBuffers, and the source
 * copies them out and returns drained ones to the pool. EMPTY_BUFFER, queued when the sink closes,
 * ends the stream.
 */
package jp.co.ixnerex.drm.android.proxy;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jp.co.ixnerex.drm.android.proxy.io.SneakyInterruptedIoException;
import jp.co.ixnerex.toolbox.util.TbLog;

final class BufferPipe {
	private final BlockingQueue<ByteBuffer> freeBuffers = new LinkedBlockingQueue<ByteBuffer>();
	private final BlockingQueue<ByteBuffer> filledBuffers = new LinkedBlockingQueue<ByteBuffer>();
	/**
	 * Zero-length end-of-stream marker, compared by identity; releaseBuffer keeps it out of the
	 * free pool.
	 */
	final ByteBuffer EMPTY_BUFFER = ByteBuffer.allocate(0);
	private final int chunkSize = 32768;
	private final PipeSource sourceChannel = new PipeSource();
	private final PipeSink sinkChannel = new PipeSink();
	private final TbLog log = TbLog.from(this);
	
	/**
	 * With the reader gone, queued data will never be read, so it is recycled first to give this
	 * writer a buffer.
	 */
	final ByteBuffer takeFreeBuffer() throws IOException {
		if (!sourceChannel.isOpen()) {
			recycleFilled();
		}
		try {
			return freeBuffers.take();
		} catch (InterruptedException ex) {
			throw new SneakyInterruptedIoException();
		}
	}
	
	final void releaseBuffer(ByteBuffer buffer) {
		if (buffer == null || buffer == EMPTY_BUFFER) {
			return;
		}
		freeBuffers.add(buffer);
	}
	
	final ByteBuffer takeFilledBuffer() throws IOException {
		// Once the sink is closed and the queue has drained, this returns the marker at once
		// instead of blocking forever.
		if (!sinkChannel.isOpen() && filledBuffers.peek() == null) {
			return EMPTY_BUFFER;
		}
		try {
			return filledBuffers.take();
		} catch (InterruptedException ex) {
			throw new SneakyInterruptedIoException();
		}
	}
	
	final void recycleFilled() {
		for (ByteBuffer filled; (filled = filledBuffers.poll()) != null;) {
			releaseBuffer(filled);
		}
	}
	
	/**
	 * Cuts buffer from position to limit into 32768-byte views for the pool and returns how many it
	 * made. For example, 100000 bytes give 3 views (98304 bytes), and position is left at the
	 * 1696-byte remainder.
	 */
	public final int sliceAllToPool(ByteBuffer buffer) {
		int lim = buffer.limit();
		int begin = buffer.position();
		int pos = begin;
		while (pos + chunkSize <= lim) {
			buffer.limit(pos + chunkSize).position(pos);
			// Slices share buffer's memory, so that region must stay untouched while the pipe is
			// in use.
			freeBuffers.add(buffer.slice());
			pos += chunkSize;
		}
		buffer.limit(lim).position(pos);
		return (pos - begin) / chunkSize;
	}
	
	final class PipeSource implements ReadableByteChannel {
		/**
		 * A filled buffer that is partly read and kept across calls; once it is EMPTY_BUFFER it
		 * stays so, and later reads return -1.
		 */
		private ByteBuffer current;
		private volatile boolean closed = false;
		
		private void releaseCurrent() throws IOException {
			ByteBuffer old = current;
			current = null;
			releaseBuffer(old);
		}
		
		public final boolean isOpen() {
			return !closed;
		}
		
		public final void close() throws IOException {
			if (closed) {
				return;
			}
			// Returning the current and queued buffers to the pool lets a writer blocked in
			// takeFreeBuffer reach the "Pipe source closed" check.
			releaseCurrent();
			closed = true;
			recycleFilled();
		}
		
		public final int read(ByteBuffer dst) throws IOException {
			if (closed) {
				throw new ClosedChannelException();
			}
			int entry = dst.position();
			for (; dst.hasRemaining();) {
				if (current == null) {
					current = takeFilledBuffer();
				}
				if (closed) {
					throw new AsynchronousCloseException();
				}
				// the empty buffer marks the end of the stream
				if (current == EMPTY_BUFFER) {
					break;
				}
				if (current.remaining() <= dst.remaining()) {
					dst.put(current);
				} else {
					int old = current.limit();
					// Shrink current's limit so put copies only what fits, then restore it: with
					// 5000 bytes left and room for 1000, 1000 move and 4000 wait for the next
					// read.
					current.limit(current.position() + dst.remaining());
					dst.put(current);
					current.limit(old);
				}
				if (!current.hasRemaining()) {
					releaseCurrent();
				}
			}
			// Returns -1 only when the marker was hit before any byte was copied in this call;
			// otherwise it returns the count, and the next call returns -1.
			if (current == EMPTY_BUFFER && entry == dst.position()) {
				return -1;
			} else {
				return dst.position() - entry;
			}
		}
		
	}
	
	final class PipeSink implements WritableByteChannel {
		private ByteBuffer current;
		private boolean closed = false;
		
		/**
		 * Once either end is closed, the partial buffer goes back to the pool, and the marker is
		 * queued in its place if nothing else is queued.
		 */
		private void flushCurrent() throws IOException {
			ByteBuffer old = current;
			current = null;
			if (old == null) {
				return;
			}
			old.flip();
			if (!sourceChannel.isOpen() || !sinkChannel.isOpen()) {
				releaseBuffer(old);
				if (filledBuffers.peek() != null) {
					return;
				}
				old = EMPTY_BUFFER;
			}
			if (old != null) {
				filledBuffers.add(old);
			}
		}
		
		public final boolean isOpen() {
			return !closed;
		}
		
		public final void close() throws IOException {
			if (closed) {
				return;
			}
			flushCurrent();
			// flushCurrent may already have queued the marker here, so it is added only to an
			// empty queue to avoid a duplicate.
			if (!sourceChannel.isOpen() || !sinkChannel.isOpen()) {
				releaseBuffer(EMPTY_BUFFER);
				if (filledBuffers.peek() == null) {
					filledBuffers.add(EMPTY_BUFFER);
				}
				
			} else {
				filledBuffers.add(EMPTY_BUFFER);
			}
			closed = true;
		}
		
		public final int write(ByteBuffer src) throws IOException {
			if (closed) {
				throw new ClosedChannelException();
			}
			int entry = src.position();
			for (; src.hasRemaining();) {
				if (current == null) {
					current = takeFreeBuffer();
					current.clear();
				}
				if (closed) {
					throw new AsynchronousCloseException();
				}
				if (!sourceChannel.isOpen()) {
					throw new IOException("Pipe source closed.");
				}
				if (src.remaining() <= current.remaining()) {
					current.put(src);
				} else {
					int old = src.limit();
					// Copy only what fits: with 768 bytes of room and 2000 to write, 768 fill this
					// buffer and queue it, and the loop takes a new buffer for the other 1232.
					src.limit(src.position() + current.remaining());
					current.put(src);
					src.limit(old);
				}
				if (!current.hasRemaining()) {
					flushCurrent();
				}
			}
			return src.position() - entry;
		}
		
	}
	
	BufferPipe() {
	}
	
	public final ReadableByteChannel source() {
		return sourceChannel;
	}
	
	public final WritableByteChannel sink() {
		return sinkChannel;
	}
}
