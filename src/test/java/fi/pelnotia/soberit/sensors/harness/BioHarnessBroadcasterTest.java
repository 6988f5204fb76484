/*
 * Robolectric tests for BioHarnessBroadcaster: each one starts the service with a device address,
 * feeds bytes through a shadowed Bluetooth socket, then checks the resulting broadcasts, toasts
 * and client thread. start grants BLUETOOTH_CONNECT and keeps a socket for the fixed address,
 * whose input feeder the tests write to. It then creates and starts the service and advances the
 * main looper by the reconnect delay before returning. broadcasts idles the looper first, so
 * pending broadcasts are recorded before they are filtered by action.
 */
package fi.pelnotia.soberit.sensors.harness;

import static android.os.Looper.getMainLooper;
import static fi.pelnotia.soberit.sensors.BroadcastingService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.OutputStream;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import fi.pelnotia.soberit.sensors.generic.GenericObservation;
import fi.pelnotia.soberit.sensors.generic.ObservationType;

@RunWith(RobolectricTestRunner.class)
public class BioHarnessBroadcasterTest {

    private static final String ADDRESS = "00:11:22:33:44:55";
    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothSocket socket;

    private ServiceController<BioHarnessBroadcaster> start(String address) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        Intent intent = new Intent(BioHarnessBroadcaster.ACTION)
                .putExtra(BioHarnessBroadcaster.INTENT_DEVICE_ADDRESS, address);
        ServiceController<BioHarnessBroadcaster> controller =
                Robolectric.buildService(BioHarnessBroadcaster.class, intent).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(BioHarnessBroadcaster.RECONNECT_DELAY));
        return controller;
    }

    private List<Intent> broadcasts(String action) {
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).toList();
    }

    @Test
    public void generalPacketBroadcastsPulse() throws Exception {
        long before = System.currentTimeMillis();
        var controller = start(ADDRESS);
        // Each 16-byte frame is STX 2, message id, length 11, eleven payload bytes, CRC 0 and ETX
        // 3. Payload bytes 9 and 10 are 72 and 0, so the little-endian heart rate is 72.
        OutputStream device = shadowOf(socket).getInputStreamFeeder();
        // A general packet (heart rate 72), then a breathing packet.
        device.write(new byte[]{2, 0x20, 11, 0, 0, 0, 0, 0, 4, 3, 2, 1, 72, 0, 0, 3,
                2, 0x21, 11, 0, 0, 0, 0, 0, 4, 3, 2, 1, 72, 0, 0, 3});
        // Once the fed bytes are read, the closed stream makes the client's read throw, which ends
        // its thread.
        device.close();
        // Waiting up to 5 s for the thread lets both frames be handled before broadcasts are
        // checked.
        controller.get().btClient.join(5000);

        var sent = broadcasts(BioHarnessBroadcaster.ACTION);
        // Only the general packet (id 0x20) yields a broadcast; the breathing packet (0x21) yields
        // none.
        assertEquals(1, sent.size());
        GenericObservation observation = (GenericObservation) sent.get(0).getSerializableExtra(INTENT_OBSERVATION);
        // Same id the discovery test expects for the pulse type.
        assertEquals(1312111455555L, observation.getObservationTypeId());
        assertTrue(observation.getTime() >= before);
        // 72 as four little-endian bytes, the same as LittleEndian.writeInt gives.
        assertArrayEquals(new byte[]{72, 0, 0, 0}, observation.getValues());
        controller.destroy();
    }

    @Test
    public void blankAddressShowsToastAndMakesNoClient() throws Exception {
        // An address of only whitespace counts as not given.
        var controller = start(" ");
        assertEquals("Please, specify bluetooth address.", ShadowToast.getTextOfLatestToast());
        assertNull(controller.get().btClient);
        controller.destroy();
    }

    @Test
    public void destroyEndsClientThread() throws Exception {
        var controller = start(ADDRESS);
        Thread client = controller.get().btClient;
        // Poll until the socket connects or the client thread ends, so destroy acts on a live
        // connection.
        while (client.isAlive() && !socket.isConnected()) {
            Thread.sleep(10);
        }
        controller.destroy();
        client.join(5000);
        // destroy must end the thread, even while it is blocked on a read, within 5 s.
        assertFalse(client.isAlive());
    }

    @Test
    public void discoverAnswersWithPulseType() {
        // No service is started here, so the answer must come from a receiver alone.
        app.sendBroadcast(new Intent(ACTION_DISCOVER));
        Intent answer = broadcasts(ACTION_DISCOVERED).get(0);
        ObservationType type = ((ObservationType[]) answer.getSerializableExtra(INTENT_OBSERVATION_TYPES))[0];
        assertEquals(1312111455555L, type.getId());
        assertEquals("Bioharness Pulse", type.getName());
        assertNotNull(answer.getSerializableExtra(INTENT_DRIVER));
    }
}
