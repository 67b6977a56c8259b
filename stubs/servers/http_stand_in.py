"""The HTTP part of the server stand-ins: form-encoded POSTs in, JSON replies out, on 127.0.0.1."""
import argparse
import gzip
import json
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs


def serve(name, default_port, reply, gzipped=()):
    """reply(path, form) gives the JSON reply, or None for an unknown path; paths in gzipped are
    sent as plain gzip bytes with no Content-Encoding header."""

    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            length = int(self.headers.get("Content-Length", 0))
            form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
            path = self.path.rsplit("/", 1)[-1].split("?")[0]
            answer = reply(path, form)
            if answer is None:
                self.send_error(404)
                return
            body = json.dumps(answer).encode("utf-8")
            if path in gzipped:
                body = gzip.compress(body)
            self.send_response(200)
            self.send_header("Content-Type", "application/octet-stream" if path in gzipped else "application/json")
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def log_message(self, fmt, *args):
            pass

    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=default_port)
    server = ThreadingHTTPServer(("127.0.0.1", parser.parse_args().port), Handler)
    print("%s on 127.0.0.1:%d" % (name, server.server_address[1]), flush=True)
    server.serve_forever()
