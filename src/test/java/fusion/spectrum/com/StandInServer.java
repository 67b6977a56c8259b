package fusion.spectrum.com;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Starts one of the server stand-ins of stubs/servers on a free port of 127.0.0.1. */
class StandInServer implements AutoCloseable {
    private final Process process;
    final String url;
    final int port;

    StandInServer(String script, String... options) throws Exception {
        java.util.List<String> command = new java.util.ArrayList<>(java.util.Arrays.asList("python3", "stubs/servers/" + script, "--port", "0"));
        command.addAll(java.util.Arrays.asList(options));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        final BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = output.readLine();
        url = "http://" + line.substring(line.lastIndexOf(' ') + 1) + "/";
        port = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
        Thread reader = new Thread(() -> {
            try {
                for (String next = output.readLine(); next != null; next = output.readLine()) {
                    if (next.startsWith("received ")) {
                        received.add(next.substring(9).trim());
                    }
                }
            } catch (java.io.IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** What the machine stand-in received, a command a line: its code, a space, its payload. */
    final java.util.List<String> received = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    /** Whether a command with this code (and payload start) has arrived. */
    boolean got(String command) {
        synchronized (received) {
            for (String line : received) {
                if (line.startsWith(command)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void close() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException ignored) {
        }
    }
}
