#!/bin/sh
# Stand-in recitation server: serves the bundled stand-in MP3s (src/main/assets/offline) over
# HTTP on loopback, where src/main/assets/online/playlist.json points (http://127.0.0.1:8765/NNN.mp3).
# For manual runs only; the tests serve the files themselves.
cd "$(dirname "$0")/.." || exit 1
exec python3 -m http.server --bind 127.0.0.1 8765 --directory src/main/assets/offline
