package com.jaldafen.app.protocol;

/**
 * Five-byte frame headers of the quote feed: requests start with 1, replies with 2; the last two
 * bytes are the body length, so frames without a body end in 0, 0.
 */
public class ProtocolConstants {

    /**
     * This matches HEART_BEAT_RESPONSE_HEADER except for the first byte.
     */
    public static final byte[] HEART_BEAT_REQUEST_HEADER = {0x01, 0x01, 0x03, 0x00, 0x00};

    public static final byte[] HEART_BEAT_RESPONSE_HEADER = {0x02, 0x01, 0x03, 0x00, 0x00};

    public static final byte[] LOGIN_SUCCESS_HEADER = {0x02, 0x02, 0x03, 0x00, 0x00};
}
