#!/usr/bin/env python3
"""Writes a placeholder PNG: one solid shape in one colour.

usage: png.py OUT.png WIDTH HEIGHT RRGGBB [rect|circle]
"""
import struct, sys, zlib

out, w, h, colour = sys.argv[1], int(sys.argv[2]), int(sys.argv[3]), sys.argv[4]
shape = sys.argv[5] if len(sys.argv) > 5 else 'rect'
r, g, b = (int(colour[i:i + 2], 16) for i in (0, 2, 4))
rows = b''
for y in range(h):
    rows += b'\0'
    for x in range(w):
        inside = shape == 'rect' or ((x + .5 - w / 2) / (w / 2)) ** 2 + ((y + .5 - h / 2) / (h / 2)) ** 2 <= 1
        rows += bytes((r, g, b, 255 if inside else 0))


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)


with open(out, 'wb') as f:
    f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))
