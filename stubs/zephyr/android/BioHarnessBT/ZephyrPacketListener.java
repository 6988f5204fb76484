// Stand-in for the Zephyr BioHarness Bluetooth SDK.
package zephyr.android.BioHarnessBT;

public interface ZephyrPacketListener {

    void ReceivedPacket(ZephyrPacketEvent eventArgs);
}
