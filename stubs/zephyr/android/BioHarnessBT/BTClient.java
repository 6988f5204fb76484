// Stand-in for the Zephyr BioHarness Bluetooth SDK.
package zephyr.android.BioHarnessBT;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

// Reads frames (STX, message id, payload length, payload, CRC, ETX) for as long as the connection lasts.
public class BTClient extends Thread {

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private final List<ConnectListenerImpl> connectedListeners = new ArrayList<>();
    private final List<ZephyrPacketListener> packetListeners = new ArrayList<>();
    private volatile BluetoothSocket socket;

    public BTClient(BluetoothAdapter adapter, String address) {
        device = adapter.getRemoteDevice(address);
    }

    public void addConnectedEventListener(ConnectListenerImpl listener) {
        connectedListeners.add(listener);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public List<ZephyrPacketListener> getComms() {
        return packetListeners;
    }

    @Override
    public void run() {
        try {
            socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
            for (ConnectListenerImpl listener : connectedListeners) {
                listener.Connected(new ConnectedEvent<>(this));
            }
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                in.readUnsignedByte(); // STX
                int msgId = in.readUnsignedByte();
                byte[] payload = new byte[in.readUnsignedByte()];
                in.readFully(payload);
                in.readUnsignedByte(); // CRC
                in.readUnsignedByte(); // ETX
                ZephyrPacketEvent event = new ZephyrPacketEvent(new ZephyrPacketArgs(msgId, payload));
                for (ZephyrPacketListener listener : packetListeners) {
                    listener.ReceivedPacket(event);
                }
            }
        } catch (IOException e) {
            Log.d("BTClient", "connection ended: " + e);
        }
    }

    // Also closes the socket, so that a blocked read ends.
    @Override
    public void interrupt() {
        super.interrupt();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.d("BTClient", "close: " + e);
        }
    }
}
