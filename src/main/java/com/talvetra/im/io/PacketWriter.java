/*
 * Queues outgoing packets and writes their data bytes to a buffered stream on one background
 * thread, and can also run a keep-alive thread that pings and watches for silence. send only
 * enqueues. WriterThread takes packets in order, writes and flushes each one, and stops on an
 * EmptyPacket sentinel, a cleared flag or a write failure; a write failure is reported to
 * connection.handleError. The keep-alive task uses the connection's last receive time and the time
 * of the last PONG to decide when to ping and when to raise a timeout. start must come before
 * startKeepAlive, because the task's loop also requires isRunning.
 */
package com.talvetra.im.io;

import android.util.Log;

import com.talvetra.im.core.ImConnection;
import com.talvetra.im.core.PacketHandler;
import com.talvetra.im.core.PacketParser;
import com.talvetra.im.core.log.Logger;
import com.talvetra.im.core.packet.EmptyPacket;
import com.talvetra.im.core.packet.Packet;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeoutException;

/**
 * socket write
 */

public class PacketWriter {

    /**
     * 连接
     */
    private ImConnection connection = null;
    /**
     * 包解析
     */
    private PacketParser packetParser;
    /**
     * 写出队列
     */
    private final BlockingQueue<Packet> packetQueue;
    /**
     * 写线程
     */
    private WriterThread writerThread = null;
    /**
     * 保活线程
     */
    private KeepAliveTask keepAliveTask = null;
    /**
     * 输出流
     */
    private OutputStream outputStream = null;
    /**
     * 是否运行
     */
    private boolean running = false;

    private Logger logger = ImConnection.getLoggerFactory().createNamedLogger("PBPacketWriter");
    /**
     * Time of the last PONG, written by KeepAliveTask.matches and read by its silence check; it
     * stays zero until the first PONG.
     */
    private long lastActiveTime = 0;

    public PacketWriter(ImConnection connection, PacketParser packetParser) {
        this.connection = connection;
        this.packetParser = packetParser;
        // The queue is unbounded, so put in send never waits for space.
        packetQueue = new LinkedBlockingQueue<>();
    }

    /**
     * 启动写出，开一个写出线程
     */
    public synchronized void start(OutputStream stream) throws IOException {

        if (this.running)
            this.shutdown();

        this.running = true;
        // Packets left over from an earlier session are discarded so they are not written to the
        // new stream.
        packetQueue.clear();

        this.outputStream = new BufferedOutputStream(stream);

        this.writerThread = new WriterThread();
        this.writerThread.start();
    }

    /**
     * 设置输出流
     */
    public void setOutputStream(OutputStream stream) throws IOException {
        // WriterThread reads this field on every write, so a running writer switches to the new
        // stream from its next packet.
        this.outputStream = new BufferedOutputStream(stream);
    }



    /**
     * stop the writer thread and the keep-alive task
     */
    public synchronized void stop() {

        shutdown();

    }

    /**
     * 停止写出线程，关闭输出流并停止保活任务
     */
    protected void shutdown() {

        // stop me now
        this.running = false;

        try {
            // The queue is emptied first so the sentinel is the next item; a thread blocked in
            // take wakes and exits without writing anything that was queued.
            this.packetQueue.clear();
            this.packetQueue.put(new EmptyPacket());
        } catch (InterruptedException e1) {
        }

        if (this.writerThread != null) {
            this.writerThread.running = false;
            try {
                this.writerThread.interrupt();
            } catch (Exception e) {

            }
            this.writerThread = null;

        }

        if (this.outputStream != null) {
            try {
                // Closing during a write makes that write throw; the writer finds its flag already
                // false and breaks without reporting.
                this.outputStream.close();
            } catch (IOException e) {
            }
            this.outputStream = null;
        }

        if (this.keepAliveTask != null) {
            // just set this flag, no way to force stopping.
            this.keepAliveTask.running = false;
            this.keepAliveTask = null;
        }
    }

    /**
     * 返回这个Write是否仍然有效
     */
    public synchronized boolean isRunning() {
        return this.running;
    }

    /**
     * 将请求挂入请求队列等待发送
     * 此处不采用阻塞的请求发送。
     * 队列不会阻塞。
     */
    public void send(Packet packet) {
        try {
            // put still throws if the calling thread is interrupted; the exception is then logged
            // and the packet is not queued.
            packetQueue.put(packet);
        } catch (InterruptedException e) {
            logger.logException(e);
        }
    }


    /**
     * Keep-alive loop, registered as the handler for PONG actions: run sends pings and checks for
     * silence, and matches records each PONG in the outer lastActiveTime.
     */
    protected class KeepAliveTask implements PacketHandler, Runnable {
        private boolean running = true;
        int interval = 0;
        String lastPingId = "-1";
        long lastPingTime = 0;
        int timeout;
        Packet packet;

        public KeepAliveTask(int interval, int timeout) {
            this.interval = interval;
            this.timeout = timeout;
            // Stamping the receive time starts the silence clock when the task is created, so an
            // older stamp cannot trigger an immediate timeout.
            connection.setLastReceiveTime(System.currentTimeMillis());
            packet = packetParser.createPacket();
            logger.info("init keepAlivePacket" + interval + ":timeOut" + timeout);
        }

        @Override
        public void run() {

            while (running && isRunning()) {
                try {
                    // The interval is in seconds; an interrupt only ends the sleep early, and the
                    // loop then rechecks its flags.
                    Thread.sleep(interval *1000);
                } catch (InterruptedException ie) {
                }

                // Lets a task replaced by startKeepAlive exit after its sleep without pinging.
                if (!running)
                    break;


                // Interval and timeout are reread from the config each cycle, so a config change
                // applies from the next sleep.
                interval = connection.getConfig().getKeepAliveInterval();
                timeout = connection.getConfig().getPipoTimeout();
                // Silence is measured from the later of the last PONG and the last received
                // packet. With a timeout of 10, an error is raised once 20 s pass with neither;
                // otherwise a ping goes out once 10 s have passed since the last ping. Both checks
                // run only once per interval, so with an interval of 30 the pings are about 30 s
                // apart.
                if (connection.getLastReceiveTime() != 0 && System.currentTimeMillis() - Math.max(lastActiveTime, connection.getLastReceiveTime()) >= (timeout * 2) * 1000) {
                    connection.handleError("ping pong timeout", new TimeoutException("pi po timeout"));
                } else if (System.currentTimeMillis() - lastPingTime >= timeout * 1000) {
                    // lastPingTime belongs to this task, so a replacement task pings on its
                    // first cycle.
                    lastPingTime = System.currentTimeMillis();
                    packet = packetParser.createPacket();
                    lastPingId = packet.getId();
                    logger.info("----------keepAlivePacket--------ping----id" + lastPingId);
                    Log.i( "pbPacket","keepAlivePacket--------ping----id:" + lastPingId);
                    // Pings go through the same queue as other packets, so they wait behind any
                    // data already queued.
                    send(packet);
                }
            }
        }

        @Override
        public boolean matches(Packet packet) throws Exception {
            logger.info("----------keepAlivePacket--------pong--------- + id" + packet.getId() );
            packet.getId();
            // Any PONG counts, whatever its id.
            lastActiveTime = System.currentTimeMillis();
            return true;
        }



        @Override
        public void handle(Object pattern, PacketHandler adapter) {
        }
    }


    /*
     * Start a new KeepAliveTask task
     * so that the dead or stale connection will be removed
     * automatically.
     */
    public synchronized void startKeepAlive() {

        logger.info("start keepAliver");
        // The old task is only flagged off and exits after its current sleep, so two tasks can
        // overlap for up to one interval.
        if (this.keepAliveTask != null) {
            this.keepAliveTask.running = false;
        }
        // An interval of zero or less creates no new task.
        if (connection.getConfig().getKeepAliveInterval() > 0) {
            this.keepAliveTask = new KeepAliveTask(connection.getConfig().getKeepAliveInterval(), connection.getConfig().getPipoTimeout());
            logger.info("init KeepAliveTask");
            // The task is registered for PONG actions before its thread starts.
            connection.addActionHandler("PONG", this.keepAliveTask);
            new Thread(keepAliveTask).start();
        }

    }

    /**
     * 内部类，处理数据包队列，依次使用流进行发送
     */
    private final class WriterThread extends Thread {
        private boolean running = true;

        private Logger logger = ImConnection.getLoggerFactory().
                createNamedLogger("PBPacketWriter-" + getId());

        @Override
        public void run() {
            try {
                // Both this thread's flag and the writer's flag are checked, so either stop path
                // ends the loop.
                while (running && PacketWriter.this.running) {
                    try {
                        // take blocks until a packet arrives; the EmptyPacket that shutdown puts
                        // in the queue always wakes a blocked thread.
                        Packet packet = packetQueue.take();
                        if (!PacketWriter.this.running || !running || packet instanceof EmptyPacket) break;

                        byte[] data = packet.getData();
                        // Packets with null or empty data are dropped without writing.
                        if (data != null && data.length > 0) {
                            logger.debug("Writer" + packet.toString() + "--------- data length" + data.length);

                            PacketWriter.this.outputStream.write(data);

                            // Each packet is flushed on its own, so nothing waits in the buffer
                            // between sends.
                            PacketWriter.this.outputStream.flush();
                        }
                    } catch (Exception e) {
                        // If the flag was already cleared, as when shutdown closes the stream
                        // under a write, the thread ends quietly without reporting.
                        if (!running) break;
                        e.printStackTrace();
                        running = false;
                        // If close itself throws, control leaves the loop and the outer catch
                        // reports the failure instead.
                        outputStream.close();
                        if (connection != null)
                            connection.handleError("packetwriter stoped. thread id="+getId()+". ", e);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                running = false;
                if (connection != null)
                    connection.handleError("packetwriter stoped. thread id="+getId()+". ", e);
            } finally {
                // Anything still queued when the thread ends is discarded.
                packetQueue.clear();
            }

        }
    }


}
