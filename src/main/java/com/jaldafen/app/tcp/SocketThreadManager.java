package com.jaldafen.app.tcp;

import android.os.Handler;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Owns the quote socket's threads: the reader, a sender that writes queued frames in order, and
 * a heartbeat that reconnects a lost connection.
 */
public class SocketThreadManager {

    private static final long HEART_BEAT_MILLIS = 10 * 1000;

    private static SocketThreadManager instance;

    /**
     * The queue is unbounded. Frames queued before startThreads wait until the sender starts.
     */
    private final LinkedBlockingQueue<byte[]> sendQueue = new LinkedBlockingQueue<>();
    private SocketInputThread inputThread;

    public static synchronized SocketThreadManager getInstance() {
        if (instance == null) {
            instance = new SocketThreadManager();
        }
        return instance;
    }

    /**
     * This runs only once, because a non-null inputThread means the threads are running. There is
     * no stop, and both helpers are daemons.
     */
    public synchronized void startThreads() {
        if (inputThread != null) {
            return;
        }
        inputThread = new SocketInputThread();
        inputThread.start();
        Thread sender = new Thread("socket-output") {
            @Override
            public void run() {
                try {
                    while (true) {
                        // take() blocks until a frame is queued. Frames go out one at a time, in
                        // queue order.
                        TCPClient.getInstance().sendMsg(sendQueue.take());
                    }
                } catch (InterruptedException e) {
                    // stopped with the app's process
                }
            }
        };
        sender.setDaemon(true);
        sender.start();
        Thread heart = new Thread("socket-heart") {
            @Override
            public void run() {
                try {
                    while (true) {
                        // The first check comes only after the first 10 seconds, then every 10
                        // seconds.
                        sleep(HEART_BEAT_MILLIS);
                        if (!TCPClient.getInstance().isConnect()) {
                            TCPClient.getInstance().reConnect();
                        } else {
                            TCPClient.getInstance().heart();
                        }
                    }
                } catch (InterruptedException e) {
                    // stopped with the app's process
                }
            }
        };
        heart.setDaemon(true);
        heart.start();
    }

    /**
     * Queues a frame for the sender; the handler is the screen's reply target and is not called
     * back by the feed.
     */
    public void sendMsg(byte[] buffer, Handler handler) {
        // offer() on an unbounded queue never refuses. The handler is ignored.
        sendQueue.offer(buffer);
    }
}
