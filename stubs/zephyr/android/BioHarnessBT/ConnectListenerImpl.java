// Stand-in for the Zephyr BioHarness Bluetooth SDK.
package zephyr.android.BioHarnessBT;

public class ConnectListenerImpl {

    public ConnectListenerImpl(Object handler, Object packetListener) {
    }

    public void Connected(ConnectedEvent<BTClient> eventArgs) {
    }
}
