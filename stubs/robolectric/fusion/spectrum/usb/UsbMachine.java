package fusion.spectrum.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Parcelable;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the tinting machine on USB, doing the host's part that Robolectric's own USB
 * shadows leave out: the machine (VID 0x04D8, PID 0x00DF, a bulk IN and a bulk OUT endpoint) is
 * listed in UsbManager, a permission request is answered (granted), bulk writes go to the machine
 * stand-in over TCP (stubs/servers/machine_server.py), and what the machine answers completes the
 * queued read request. Tests and runs use it with
 * {@code @Config(shadows = {UsbMachine.Manager.class, UsbMachine.Connection.class, UsbMachine.Request.class})}
 * after {@link #attach}.
 */
public final class UsbMachine {

    /** One plugged-in machine: what goes to it, what it answers, and the read waiting for that. */
    private static final class Link {
        OutputStream toMachine;
        final BlockingQueue<byte[]> fromMachine = new LinkedBlockingQueue<>();
        Request pendingRead;
    }

    /** The machine plugged in last; connections opened before keep their own. */
    private static Link current;

    private UsbMachine() {
    }

    /** Plugs the machine in: lists it in UsbManager and links it to the machine stand-in's port. */
    public static UsbDevice attach(Context context, int machinePort) throws Exception {
        UsbInterface serial = new UsbInterface(0, 0, "serial", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        serial.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0, 50);
        configuration.setInterfaces(new Parcelable[]{serial});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x04D8, 0x00DF, UsbConstants.USB_CLASS_COMM, 0, 0,
                "SCE", "Tinting machine", "1.0", new UsbConfiguration[]{configuration}, null,
                false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN-USB";
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, false);

        final Socket socket = new Socket("127.0.0.1", machinePort);
        final Link link = new Link();
        link.toMachine = socket.getOutputStream();
        current = link;
        Thread reader = new Thread(() -> {
            try {
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[2048];
                for (int length = in.read(buffer); length > 0; length = in.read(buffer)) {
                    link.fromMachine.add(Arrays.copyOf(buffer, length));
                }
            } catch (Exception ignored) {
                // The machine stand-in went away: nothing more arrives.
            }
        });
        reader.setDaemon(true);
        reader.start();
        return device;
    }

    /**
     * The system's part for the USB service: its binder is ready for the screens that bind it, and
     * create() on the returned controller starts it, as the system does after startService.
     */
    public static org.robolectric.android.controller.ServiceController<sce.usblibrary.AAUSBService> serviceHost(android.app.Application application) {
        org.robolectric.android.controller.ServiceController<sce.usblibrary.AAUSBService> controller =
                org.robolectric.Robolectric.buildService(sce.usblibrary.AAUSBService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(application, sce.usblibrary.AAUSBService.class), controller.get().onBind(null));
        return controller;
    }

    /** UsbManager: a permission request is granted and answered with the app's PendingIntent. */
    @Implements(UsbManager.class)
    public static class Manager extends ShadowUsbManager {
        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) {
            grantPermission(device);
            try {
                pendingIntent.send(org.robolectric.RuntimeEnvironment.getApplication(), 0,
                        new Intent().putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** UsbDeviceConnection: bulk writes go to the machine, a wait completes the queued read. */
    @Implements(UsbDeviceConnection.class)
    public static class Connection {
        private final Link link = current;

        @Implementation
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            return true;
        }

        @Implementation
        protected boolean releaseInterface(UsbInterface usbInterface) {
            return true;
        }

        @Implementation
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            return length;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            try {
                link.toMachine.write(buffer, 0, length);
                link.toMachine.flush();
                return length;
            } catch (Exception e) {
                return -1;
            }
        }

        @Implementation
        protected UsbRequest requestWait() {
            try {
                byte[] data = link.fromMachine.poll(100, TimeUnit.MILLISECONDS);
                Request request = link.pendingRead;
                if (data == null || request == null || request.buffer == null) {
                    return null;
                }
                request.buffer.put(data, 0, Math.min(data.length, request.buffer.remaining()));
                request.buffer = null;
                return request.realRequest;
            } catch (InterruptedException e) {
                return null;
            }
        }

        @Implementation
        protected void close() {
        }
    }

    /** UsbRequest: queueing a read does not block; the buffer waits for the machine's answer. */
    @Implements(UsbRequest.class)
    public static class Request {
        @org.robolectric.annotation.RealObject
        private UsbRequest realRequest;
        private UsbEndpoint endpoint;
        private ByteBuffer buffer;

        @Implementation
        protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
            this.endpoint = endpoint;
            current.pendingRead = this;
            return true;
        }

        @Implementation
        protected UsbEndpoint getEndpoint() {
            return endpoint;
        }

        @Implementation
        protected boolean queue(ByteBuffer buffer, int length) {
            this.buffer = buffer;
            return true;
        }

        @Implementation
        protected void close() {
        }
    }
}
