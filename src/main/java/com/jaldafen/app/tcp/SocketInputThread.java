/*
 * Runs a background reader that, while the network is up, waits on the shared TCPClient selector,
 * drains each readable channel into one byte array and routes it by its five-byte header. A
 * login-success header marks the client logged in and posts a QuotePlaceholder event. A quote
 * header (2, 3, 3) has its body cut out by the length bytes, parsed into SymbolQuoteInfo items and
 * posted as a SymbolQuoteList. A heartbeat response triggers the next heartbeat request through
 * SocketThreadManager. When a quote body cannot be cut out, the raw bytes wait in bytesCache to be
 * joined with a later chunk whose header passes isNotComplete.
 */
package com.jaldafen.app.tcp;

import android.util.Log;

import com.jaldafen.app.DolphinApplication;
import com.jaldafen.app.protocol.ProtocolConstants;
import com.jaldafen.app.quote.QuotePlaceholder;
import com.jaldafen.app.quote.SymbolQuoteList;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.util.SymbolQuoteParser;
import com.jaldafen.app.entity.SymbolQuoteInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class SocketInputThread extends Thread {

    private static String TAG  = SocketInputThread.class.getSimpleName();
    /**
     * Holds a received chunk whose quote body could not be extracted, so dispatchMsg can prepend
     * it to the next chunk; it is reset to a one-byte array after merging.
     */
    private byte[]                      bytesCache      = null;
    /**
     * Loop flag for run(); once setStart(false) is called, the loop exits after the current pass
     * returns.
     */
    private boolean                     isStart         = true;

    public void setStart(boolean isStart) {
        this.isStart = isStart;
    }

    @Override
    public void run() {
        while (isStart) {
            // While the network is unavailable nothing is read, and the loop checks again
            // immediately without sleeping.
            if (AppUtils.isNetworkAvailable(DolphinApplication.getContext())) {
                // When not connected, the first-login flag is set and the thread waits five
                // seconds before reading; readSocket then returns at once if the selector is null.
                if (TCPClient.getInstance() == null || !TCPClient.getInstance().isConnect()) {
                    Log.e(TAG, "TcpClient connet server is fail read thread sleep second5");
                    if (!TCPClient.getInstance().isFirstLogin())
                        TCPClient.getInstance().setFirstLogin(true);
                    try{
                        sleep(5000);
                    }catch(InterruptedException e){
                        e.printStackTrace();
                    }
                }
                readSocket();
            }
        }
    }

    /**
     * Blocks in select until keys are ready, then handles each readable key. It returns when
     * select reports zero keys, on end-of-stream, or when a caught exception ends the loop, and
     * run() calls it again.
     */
    public void readSocket() {
        // Fetched once per call, so a selector replaced by repairRead or reConnect is used only
        // from the next call.
        Selector selector = TCPClient.getInstance().getSelector();
        if (selector != null)
            try {
                while (selector.select() > 0) {
                    Set<SelectionKey> selectedKeys = selector.selectedKeys();
                    for (SelectionKey key : selectedKeys) {
                        if (key.isReadable()) {
                            SocketChannel receiveChannel = (SocketChannel) key.channel();
                            int count;
                            int total = 0;
                            // A fresh 2048-byte buffer per key; the inner loop reads until read
                            // returns 0 (nothing more available on the non-blocking channel) or
                            // -1, so data larger than the buffer is gathered in baos.
                            ByteBuffer receiveBuffer = ByteBuffer.allocate(2048);
                            byte[] receiveContent;
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            while ((count = receiveChannel.read(receiveBuffer)) > 0) {
                                // flip then get copies exactly count bytes, and clear readies the
                                // buffer for the next read.
                                receiveBuffer.flip();
                                receiveContent = new byte[count];
                                total += count;
                                receiveBuffer.get(receiveContent);
                                baos.write(receiveContent);
                                receiveBuffer.clear();
                            }
                            if (count < 0) {
                                // the server closed the connection: close ours, so the heartbeat reconnects
                                TCPClient.getInstance().closeTCPSocket();
                                return;
                            }
                            // Everything drained in this pass is dispatched as one array, which
                            // may hold a partial message or several messages.
                            dispatchMsg(baos.toByteArray());
                            try {
                                key.interestOps(SelectionKey.OP_READ);
                                // Removing the handled key lets the next select report it again;
                                // if more keys remain in the set, the next iteration throws
                                // ConcurrentModificationException, which is caught below and ends
                                // this call so run() starts a new one.
                                selectedKeys.remove(key);
                            } catch (CancelledKeyException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClosedSelectorException e) {
                // selector was closed, e.g. by closeTCPSocket()
            } catch (CancelledKeyException e) {
                e.printStackTrace();
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
    }

    /**
     * Routes an array by its first five bytes. An array shorter than five bytes yields an all-zero
     * header, which fails both the quote test and the continuation test.
     */
    private void dispatchMsg(byte[] content) {
        byte[] header = getHeaderBytes(content);
        if(Arrays.equals(header,ProtocolConstants.LOGIN_SUCCESS_HEADER)){
            Log.e(TAG, "dispatchMsg: tcp login success" );
            TCPClient.getInstance().setFirstLogin(true);
            TCPClient.getInstance().setIsLogin(true);
            // getStringData here only logs the decoded body; its return value is not used.
            getStringData(header,content);
            EventBus.getDefault().post(new QuotePlaceholder());
        }
        else if(isQuoteResponse(header)){
            // When extraction fails, getSymbolQuoteData caches the bytes and returns a marker
            // string instead of a body, and that string is passed to the parser as well.
            ArrayList<SymbolQuoteInfo> symbolQuotes = SymbolQuoteParser.parseSymbolQuotes(getSymbolQuoteData(header, content));
            if(symbolQuotes != null && symbolQuotes.size()>0)
                EventBus.getDefault().post(new SymbolQuoteList(symbolQuotes));
        }
        else if(Arrays.equals(header,ProtocolConstants.HEART_BEAT_RESPONSE_HEADER)){
            // Each heartbeat response is answered with a new request, keeping the exchange going.
            SocketThreadManager.getInstance().sendMsg(ProtocolConstants.HEART_BEAT_REQUEST_HEADER,null);
        }
        else if(isNotComplete(header)){
            try{
                // Merging needs a cached chunk longer than five bytes; the cache is then shrunk to
                // one byte so it is not merged again, and the joined array is dispatched
                // recursively. Example: a cached 300-byte chunk plus a 200-byte chunk becomes a
                // 500-byte array routed by the cached chunk's header.
                if(bytesCache!=null && bytesCache.length>5){
                    byte[] completeContent = new byte[bytesCache.length + content.length];
                    System.arraycopy(bytesCache, 0, completeContent, 0, bytesCache.length);
                    System.arraycopy(content, 0, completeContent, bytesCache.length, content.length);
                    bytesCache = new byte[1];
                    dispatchMsg(completeContent);
                }
            }catch(Exception e){
                e.fillInStackTrace();
            }
        }
    }

    /**
     * A quote message starts with bytes 2, 3, 3; bytes 3 and 4 then hold the body length.
     */
    private boolean isQuoteResponse(byte[] header){
        return header !=null && header.length>4 && header[0]==2 && header[1]==3 && header[2]==3;
    }

    /**
     * Treats a header whose first three bytes exceed 2, 3 and 3 respectively as the start of a
     * continuation to merge with bytesCache.
     */
    private boolean isNotComplete(byte[] header){
        return header!=null && header.length>4 && header[0]>2 && header[1]>3 && header[2]>3;
    }

    /**
     * Copies the first five bytes; for null or shorter input it returns five zero bytes.
     */
    private byte[] getHeaderBytes(byte[] content) {
        byte[] header = new byte[5];
        if (content != null && content.length >= header.length) {
            System.arraycopy(content, 0, header, 0, header.length);
            StringBuilder msg = new StringBuilder();
            for (byte b:header) {
                msg.append(b + "-");
            }
        }
        return header;
    }

    /**
     * Decodes everything after the header as ISO-8859-1, one char per byte, logs it and returns
     * it, or returns an empty string if decoding throws. An array shorter than the header throws
     * before the try, since the body size would be negative.
     */
    private String getStringData(byte[] header, byte[] allData) {
        String data = "";
        byte[] bodyData = new byte[allData.length - header.length];
        System.arraycopy(allData, header.length, bodyData, 0, bodyData.length);
        try {
            data = new String(bodyData,"ISO-8859-1");
            Log.e(TAG, "getStringData: " + data);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            return data;
        }
    }

    /**
     * Returns the first body in content decoded as text and ignores any bytes after it, or returns
     * a marker string when the chunk is too short.
     */
    private String getSymbolQuoteData(byte[] header, byte[] content) {
        String bodyStr = "";
        try{
            int len;
            // header[4] is read as unsigned: a byte of -56 counts as 256 - 56 = 200.
            if(header[4]>=0){
                len = header[4];
            }else{
                len = 256 +  header[4];
            }
            // header[3] is the high byte, so header bytes 1 and -56 give 1*256 + 200 = 456 body
            // bytes.
            int realLen = header[3]*256+len;
            if(realLen>content.length)
                realLen=content.length;
            // The copy spans header plus body; when content holds fewer than 5 + realLen bytes,
            // arraycopy throws and the catch stores the whole chunk in bytesCache for dispatchMsg
            // to join with the next one.
            byte[] bytes = new byte[header.length+realLen];
            System.arraycopy(content, 0, bytes, 0, bytes.length);

            bodyStr = getStringData(header, bytes);
        }catch(Exception e){
            e.fillInStackTrace();
            bodyStr = "receive is not complete";
            bytesCache = new byte[content.length];
            System.arraycopy(content, 0, bytesCache, 0, bytesCache.length);
        }finally{
            return bodyStr;
        }
    }

    /**
     * Splits content into header-plus-body frames and decodes each body; here only header[4] sets
     * the length, and a zero length byte counts as 256.
     */
    private List<String> getQuoteData(byte[] header,byte[] content) {
        List<String> data = new ArrayList<>();
        int remainingSize = content.length;
        int offset = 0;
        byte[] retHeader = header;
        int len;
        while (offset < remainingSize) {
            if(retHeader[4]>0){
                len = retHeader[4];
            }else{
                len = 256+retHeader[4];
            }
            byte[] retContent = new byte[len+retHeader.length];
            // When fewer bytes remain than the frame needs, only the remainder is copied, leaving
            // zeros at the end of retContent.
            System.arraycopy(content, offset, retContent, 0, retContent.length + offset > remainingSize ? remainingSize - offset : retContent.length);
            data.add(getStringData(retHeader, retContent));
            offset += retContent.length;
            if(retContent.length >= remainingSize)
                continue;
            byte[] cacheContent = new byte[remainingSize - retContent.length];
            if(cacheContent.length + offset >= remainingSize)
                break;
            System.arraycopy(content, offset, cacheContent, 0, cacheContent.length);
            retHeader = getHeaderBytes(cacheContent);
        }
        return data;
    }
}
