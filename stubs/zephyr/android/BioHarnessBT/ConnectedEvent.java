// Stand-in for the Zephyr BioHarness Bluetooth SDK.
package zephyr.android.BioHarnessBT;

public class ConnectedEvent<T> {

    private final T source;

    public ConnectedEvent(T source) {
        this.source = source;
    }

    public T getSource() {
        return source;
    }
}
