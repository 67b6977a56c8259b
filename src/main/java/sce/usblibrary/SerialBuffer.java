package sce.usblibrary;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The buffer that each USB read request fills. A completed request leaves its bytes between 0 and
 * the buffer's position; getDataReceived copies them out before the buffer is cleared and queued
 * again.
 */
public class SerialBuffer {
    public static final int SIZE = 2048;
    private final ByteBuffer readBuffer = ByteBuffer.allocate(SIZE);

    public ByteBuffer getReadBuffer() {
        return readBuffer;
    }

    public synchronized byte[] getDataReceived() {
        return Arrays.copyOf(readBuffer.array(), readBuffer.position());
    }

    public synchronized void clearReadBuffer() {
        readBuffer.clear();
        Arrays.fill(readBuffer.array(), (byte) 0);
    }
}
