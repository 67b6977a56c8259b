/*
 * Runs as an Android service that finds one USB device by fixed vendor and product IDs, asks for
 * permission and opens it as a CDC serial port. onCreate runs findDevice, which calls
 * requestPermission; the answer reaches permissionReceiver, which on grant calls connectDevice to
 * pick bulk endpoints, open and configure the line and start the worker thread. The worker waits
 * for completed bulk reads, passes each chunk to the client's Handler and requeues the same
 * request into the shared SerialBuffer. Clients bind through UsbBinder to set the Handler and call
 * write; a detach broadcast tears the connection down.
 */
package sce.usblibrary;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class AAUSBService extends Service {
	public static final String ACTION_USB_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
	public static final String ACTION_USB_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
	public static final String ACTION_USB_PERMISSION_GRANTED = "sce.usblibrary.USB_PERMISSION_GRANTED";
	public static final String ACTION_USB_PERMISSION_NOT_GRANTED = "sce.usblibrary.USB_PERMISSION_NOT_GRANTED";
	public static final String ACTION_USB_DISCONNECTED = "sce.usblibrary.USB_DISCONNECTED";
	public static final String ACTION_USB_READY = "sce.usblibrary.USB_READY";
	public static final String ACTION_NO_USB = "sce.usblibrary.NO_USB";
	public static final String ACTION_USB_DEVICE_NOT_WORKING = "sce.usblibrary.ACTION_USB_DEVICE_NOT_WORKING";

	// Message code for data passed to the handler
	public static final int MESSAGE_FROM_SERIAL_PORT = 0;

	public static boolean SERVICE_CONNECTED = false;

	private Context context;
	/**
	 * Receives each chunk read from the device as the message obj, a byte array, with what set to
	 * MESSAGE_FROM_SERIAL_PORT; while it is null, received data is dropped.
	 */
	private Handler handler;
	private boolean connected;

   	private UsbManager usbManager;
	UsbDevice usbDevice = null;
	UsbDeviceConnection connection;
	UsbInterface usbInterface = null;
	UsbInterface claimedInterface;
	UsbEndpoint endpointIn = null;
	UsbEndpoint endpointOut = null;
	/**
	 * Shared between the worker thread and read(); every queued read writes into its read buffer,
	 * which is cleared after each delivered chunk.
	 */
	protected SerialBuffer serialBuffer;
	protected WorkerThread workerThread = null;
	private UsbRequest readRequest;

	private IBinder binder = new UsbBinder();

	private String status = "";
	private String logTag = "AAUSBService";

	@Override
	public void onCreate() {
		this.context = this;
		connected = false;

		IntentFilter filterPermissionIntent = new IntentFilter();
		filterPermissionIntent.addAction("sce.usblibrary.USB_PERMISSION");
		filterPermissionIntent.addAction(ACTION_USB_DETACHED);
		filterPermissionIntent.addAction(ACTION_USB_ATTACHED);

		// Registered before findDevice runs so the permission result requested there can be
		// received.
		registerReceiver(permissionReceiver, filterPermissionIntent);

		usbManager = (UsbManager) getSystemService(USB_SERVICE);
		serialBuffer = new SerialBuffer();
		findDevice();

		Toast.makeText(this, "USB Service Created", Toast.LENGTH_LONG).show();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Toast.makeText(this, "USB Service Started", Toast.LENGTH_LONG).show();
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(permissionReceiver);
		disconnectDevice();
		Toast.makeText(this, "USB Service Destroyed", Toast.LENGTH_LONG).show();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public boolean IsConnected() {
		return connected;
	}

	public String GetSerialPortStatus() {
		return status;
	}

	public void setHandler(Handler mHandler) {
		this.handler = mHandler;
	}

	private void requestPermission() {
		Intent intent = new Intent("sce.usblibrary.USB_PERMISSION");
		// The broadcast carries the action permissionReceiver listens for, so the user's answer
		// comes back through that receiver with EXTRA_PERMISSION_GRANTED set.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,	intent, 0);

		usbManager.requestPermission(usbDevice, pendingIntent);
	}

	private void connectDevice() {
		Toast.makeText(context, "Trying to connect to USB Device", Toast.LENGTH_LONG).show();
		// usbInterface stays null when no interface has both bulk endpoints, which leads to the
		// not-working broadcast below instead of a connection.
		findEndpoints();
		if (usbInterface != null) {
			if (openConnection() && usbDevice != null) {
				connected = true;
				serialBuffer.clearReadBuffer();
				// One UsbRequest bound to the IN endpoint is reused for every read; it is handed
				// to the worker thread and queued once here, then requeued by the worker after
				// each completion.
				readRequest = new UsbRequest();
				readRequest.initialize(connection, endpointIn);

				restartWorkingThread();

				workerThread.setUsbRequest(readRequest);
				this.read();
			}
		} else {
	   		Intent intent = new Intent(ACTION_USB_DEVICE_NOT_WORKING);
	    	context.sendBroadcast(intent);
		}
	}

	private void disconnectDevice() {
		if (connection != null) {

			// The worker is stopped before the interface is released and the connection closed,
			// since its loop waits on this connection.
			killWorkingThread();

			if (claimedInterface != null) {
				connection.releaseInterface(claimedInterface);
				claimedInterface = null;
			}
			connection.close();
			connection = null;
		}
		usbDevice = null;
		usbInterface = null;
		endpointIn = null;
		endpointOut = null;
		connected = false;
		status = "Device closed";
		Log.d(logTag, "Device closed");
	}

	private void findDevice() {
		usbInterface = null;
		endpointIn = null;
		endpointOut = null;
		// A device kept from an earlier scan is reused without rescanning; otherwise every
		// attached device is checked, and if several match, the last one visited wins because the
		// loop does not stop at the first.
		if (usbDevice == null) {
			HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			for (UsbDevice device : deviceList.values()) {
				if (device.getVendorId() == 0x04d8 && device.getProductId() == 0x00df) {
					usbDevice = device;
					status = "Device found";
					Log.d(logTag, "Device found");
				}
			}
		}

		if (usbDevice != null) {
			status = "Device found";
			Log.d(logTag, "Device found");
			Toast.makeText(context, "Device Found. Requesting for permission", Toast.LENGTH_LONG).show();				
			requestPermission();
		} else {
			status = "Device not found";
			Log.d(logTag, "Device not found");
			Intent i = new Intent(ACTION_NO_USB);
			sendBroadcast(i);
		}
	}

	private void findEndpoints() {
		usbInterface = null;
		endpointOut = null;
		endpointIn = null;
		if (usbDevice == null) {
			status = "Device not found";
			Log.d(logTag, "Device not found");
		} else {
			status = usbDevice.toString() +
					"DeviceID: " + usbDevice.getDeviceId()
					+ ", DeviceName: " + usbDevice.getDeviceName()
					+ ", DeviceClass: " + usbDevice.getDeviceClass()
					+ ", DeviceSubClass: " + usbDevice.getDeviceSubclass()
					+ ", VendorID: " + usbDevice.getVendorId()
					+ ", ProductID: " + usbDevice.getProductId()
					+ ", InterfaceCount: " + usbDevice.getInterfaceCount();

			Log.d(logTag, status);

			for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {

				UsbInterface tmpUsbInterface = usbDevice.getInterface(i);
				UsbEndpoint tmpEndpointIn = null;
				UsbEndpoint tmpEndpointOut = null;

				int endPointCount = tmpUsbInterface.getEndpointCount();

				// An interface qualifies only with at least two endpoints including a bulk OUT and
				// a bulk IN; when several interfaces qualify, the last one found is used.
				if (endPointCount >= 2) {
					for (int k = 0; k < endPointCount; k++) {
						if (tmpUsbInterface.getEndpoint(k).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
							if (tmpUsbInterface.getEndpoint(k).getDirection() == UsbConstants.USB_DIR_OUT) {
								tmpEndpointOut = tmpUsbInterface.getEndpoint(k);
							}
							else if (tmpUsbInterface.getEndpoint(k).getDirection() == UsbConstants.USB_DIR_IN) {
								tmpEndpointIn = tmpUsbInterface.getEndpoint(k);
							}
						}
					}

					if (tmpEndpointOut != null && tmpEndpointIn != null) {
						// This interface have both USB_DIR_OUT
						// and USB_DIR_IN of USB_ENDPOINT_XFER_BULK
						usbInterface = tmpUsbInterface;
						endpointOut = tmpEndpointOut;
						endpointIn = tmpEndpointIn;
					}
				}

			}

			if (usbInterface == null) {
				status += " No suitable interface found!";
				Log.d(logTag, status);
			} else {
				status += " UsbInterface found: "
						+ usbInterface.toString() + ", Endpoint OUT: "
						+ endpointOut.toString() + ", Endpoint IN: "
						+ endpointIn.toString();
				Log.d(logTag, status);
			}

       }
	}

	private boolean openConnection() {
		boolean flag = false;
		// Without permission the method broadcasts ACTION_USB_DEVICE_NOT_WORKING, asks again and
		// returns false, so connectDevice leaves connected false.
		if (usbManager.hasPermission(usbDevice)) {
			connection = usbManager.openDevice(usbDevice);
			if (connection != null) {
				// Passing true forces the kernel driver off the interface so the app can claim it.
				connection.claimInterface(usbInterface, true);
				claimedInterface = usbInterface;
				// CDC devices
				flag = true;
				// The result is true once the device is open; the two control transfers below only
				// log their result codes and do not change it.
				int usbResult;
				usbResult = connection.controlTransfer(0x21, //requestType
						0x22, //SET_CONTROL_LINE_STATE= 0x22
						0, //value
						0, //index
						null, //buffer
						0, //length
						0); //timeout
				Log.d(logTag, "controlTransfer(SET_CONTROL_LINE_STATE): " + usbResult);

				//baud rate = 9600
				//8 data bit
				//1 stop bit
				byte[] encodingSetting ={(byte)0x80, 0x25, 0x00, 0x00, 0x00, 0x00, 0x08};
				// The seven bytes follow the CDC line coding layout: a four-byte little-endian
				// rate, here 0x00002580 = 9600, then stop bits, parity and data bits. Request type
				// 0x21 sends a class request from host to interface.
				usbResult = connection.controlTransfer(0x21, //requestType
						0x20, //SET_LINE_CODING = 0x20
						0, //value
						0, //index
						encodingSetting, //buffer
						7, //length
						0); //timeout

				Log.d(logTag, "controlTransfer(RQSID_SET_LINE_CODING): " + usbResult);
	        	Intent intent = new Intent(ACTION_USB_READY);
	        	context.sendBroadcast(intent);
			}
		} else {
			Intent intent = new Intent(ACTION_USB_DEVICE_NOT_WORKING);
        	context.sendBroadcast(intent);
			requestPermission();
		}
    	return flag;
	}

	public void write(String buf) {
		if (usbDevice != null && connection != null) {
			// getBytes uses the platform default charset, and a timeout of 0 makes the transfer
			// wait without limit.
			byte[] output = buf.getBytes();
			connection.bulkTransfer(endpointOut, output, output.length, 0);
		} else {
			Log.d(logTag, "Write data. Device not found");
		}
	}

	public int read() {
		// Queues the shared request into the read buffer for SerialBuffer.SIZE bytes and returns 0
		// regardless; the data arrives later through the worker thread and Handler. Requires the
		// worker to exist and hold a request.
		workerThread.getUsbRequest().queue(serialBuffer.getReadBuffer(), SerialBuffer.SIZE);
		return 0;
	}

	public void clearBuffer() {
		try {
			if (usbDevice != null) {
				serialBuffer.clearReadBuffer();
			}
		}catch (Exception e) {
			;
		}
	}

	protected class WorkerThread extends Thread {
		private UsbDevice device;
		private UsbRequest pendingRequest;
		private AtomicBoolean running;

		public WorkerThread(UsbDevice device) {
			this.device = device;
			running = new AtomicBoolean(true);
		}

		@Override
		public void run() {
			while (running.get()) {
				// requestWait blocks until any queued request on this connection completes; only a
				// bulk IN completion is forwarded, and only then is the read requeued.
				UsbRequest request = connection.requestWait();
				if (request != null && request.getEndpoint().getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
						&& request.getEndpoint().getDirection() == UsbConstants.USB_DIR_IN) {

					// The received bytes are fetched before the buffer is cleared and requeued, so
					// the next read starts from an empty buffer.
					byte[] aux = serialBuffer.getDataReceived();
					serialBuffer.clearReadBuffer();

					sendToHandler(aux);

					pendingRequest.queue(serialBuffer.getReadBuffer(), SerialBuffer.SIZE);
				}
			}
		}

		public void setUsbRequest(UsbRequest rq) {
			this.pendingRequest = rq;
		}

		public UsbRequest getUsbRequest() {
			return this.pendingRequest;
		}

		private void sendToHandler(byte[] data){
			if(handler != null){
				handler.obtainMessage(MESSAGE_FROM_SERIAL_PORT, data).sendToTarget();
			}
		}

		public void stopWorkingThread() {
			// Takes effect only when the loop next checks the flag, after the current requestWait
			// returns.
			running.set(false);
		}
	};

	protected void killWorkingThread() {
		if (workerThread != null) {
			workerThread.stopWorkingThread();
			workerThread = null;
		}
	}

	protected void restartWorkingThread() {
		// A new thread is made only when none exists, so a repeated connect keeps the running one.
		if (workerThread == null) {
			workerThread = new WorkerThread(usbDevice);
			workerThread.start();
			while (!workerThread.isAlive()) {
				// This code waits for working thread to start up
			}
		}
	}

	private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			if (intent.getAction().equals("sce.usblibrary.USB_PERMISSION")) {
				Bundle extras = intent.getExtras();
				boolean granted = extras.getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED);

				if (granted) {
					receiverContext.sendBroadcast(new Intent(ACTION_USB_PERMISSION_GRANTED));
					if (usbDevice != null) {
						Toast.makeText(context, "USB Connecting", Toast.LENGTH_SHORT).show();
						connectDevice();
					}
				} else {
		        	receiverContext.sendBroadcast(new Intent(ACTION_USB_PERMISSION_NOT_GRANTED));
				}
			} else if (intent.getAction().equals(ACTION_USB_ATTACHED)) {
				// An attach during an open connection is ignored so the current device is not
				// rescanned.
				if (!connected) {
					findDevice();
				}
			} else if (intent.getAction().equals(ACTION_USB_DETACHED)) {
				receiverContext.sendBroadcast(new Intent(ACTION_USB_DISCONNECTED));
				// Check if I have a device to clean-up
				if (usbDevice != null) {
					disconnectDevice();
				} else {
					Log.d(logTag, "Device is null. No call to release usb");
				}
			}
		}
	};

    public class UsbBinder extends Binder {
		/**
		 * Lets a bound client reach this instance to set its Handler and call write.
		 */
		public AAUSBService getService() {
			return AAUSBService.this;
		}
    }
}
