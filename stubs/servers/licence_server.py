#!/usr/bin/env python3
"""Stand-in for the licence server (a sign-in service that is not rebuilt): it answers every
activation or recheck in the shape that the app parses, and always refuses. A request without a
device id gets ERROR with a message; any other gets FAILURE.

Run: python3 stubs/servers/licence_server.py --port 8090 (listens on 127.0.0.1 only).
"""
from http_stand_in import serve


def reply(path, form):
    if not form.get("mac"):
        return [{"status": "ERROR", "result": "Device id missing"}]
    return [{"status": "FAILURE", "result": "Licence key not valid"}]


if __name__ == "__main__":
    serve("licence server", 8090, reply)
