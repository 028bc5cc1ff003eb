/*
 * Reads length-prefixed frames from an input stream on a background thread and passes each decoded
 * packet to the connection. Each frame is a 4-byte big-endian length followed by that many bytes.
 * The bytes are wrapped in a ByteBuffer and parsed by the PacketParser, the connection's last
 * receive time is stamped, and the packet goes to packetParser.write. Reading continues only while
 * both the outer running flag and the thread's own flag are true, and any read or parse failure
 * stops the thread and is reported to connection.handleError.
 */
package com.talvetra.im.io;

import com.talvetra.im.core.ImConnection;
import com.talvetra.im.core.PacketParser;
import com.talvetra.im.core.log.Logger;
import com.talvetra.im.core.packet.Packet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * IO读出器
 */
public class PacketReader {
    /**
     * 单个数据包的最大长度
     */
    private static final int MAX_PACKET_SIZE = 64 * 1024;
    /**
     * IMID连接
     */
    private ImConnection connection = null;
    /**
     * 数据包处理
     */
    private PacketParser packetParser = null;
    /**
     * 读取线程
     */
    private ReaderThread readerThread = null;
    /**
     * 接收流
     */
    private InputStream inputStream = null;
    /**
     * 是否在运行
     */
    private boolean running;
    /**
     * 日志
     */
    private Logger logger = ImConnection.getLoggerFactory().createNamedLogger("PBPacketReader");


    public PacketReader(ImConnection connection, PacketParser packetParser) {
        this.connection = connection;
        this.packetParser = packetParser;
    }

    /**
     * 开启接收流
     */
    public synchronized void start(InputStream stream) throws IOException {
        // A restart first stops the old thread and closes its stream, then builds a new thread on
        // the given stream.
        if (this.running)
            this.shutdown(); // if we are still running then first stop us

        this.running = true;

        this.inputStream = new DataInputStream(stream);

        this.readerThread = new ReaderThread((DataInputStream) inputStream);
        this.readerThread.start();
    }

    /**
     * 设置输入流，未运行时启动读取
     */
    public void setInputStream(InputStream stream) throws IOException {

        // While running, only the field is replaced; the live thread keeps reading the stream it
        // was built with, and the new one is what shutdown will later close.
        if (isRunning() == false) {
            start(stream);
        } else {
            this.inputStream = new DataInputStream(stream);
        }

    }


    /**
     * stop the reader thread
     */
    public synchronized void stop() {
        shutdown();
    }

    /**
     * 停止读取线程并关闭输入流
     */
    protected void shutdown() {
        // stop me now
        this.running = false;
        if (this.readerThread != null) {
            this.readerThread.running = false;
            try {
                this.readerThread.interrupt();
            } catch (Exception ex) {
            }
            // Thread.interrupt does not wake a thread blocked in a stream read, so closing the
            // reader is what makes readInt fail and the loop end.
            if (this.readerThread.reader != null) {
                try {
                    this.readerThread.reader.close();
                } catch (IOException err) {
                }
            }
        }

        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            } catch (IOException err) {
            }
            this.inputStream = null;
        }
    }

    /**
     * return if we are still connected and running
     */
    public synchronized boolean isRunning() {
        return this.running;
    }


    /**
     * 内部服务类，流式数据读出
     */
    private final class ReaderThread extends Thread {
        private boolean running = true;
        private DataInputStream reader = null;

        public ReaderThread(DataInputStream reader) {
            this.reader = reader;
        }


        /**
         * While connected and running this method will read a PB object
         * 从流式数据中解析一包数据，
         */
        @Override
        public void run() {
            while (running && PacketReader.this.running) {
                try {
                    // readInt blocks until four bytes arrive and reads them big-endian; end of
                    // stream makes it throw, which ends the loop through the catch.
                    int dl = reader.readInt();

                    // Only the upper bound is checked here: a length of 70000 fails at this test,
                    // and a negative length such as -1 fails at the array allocation and lands in
                    // the same catch.
                    if (dl > MAX_PACKET_SIZE)
                        throw new Exception("reader packet length is so long to read->" + dl);

                    logger.info("-------reader packet length : "+dl + "-------");
                    //创建字节缓存，记录读出的数据
                    byte[] buff = new byte[dl];
                    // readFully blocks until the whole frame has arrived, so short reads never
                    // reach the parser.
                    reader.readFully(buff);


                    // A zero-length frame is consumed and skipped without parsing.
                    if(buff.length > 0){

                        java.nio.ByteBuffer temp = java.nio.ByteBuffer.wrap(buff);
                        Packet packet = packetParser.parse(temp);
                        logger.info("-------reader packet-------" + packet.toString());
                        // The stamp is set before dispatch; PacketWriter's keep-alive compares
                        // against it to decide a ping-pong timeout.
                        connection.setLastReceiveTime(System.currentTimeMillis());
                        packetParser.write(connection, packet);
                        temp.clear();
                    }
                } catch (Exception e) {

                    // Only this thread's flag is cleared; the outer running flag stays true until
                    // stop or shutdown is called.
                    running = false;

                    e.printStackTrace();
                    connection.handleError("packetreader stoped. threadid=" + getId()+". ", e);
                }
            }
        }
    }


}
