// Stand-in for the Zephyr BioHarness Bluetooth SDK.
package zephyr.android.BioHarnessBT;

// The stand-in writes nothing to the device.
public class PacketTypeRequest {

    public boolean GP_ENABLE;
    public boolean BREATHING_ENABLE;
    public boolean LOGGING_ENABLE;
}
