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
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        url = "http://" + line.substring(line.lastIndexOf(' ') + 1) + "/";
        port = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
    }

    @Override
    public void close() {
        process.destroy();
    }
}
