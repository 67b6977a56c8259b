#!/usr/bin/env python3
"""Stand-in for the tinting machine (a device that these machines lack), over TCP as the app's
Wi-Fi link talks to it. It speaks the app's protocol: a 2-digit command code, then its payload in
ASCII-hex (hex digits a..f sent as ':'..'?'). It echoes each code, then answers from its state
(product switch position, can present, cylinder position, chip version) and from what the
command carries: home reached (85), valve (87/88), purge completed (90), a dispense step by step
(81 start, 83 done for each cylinder that it decodes from the payload, then 56), can removed (57),
emergency stop with the pulses left (75), and so on. Each connection is served on its own thread.

Run: python3 stubs/servers/machine_server.py --port 5000 [--switch 01|02] [--no-can] [--chip 4012]
(listens on 127.0.0.1 only; point the app's Machine Setup at that IP and port). It prints each
command that it receives.
"""
import argparse
import socket
import threading
import time

# Codes whose payload follows in a second write; the payload is whatever arrives before a pause.
WITH_PAYLOAD = {"01", "03", "04", "13", "14", "15", "17", "22", "28"}
STEP_SECONDS = 0.15


def ascii_hex(value, width):
    return "".join(chr(0x30 + int(d, 16)) for d in format(value, "x").rjust(width, "0"))


def from_ascii_hex(text):
    return int("".join("%x" % (ord(c) - 0x30) for c in text), 16)


class Machine:
    def __init__(self, switch, can_present, chip):
        self.switch = switch
        self.can_present = can_present
        self.chip = chip
        self.position = 0
        self.lock = threading.Lock()


class Session:
    def __init__(self, machine, conn):
        self.machine, self.conn = machine, conn
        self.send_lock = threading.Lock()
        self.selected = []          # cans still to visit in a can selection
        self.current = None         # the dispense in progress
        self.resume = threading.Event()

    def send(self, *codes):
        for code in codes:
            with self.send_lock:
                self.conn.sendall(code.encode("ascii"))
            time.sleep(0.02)

    def later(self, seconds, *codes):
        threading.Timer(seconds, self.send, codes).start()

    def serve(self):
        buffer = ""
        self.conn.settimeout(0.15)
        while True:
            try:
                data = self.conn.recv(4096)
                if not data:
                    return
                buffer += data.decode("ascii", "replace")
                quiet = False
            except socket.timeout:
                quiet = True
            except OSError:
                return
            while len(buffer) >= 2:
                code = buffer[:2]
                if code in WITH_PAYLOAD:
                    if not quiet:
                        break   # the payload may still be coming
                    payload, buffer = buffer[2:], ""
                else:
                    payload, buffer = "", buffer[2:]
                self.command(code, payload)

    def command(self, code, payload):
        m = self.machine
        print("received %s %s" % (code, payload), flush=True)
        self.send(code)
        if code in ("07", "35"):
            m.position = 0
            self.later(0.2, "85")
        elif code in ("05", "06"):
            self.later(0.1, "87" if code == "05" else "88")
        elif code in ("09", "10", "11", "12"):
            self.later(0.1, "83")
        elif code == "16":
            self.later(0.2, "86")
        elif code in ("04", "13", "14", "15"):
            self.later(0.3, "90")
        elif code == "03":
            if len(payload) >= 32:
                self.selected = [i for i in range(16) if payload[2 * i:2 * i + 2] == "01"]
            if self.selected:
                m.position = self.selected.pop(0)
                self.later(0.1, "83")
            else:
                m.position = 0
                self.later(0.1, "85")
        elif code == "24":
            self.send("63" if m.can_present else "67")
        elif code == "25":
            self.send(m.chip)
        elif code == "26":
            self.send(m.switch)
        elif code == "27":
            self.send(ascii_hex(m.position, 2))
        elif code == "28":
            if payload in ("01", "02"):
                m.switch = payload
            self.send(m.switch)
        elif code == "30":
            self.later(0.1, "57")
        elif code in ("01", "22"):
            steps = self.decode_steps(code, payload)
            threading.Thread(target=self.dispense, args=(steps,), daemon=True).start()
        elif code == "19":
            if self.current is not None:
                self.resume.clear()
                self.current["stop"] = True
        elif code == "20":
            self.resume.set()
        elif code == "21":
            if self.current is not None:
                self.current["abort"] = True
            self.resume.set()

    @staticmethod
    def decode_steps(code, payload):
        """(cylinder index, pulses) of each step. The app sends the reverse form (Common.UseReverse):
        8-character steps (direction, index, pulses) closed by "40"; a 22 of 100 characters is the
        other form, a 2-digit position and 16 pulse counts of 6."""
        steps = []
        if code == "22" and len(payload) == 100:
            for index in range(16):
                pulses = from_ascii_hex(payload[2 + 6 * index:8 + 6 * index])
                if pulses:
                    steps.append((index, pulses))
            return steps
        i = 0
        while i + 8 <= len(payload) and payload[i:i + 2] != "40":
            steps.append((from_ascii_hex(payload[i + 1]), from_ascii_hex(payload[i + 2:i + 8])))
            i += 8
        return steps

    def dispense(self, steps):
        self.current = run = {"stop": False, "abort": False}
        for index, pulses in steps:
            self.machine.position = index
            self.send("81")
            left = pulses
            while left > 0:
                # A step takes longer the more it dispenses: 350 pulses take 2 seconds.
                time.sleep((STEP_SECONDS + pulses / 190.0) / 3)
                left = max(0, left - max(1, pulses // 3))
                if run["stop"]:
                    self.send("75" + ascii_hex(left, 6))
                    self.resume.wait()
                    run["stop"] = False
                    if run["abort"]:
                        self.current = None
                        return
            self.send("83")
        self.send("56")
        self.current = None


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=5000)
    parser.add_argument("--switch", default="01", choices=("01", "02"))
    parser.add_argument("--no-can", action="store_true")
    parser.add_argument("--chip", default="4012")
    args = parser.parse_args()
    machine = Machine(args.switch, not args.no_can, args.chip)
    server = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind(("127.0.0.1", args.port))
    server.listen(8)
    print("machine on 127.0.0.1:%d" % server.getsockname()[1], flush=True)
    while True:
        conn, _ = server.accept()
        threading.Thread(target=Session(machine, conn).serve, daemon=True).start()


if __name__ == "__main__":
    main()
