package fusion.spectrum.com;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Starts one of the server stand-ins of stubs/servers on a free port of 127.0.0.1. */
class StandInServer implements AutoCloseable {
    private final Process process;
    final String url;

    StandInServer(String script) throws Exception {
        process = new ProcessBuilder("python3", "stubs/servers/" + script, "--port", "0").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        url = "http://" + line.substring(line.lastIndexOf(' ') + 1) + "/";
    }

    @Override
    public void close() {
        process.destroy();
    }
}
