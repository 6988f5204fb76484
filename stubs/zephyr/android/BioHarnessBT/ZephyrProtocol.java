// Stand-in for the Zephyr BioHarness Bluetooth SDK.
package zephyr.android.BioHarnessBT;

import java.util.List;

public class ZephyrProtocol {

    private final List<ZephyrPacketListener> comms;

    public ZephyrProtocol(List<ZephyrPacketListener> comms, PacketTypeRequest request) {
        this.comms = comms;
    }

    public void addZephyrPacketEventListener(ZephyrPacketListener listener) {
        comms.add(listener);
    }
}
