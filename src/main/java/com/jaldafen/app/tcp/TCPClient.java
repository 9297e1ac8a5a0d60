/*
 * Holds the single process-wide connection to the quote server. getInstance builds it lazily from
 * the app.quote.host and app.quote.port system properties, and init connects a SocketChannel,
 * registers it for reads on a Selector and sends a framed login. SocketInputThread reads through
 * getSelector, while writes go through sendMsg, whose byte overload tears everything down and runs
 * init again through reConnect when the channel is missing or a write fails. isLogin is cleared on
 * every close, login or reconnect, and is set true only through setIsLogin when the reader sees
 * the login reply.
 */
package com.jaldafen.app.tcp;

import android.util.Log;

import com.jaldafen.app.protocol.ProtocolConstants;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.util.TimeUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class TCPClient {

    /**
     * True once init has completed without throwing; isConnect requires it.
     */
    public boolean             isInitialized  = false;
    private static final String TAG           = TCPClient.class.getSimpleName();
    /**
     * Lazily created singleton, assigned inside the class lock in getInstance.
     */
    private static TCPClient   mTcp           = null;
    private InetAddress        mRemoteAddress;
    private int                mPort;
    private SocketChannel      mSocketChannel;
    private String             mRemoteIp;
    private Selector           mSelector;
    private boolean            isLogin        = false;
    private boolean            isFirstLogin   = false;


    /**
     * Double-checked creation; if the constructor fails, the instance still exists with
     * isInitialized false.
     */
    public static TCPClient getInstance() {
        if (mTcp == null) {
            synchronized (TCPClient.class) {
                if (mTcp == null) {
                    mTcp = new TCPClient(System.getProperty("app.quote.host", "quote.server.example"), Integer.getInteger("app.quote.port", 7777));
                }
            }
        }
        return mTcp;
    }

    /**
     * Resolves the host before connecting; a failure while resolving or connecting is caught, so
     * the instance is created but reports isInitialized false.
     */
    private TCPClient(String remoteAddress, int port) {
        try {
            this.mRemoteAddress = InetAddress.getByName(remoteAddress);
            this.mRemoteIp = mRemoteAddress.getHostAddress();
            this.mPort = port;
            init();
            isInitialized =true;
        }catch (Exception e){
            isInitialized =false;
            e.printStackTrace();
        }
    }

    /**
     * Connects in blocking mode, then switches to non-blocking before registering, since a channel
     * must be non-blocking to register with a Selector. opened is set only after registration, so
     * the finally block closes a half-built selector and channel after any earlier failure.
     */
    private void init() throws IOException {
        boolean opened = false;
        try {
            if(mRemoteAddress==null){
                //default remote ip and port
                mRemoteAddress = InetAddress.getByName(System.getProperty("app.quote.host", "quote.server.example"));
                mPort = Integer.getInteger("app.quote.port", 7777);
            }
            mSocketChannel = SocketChannel.open(new InetSocketAddress(mRemoteAddress, mPort));
            if (mSocketChannel == null)
                return;
            mSocketChannel.socket().setTcpNoDelay(false);
            mSocketChannel.socket().setKeepAlive(true);
            mSocketChannel.socket().setSoTimeout(10*1000);
            mSocketChannel.configureBlocking(false);
            mSelector = Selector.open();
            if (mSelector == null)
                return;
            mSocketChannel.register(mSelector, SelectionKey.OP_READ);
            opened = true;
            // login runs after opened is set and catches its own errors, so a failed login does
            // not close the new connection.
            login();
        }catch (AssertionError a){
            Log.e(TAG, "init: " + a);
            throw new IOException(a);
        }catch (SocketTimeoutException e){
            throw e;
        }catch (Exception e){
            throw e;
        }
        finally {
            if (!opened && mSelector != null)
                mSelector.close();
            if (!opened && mSocketChannel != null)
                mSocketChannel.close();
        }
    }

    /**
     * Encodes the text as UTF-8 and writes it; unlike the byte overload, this one throws on a
     * missing channel instead of reconnecting.
     */
    public void sendMsg(String msg) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(msg.getBytes("utf-8"));
        if (mSocketChannel == null) {
            throw new IOException();
        } else {
            mSocketChannel.write(buffer);
        }
    }

    public void login() {
        try {
            Log.e(TAG, "login: socket login" );
            isLogin = false;//注销，再次登陆

            String randomStr = AppUtils.randomUuid();
            String timeStr = TimeUtils.getCurrentTime();

            SocketLoginModel loginModel = new SocketLoginModel("quote",timeStr,randomStr);
            byte[] modelBytes = loginModel.modelToJsonByte();
            // Frame header: bytes 1, 2, 3, then the JSON length as high and low byte; 300 bytes of
            // JSON gives 1 and 44, since 1*256 + 44 = 300.
            byte[] head = new byte[]{0x01, 0x02, 0x03, (byte) (modelBytes.length / 256), (byte) (modelBytes.length % 256)};
            byte[] headAndData = new byte[head.length + modelBytes.length];
            System.arraycopy(head, 0, headAndData, 0, head.length);
            System.arraycopy(modelBytes, 0, headAndData, head.length, modelBytes.length);
            sendMsg(headAndData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when the send call throws.
     */
    public boolean heart() {
        boolean sent = true;
        try {
            sendMsg(ProtocolConstants.HEART_BEAT_REQUEST_HEADER);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "heart: send heart" );
            sent = false;
        } finally {
            return sent;
        }
    }

    /**
     * With no channel, or when the write throws, it reconnects instead of writing, and the message
     * itself is not sent afterwards.
     */
    public void sendMsg(byte[] ms) {
        ByteBuffer buffer = ByteBuffer.wrap(ms);
        try {
            if (mSocketChannel == null) {
                reConnect();
            } else {
                mSocketChannel.write(buffer);
                buffer.clear();
            }
        } catch (Exception e) {
            reConnect();
            e.fillInStackTrace();
        }
    }

    /**
     * Returns null after closeTCPSocket until init or repairRead opens a new selector; readSocket
     * checks for null.
     */
    public synchronized Selector getSelector() {
        return mSelector;
    }

    /**
     * False before a successful init, after closeTCPSocket has nulled the channel, or if the check
     * throws.
     */
    public synchronized boolean isConnect() {
        boolean connected = false;
        try {
            if (isInitialized && mSocketChannel != null) {
                connected = mSocketChannel.isConnected();
            }
        }catch (Exception e){
            e.fillInStackTrace();
        }
        return connected;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public synchronized void setIsLogin(boolean login) {
        isLogin = login;
    }

    public boolean isFirstLogin(){ return isFirstLogin;}

    public void setFirstLogin(boolean firstLogin) {
        isFirstLogin = firstLogin;
    }

    /**
     * Closes channel and selector, then runs init, which connects and sends a fresh login. The
     * returned isLogin is normally still false, since the login reply arrives later on the reader
     * thread.
     */
    public boolean reConnect() {
        Log.e(TAG, "reConnect: ");
        closeTCPSocket();
        try {
            isLogin = false;//注销，再次登陆
            init();
            isInitialized = true;
        } catch (IOException e) {
            isInitialized = false;
            e.printStackTrace();
        } catch (Exception e) {
            isInitialized = false;
            e.printStackTrace();
        }
        return isLogin;
    }

    /**
     * Probes the link by sending one byte of TCP urgent data; true means the send did not throw,
     * not that the server answered.
     */
    public boolean canConnectToServer() {
        boolean isSuccess = false;
        try {
            if(mSocketChannel!=null) {
                mSocketChannel.socket().sendUrgentData(0xFF);
                isSuccess = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Closing the selector wakes a reader blocked in select, and its next select throws
     * ClosedSelectorException, which readSocket catches. Both fields are nulled so getSelector and
     * isConnect see the closed state.
     */
    public void closeTCPSocket() {
        try {
            isLogin = false;
            if (mSocketChannel != null) {
                mSocketChannel.close();
                mSocketChannel = null;
            }
        }catch (IOException e){
            e.fillInStackTrace();
        }
        try {
            if (mSelector != null) {
                mSelector.close();
                mSelector = null;
            }
        }catch (IOException e){
            e.fillInStackTrace();
        }
    }

    /**
     * Opens a new Selector and registers the existing channel on it for reads; the reader switches
     * to it on its next readSocket call.
     */
    public synchronized void repairRead() {
        if (mSocketChannel != null) {
            try {
                mSelector = Selector.open();
                mSocketChannel.register(mSelector, SelectionKey.OP_READ);
            } catch (ClosedChannelException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
