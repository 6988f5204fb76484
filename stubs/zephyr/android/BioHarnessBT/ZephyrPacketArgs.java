// Stand-in for the Zephyr BioHarness Bluetooth SDK.
package zephyr.android.BioHarnessBT;

public class ZephyrPacketArgs {

    private final int msgId;
    private final byte[] bytes;

    public ZephyrPacketArgs(int msgId, byte[] bytes) {
        this.msgId = msgId;
        this.bytes = bytes;
    }

    public int getMsgID() {
        return msgId;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
