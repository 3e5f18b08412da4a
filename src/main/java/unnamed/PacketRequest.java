package unnamed;

/**
 * One game packet: a request id and its payload. send() queues it for the socket as a type-61
 * frame, which GameSocketClient's sender writes.
 */
public final class PacketRequest {

    public int requestId;
    public byte[] payload;

    public final int getRequestId() {
        return requestId;
    }

    public final byte[] getPayload() {
        return payload;
    }

    public final void setPayload(byte[] bytes) {
        payload = bytes;
    }

    public final void setPayloadRange(byte[] src, int offset, int length) {
        payload = new byte[length];
        System.arraycopy(src, offset, payload, 0, length);
    }

    public final void send() {
        DataStream ds = new DataStream();
        ds.writeInt(61);
        ds.writeInt(requestId);
        ds.writeBytes(payload == null ? new byte[0] : payload);
        ds.resetPosition();
        PacketSender.getPrimaryQueue().push(ds);
    }
}
