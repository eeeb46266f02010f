#!/usr/bin/env python3
"""Stand-in for the activation (billing) server; not the real service.

Answers every request on 127.0.0.1 (port from the first argument, default 8765, the port of
ACTIVEURL in src/main/resources/bin/active.bin) with HTTP 200 and a body that reports the
purchase as not paid: hRet is never 0 and status is never 1301, so activation always fails.
"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Unpaid(BaseHTTPRequestHandler):
    def do_GET(self):
        body = b"hRet=1\r\nstatus=1200\r\n"
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    do_POST = do_GET


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    HTTPServer(("127.0.0.1", port), Unpaid).serve_forever()
