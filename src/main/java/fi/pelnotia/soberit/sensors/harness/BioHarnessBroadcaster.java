/*
 * Streams heart-rate readings from a Bluetooth chest-strap sensor as observations for the
 * broadcasting service. The start intent supplies the device address and a timeout. Once data
 * types are registered, a handler loop starts a BTClient for that address whenever none is alive,
 * and repeats every 15 seconds until onDestroy sets preventReconnection. When a client connects,
 * ConnectionListener asks for general, breathing and logging packets and receives them. Each
 * general packet's heart rate goes through broadcastPulse, which packs it into a four-byte
 * observation of the pulse type. The nested Discover class advertises that pulse type and its
 * driver with fixed ids.
 */
package fi.pelnotia.soberit.sensors.harness;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import eu.mobileguild.utils.LittleEndian;

import fi.pelnotia.soberit.sensors.BroadcastingService;
import fi.pelnotia.soberit.sensors.Driver;
import fi.pelnotia.soberit.sensors.generic.GenericObservation;
import fi.pelnotia.soberit.sensors.generic.ObservationKeyname;
import fi.pelnotia.soberit.sensors.generic.ObservationType;

import zephyr.android.BioHarnessBT.BTClient;
import zephyr.android.BioHarnessBT.ConnectListenerImpl;
import zephyr.android.BioHarnessBT.ConnectedEvent;
import zephyr.android.BioHarnessBT.PacketTypeRequest;
import zephyr.android.BioHarnessBT.ZephyrPacketArgs;
import zephyr.android.BioHarnessBT.ZephyrPacketEvent;
import zephyr.android.BioHarnessBT.ZephyrPacketListener;
import zephyr.android.BioHarnessBT.ZephyrProtocol;

public class BioHarnessBroadcaster extends BroadcastingService {

    /**
     * The fully qualified class name, returned by getDriverAction and equal to the name
     * Discover.getDriver gives the Driver.
     */
    public static final String ACTION = BioHarnessBroadcaster.class.getName();
    public static final String INTENT_DEVICE_ADDRESS = "device address";
    public static final String INTENT_TIMEOUT = "timeout";
    private static final int DEFAULT_TIMEOUT = 10 * 1000;
    /**
     * Milliseconds between runs of the reconnect loop.
     */
    protected static final long RECONNECT_DELAY = 15 * 1000;


    private ObservationType pulseType;
    private ObservationType stridesType;
    protected String address;

    /**
     * Once true, the reconnect runnable neither starts a client nor re-posts itself; the shown
     * code sets it only in onDestroy.
     */
    protected boolean preventReconnection = false;

    /**
     * String resource id for the missing-address toast; -1 selects the built-in English text
     * instead.
     */
    protected int provideBluetoothAddressMessage = -1;

    @Override
    public String getDriverAction() {
        return ACTION;
    }

    private Handler reconnectHandler;
    protected BTClient btClient;
    private Runnable reconnectRunnable;

    private int timeout;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int res = super.onStartCommand(intent, flags, startId);

        // With a null intent, address and timeout keep whatever values they already had.
        if (intent == null) {
            return res;
        }

        // May be null when the extra is absent; the reconnect loop then shows a toast instead of
        // connecting.
        address = intent.getStringExtra(INTENT_DEVICE_ADDRESS);
        timeout = intent.getIntExtra(INTENT_TIMEOUT, DEFAULT_TIMEOUT);

        Log.d(TAG, String.format("address : %s, timeout: %d", address, timeout));

        return res;
    }

    @Override
    protected void onRegisterDataTypes() {
        super.onRegisterDataTypes();

        Log.d(TAG, "onRegisterDataTypes()");

        // Either lookup can yield null, which the logging below prints as "none".
        pulseType = typesMap.get("application/vnd.sensor.pulse");
        stridesType = typesMap.get("application/vnd.sensor.strides");

        Log.d(TAG, "pulseTypeId : " + ((pulseType != null) ? pulseType.getId() : "none"));
        Log.d(TAG, "pulseTypeId : " + ((pulseType != null) ? pulseType.getName() : "none"));
        Log.d(TAG, "stridesTypeId : " + ((stridesType != null) ? stridesType.getId() : "none"));
        Log.d(TAG, "stridesTypeId : " + ((stridesType != null) ? stridesType.getName() : "none"));

        // Periodically (re)connects to the device until reconnection is prevented.
        reconnectHandler = new Handler();
        reconnectRunnable = new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "reconnectRunnable.run() " + preventReconnection);

                // A null or blank address shows the toast on every pass, so every 15 seconds,
                // while the loop keeps running.
                if (address == null || address.trim().length() == 0) {
                    String msg = (provideBluetoothAddressMessage == -1)
                            ? "Please, specify bluetooth address."
                            : getString(provideBluetoothAddressMessage);

                    Toast.makeText(BioHarnessBroadcaster.this,
                            msg, Toast.LENGTH_LONG).show();
                } else {
                    // A new client starts only if none exists or the last one is no longer alive,
                    // so a live connection is left untouched.
                    if (!preventReconnection && (btClient == null || !btClient.isAlive())) {
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        btClient = new BTClient(adapter, address);
                        btClient.addConnectedEventListener(new ConnectionListener());
                        btClient.start();
                    }
                }
                // Re-posting after the flag check lets a run already under way after onDestroy end
                // the loop.
                if (!preventReconnection) {
                    reconnectHandler.postDelayed(reconnectRunnable, RECONNECT_DELAY);
                }
            }
        };

        // A delay of 0 makes the first attempt on the handler's next turn rather than after 15
        // seconds.
        reconnectHandler.postDelayed(reconnectRunnable, 0);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Removing the pending post and then setting the flag stops both a queued run and one
        // already in progress from reconnecting.
        reconnectHandler.removeCallbacks(reconnectRunnable);
        preventReconnection = true;
        if (btClient != null && btClient.isAlive()) {
            Log.d(TAG, "interrupting");
            btClient.interrupt();
        }
        super.onDestroy();
    }

    public void broadcastPulse(long time, int pulse) {
        Log.d(TAG, "broadcastPulse " + pulse);

        byte[] values = new byte[4];
        // Stored little-endian, so a pulse of 72 becomes the bytes 0x48, 0x00, 0x00, 0x00.
        LittleEndian.writeInt(pulse, values, 0);

        GenericObservation observation = new GenericObservation(pulseType.getId(), time, values);

        addObservation(observation);
    }

    public static class Discover extends BroadcastingService.Discover {
        @Override
        public ObservationType[] getObservationTypes(Context context) {
            ObservationType[] items = {
                    new ObservationType("Bioharness Pulse", "application/vnd.sensor.pulse", "Zephyr Bioharness",
                    new ObservationKeyname[]{new ObservationKeyname("pulse", "bpm", "integer")})};

            // Fixed ids keep the type and driver the same across every call to Discover.
            items[0].setId(1312111455555L);

            Driver driver = getDriver();
            for (ObservationType type : items) {
                type.setDriver(driver);
            }

            return items;
        }

        @Override
        public Driver getDriver() {
            // Each call builds a new Driver with the same name and id.
            Driver driver = new Driver(BioHarnessBroadcaster.class.getName());
            driver.setId(1311951188888L);
            return driver;
        }

    }

    class ConnectionListener extends ConnectListenerImpl implements ZephyrPacketListener {

        private PacketTypeRequest RqPacketType = new PacketTypeRequest();
        private GeneralPacketInfo GPInfo = new GeneralPacketInfo(this);

        /**
         * Of these ids, only GP_MSG_ID is acted on in ReceivedPacket.
         */
        final int GP_MSG_ID = 0x20;
        final int BREATHING_MSG_ID = 0x21;
        final int ECG_MSG_ID = 0x22;
        final int RtoR_MSG_ID = 0x24;

        final int ACCEL_100mg_MSG_ID = 0x2A;
        final int SUMMARY_MSG_ID = 0x2B;

        public ConnectionListener() {
            super(null, null);

        }

        public void Connected(ConnectedEvent<BTClient> eventArgs) {
            System.out.println(String.format("Connected to BioHarness %s.", eventArgs.getSource().getDevice().getName()));

            // The request flags must be set before the ZephyrProtocol is built from them.
            RqPacketType.GP_ENABLE = true;

            RqPacketType.BREATHING_ENABLE = true;

            RqPacketType.LOGGING_ENABLE = true;

            //Creates a new ZephyrProtocol object and passes it the BTComms object
            ZephyrProtocol _protocol = new ZephyrProtocol(eventArgs.getSource().getComms(), RqPacketType);

            //registers this listener for incoming packets
            _protocol.addZephyrPacketEventListener(this);
        }

        public void ReceivedPacket(ZephyrPacketEvent eventArgs) {
            ZephyrPacketArgs msg = eventArgs.getPacket();
            int MsgID = msg.getMsgID();
            byte[] DataArray = msg.getBytes();

            // Packets with any other message id are ignored.
            switch (MsgID) {
                case GP_MSG_ID:
                    int HRate = GPInfo.GetHeartRate(DataArray);
                    System.out.println("Heart Rate is " + HRate);

                    // Stamped with the phone clock: the packet's ms of day is no absolute time.
                    broadcastPulse(System.currentTimeMillis(), HRate);
                    break;
            }
        }

    }
}
