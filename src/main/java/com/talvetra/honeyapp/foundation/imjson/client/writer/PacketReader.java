/*
 * Reads the connection's input stream on a background thread, cuts the bytes into frames opened by
 * 0x01 0x02 and closed by 0x03 0x04, and hands each frame's text to the shared MessageDispatcher.
 * start buffers the stream and launches the parser; stop or a read failure clears the running
 * flags, which the parser re-checks under the reader's lock for every byte. Each frame is
 * decrypted when the connection has packet security, decoded as UTF-8, logged and dispatched, and
 * failures are reported back to the connection.
 */
package com.talvetra.honeyapp.foundation.imjson.client.writer;

import com.talvetra.honeyapp.foundation.imjson.client.AbstractConnection;
import com.talvetra.honeyapp.foundation.imjson.client.MessageDispatcher;
import com.talvetra.honeyapp.foundation.imjson.client.log.Logger2;
import com.talvetra.honeyapp.foundation.imjson.client.errors.ImException;
import com.talvetra.honeyapp.foundation.imjson.client.pool.ThreadPools;
import com.talvetra.honeyapp.foundation.imjson.client.protocol.ByteUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public class PacketReader {

	protected boolean running;
	protected AbstractConnection connection = null;
	protected MessageDispatcher messageHandler = null;
	private ReaderThread readerThread = null;
	private InputStream inputStream = null;
	/**
	 * Last dispatched text plus thread id; being static it is shared by all readers and is read
	 * back only into parse-failure reports.
	 */
	protected static String lastMessage = null;

	public static abstract class ReaderThread extends Thread {

		/**
		 * Per-thread stop flag: closeResources clears it, so a replaced thread ends even though
		 * start sets the reader's flag back to true.
		 */
		boolean running = true;
	}

	public PacketReader(AbstractConnection connection) {
		this.connection = connection;
		this.messageHandler = MessageDispatcher.getInstance();
	}

	/**
	 * A restart while running first stops the old parser and closes its stream, so only one loop
	 * keeps both flags true.
	 */
	public synchronized void start(final InputStream is) throws IOException {
		if (running) {
			closeResources();
		}
		running = true;
		inputStream = new BufferedInputStream(is, 1024);
		readerThread = createReaderThread(inputStream);
		readerThread.start();
	}

	protected ReaderThread createReaderThread(final InputStream is) {
		return new PacketParser(is);
	}

	/**
	 * When not running this is a full start; otherwise only the inputStream field changes, which
	 * is the stream the next stop or restart closes.
	 */
	public void replaceInputStream(final InputStream is) throws IOException {
		if (!isRunning()) {
			start(is);
		} else {
			inputStream = is;
		}
	}

	public synchronized void stop() {
		closeResources();
	}

	/**
	 * start and stop call this while holding the reader's lock. Closing the stream is what makes a
	 * blocked read fail, as interrupting alone need not wake it.
	 */
	protected void closeResources() {
		running = false;
		if (this.readerThread != null) {
			this.readerThread.running = false;
			try {
				this.readerThread.interrupt();
			} catch (Exception ignored) {
			}
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException ignored) {
			}
			inputStream = null;
		}
	}

	public synchronized boolean isRunning() {
		return running;
	}

	/**
	 * Reads frames that start with the bytes 0x01, 0x02 and end with 0x03, 0x04,
	 * and dispatches the content of each frame.
	 */
	private final class PacketParser extends PacketReader.ReaderThread {

		/**
		 * Payload of the frame in progress, without its markers; resetState clears it after each
		 * delivery.
		 */
		private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		/**
		 * flags
		 */
		private boolean sawStartByte;
		private boolean sawSecondByte;
		private boolean frameEnded;

		/**
		 * last byte read
		 */
		private byte lastByte;

		/**
		 * log
		 */

		private Logger2 logger = AbstractConnection.getLoggerFactory().createLogger("PBPacketReader-" + getId());

		/**
		 * read buffer
		 */
		private byte[] readBuffer = new byte[2048];

		private InputStream input = null;

		private boolean closed = false;

		@SuppressWarnings("unused")
		private int pendingLength = 0;
		@SuppressWarnings("unused")
		private int pendingCount = 0;
		@SuppressWarnings("unused")
		private byte pendingType = 0x00;
		@SuppressWarnings("unused")
		private boolean pendingFlag = false;
		@SuppressWarnings("unused")
		private byte pendingByteA = 0x00;
		@SuppressWarnings("unused")
		private byte pendingByteB = 0x00;
		@SuppressWarnings("unused")
		private int pendingIndexA = 0;
		@SuppressWarnings("unused")
		private int pendingIndexB = 0;

		@SuppressWarnings("unused")
		private String lastContent = "";

		@SuppressWarnings("unused")
		private byte[] lastData = null;

		private String lastString = "";

		public PacketParser(final InputStream reader) {
			input = reader;
		}

		@Override
		public void run() {
			while (running && PacketReader.this.running) {
				try {
					int len = input.read(readBuffer);
					if (len < 0) {
						// End of stream is thrown so it takes the same report-and-stop path as a
						// read error.
						throw new IOException("end of stream");
					}
					// Counted per read, before framing, so bytes of unfinished or ignored frames
					// count too.
					if (connection != null && connection
						.getTrafficCounter() != null) {
						connection.getTrafficCounter()
							.addReceivedBytes(len);
					}
					for (int i = 0; i < len; i++) {
						byte value = readBuffer[i];
						// Because delivery runs inside this lock, stop and start wait for a frame
						// being dispatched to finish.
						synchronized (PacketReader.this) {
							// 有可能在读取过程中就变成false了计入到消息队列之前已经是非running状态了
							if (running && PacketReader.this.running) {
								handleByte(value);
							} else {
								break;
							}
						}
					}
				} catch (final Exception e) {
					// Clears only this thread's flag, which ends the loop after the error is
					// reported once.
					running = false;
					connection
						.reportError("packetreader stoped. threadid=" + getId() + ". ", e);
				}
			}
		}

		private void handleByte(byte value) throws Exception {
			// Example: 01 02 41 42 03 04 delivers "AB". Once seen, a repeated 0x01 or 0x02 is
			// stored as data, and a 0x03 is stored once the next byte shows it does not end the frame.
			if (value == 0x01) {
				// The two markers are tracked apart, so 02 01 opens a frame just as 01 02 does;
				// bytes before both are seen are dropped.
				if (!sawStartByte) {
					sawStartByte = true;
					lastByte = value;
					return;
				}
			} else if (value == 0x02) {
				if (!sawSecondByte) {
					sawSecondByte = true;
					lastByte = value;
					return;
				}
			} else if (value == 0x03) {
				// A 0x03 waits in lastByte; a second 0x03 writes the first, so 01 02 03 03 04
				// stores one 03 and closes the frame.
				if (lastByte == 0x03 && sawStartByte && sawSecondByte && !frameEnded) {
					buffer.write(lastByte);
				}
				lastByte = value;
				return;
			} else if (value == 0x04 && sawStartByte && sawSecondByte && lastByte == 0x03) {
				frameEnded = true;
				deliverPacket();
				resetState();
				lastByte = value;
				return;
			}

			// 仅在未完成读取 且放过1/2 获得首字节 前开始收集
			if (!sawStartByte || sawSecondByte) {
				if (sawStartByte && sawSecondByte && !frameEnded) {
					// A waiting 0x03 is flushed before ordinary data, so 01 02 03 41 03 04 stores
					// 03 41.
					if (lastByte == 0x03) {
						buffer.write(lastByte);
					}
					buffer.write(value);
				}
			}
			lastByte = value;
		}

		private void deliverPacket() throws Exception {
			byte[] bytes = buffer.toByteArray();
			byte[] messageData = null;
			try {
				// An empty frame skips decryption and dispatches the empty string.
				if (connection.getPacketSecurity() != null && bytes.length > 0) {
					messageData = connection.getPacketSecurity().decrypt(bytes);
				} else {
					messageData = bytes;
				}
				String content;
				if (bytes.length > 0) {
					content = new String(messageData, "UTF-8");
				} else {
					content = "";
				}
				// Set before dispatch, so it moves even when dispatch then throws.
				connection.setLastReceiveTime(System.currentTimeMillis());
				logger.info("<--: " + content);
				messageHandler.dispatch(connection, content);
				lastMessage = content + "[" + this.getId() + "]";
			} catch (JSONException e) {
				logger.error("parse failed. ", e);
				StringBuilder sb = new StringBuilder();
				sb.append("(" + e.getClass().getName() + ": " + e.getMessage() + ")");
				if (connection.getPacketSecurity() != null) {
					sb.append("(" + connection.getPacketSecurity().getKeyInfo() + ")");
					sb.append("(" + connection.getPacketSecurity().getStateInfo() + ")");
				}
				sb.append("(" + connection.getConfig().getServerAddress() + ")");
				sb.append("(" + ByteUtils.toHexString(bytes) + ")");
				sb.append("(" + ByteUtils.toHexString(messageData) + ")");
				sb.append("(" + this.getId() + ")");
				if (lastMessage != null) {
					sb.append("(" + lastMessage + ")");
				}
				if (connection != null && connection.getPacketSecurity() != null && connection
					.getPacketSecurity().getLastError() != null) {
					sb.append("(" + connection.getPacketSecurity().getLastError() + ")");
				}
				ThreadPools
					.getDualPool().execute(new Runnable() {
						@Override
						public void run() {
						}
					});
				logger.warn("丢消息了:" + sb.toString());
			} catch (ImException e) {
				// An ImException is rethrown so run() stops this reader; any other exception drops
				// the frame with a log line.
				throw e;
			} catch (Exception e) {
				logger.error("dispatch failed. ", e);
			}
		}

		/**
		 * lastByte is left as is; handleByte sets it to 0x04 right after this call.
		 */
		private void resetState() {
			 sawStartByte = false;
			 sawSecondByte=false;
			 frameEnded = false;
			 buffer.reset();
		}
	}
}
