#!/usr/bin/env python3
# Stand-in for the online word book server, which can't be had here. It serves the books in the
# folder beside it (stubs/books, or the folder given as second argument), one folder a book laid
# out as on the phone: "<title>.t", icon.bm, the .bm pictures, .properties and .sorts.
#   GET /books            {"data": [{id, title, icon, ext1 (size), zipfile}, ...]}
#   GET /books/<id>/icon.bm
#   GET /books/<id>.zip   the folder zipped, its title file left out (the app writes its own)
# Usage: book_server.py [port (8000)] [books folder]
import io
import json
import os
import sys
import zipfile
from http.server import ThreadingHTTPServer

from speech_server import Handler as StubHandler

BOOKS = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), 'books')


def zipped(book_id):
    folder = os.path.join(BOOKS, book_id)
    data = io.BytesIO()
    with zipfile.ZipFile(data, 'w') as archive:
        for name in sorted(os.listdir(folder)):
            if not name.endswith('.t'):
                archive.write(os.path.join(folder, name), name)
    return data.getvalue()


def title(book_id):
    return next(name[:-2] for name in os.listdir(os.path.join(BOOKS, book_id)) if name.endswith('.t'))


class Handler(StubHandler):
    def do_GET(self):
        base = 'http://%s/books/' % self.headers.get('Host')
        parts = self.path.strip('/').split('/')
        ids = sorted(d for d in os.listdir(BOOKS) if os.path.isdir(os.path.join(BOOKS, d)))
        if parts == ['books']:
            data = [{'id': i, 'title': title(i), 'icon': base + i + '/icon.bm',
                     'ext1': '%.1fKB' % (len(zipped(i)) / 1024.0), 'zipfile': base + i + '.zip'} for i in ids]
            self.reply(200, 'application/json; charset=utf-8', json.dumps({'data': data}).encode())
        elif len(parts) == 3 and parts[1] in ids and parts[2] == 'icon.bm':
            with open(os.path.join(BOOKS, parts[1], 'icon.bm'), 'rb') as icon:
                self.reply(200, 'image/png', icon.read())
        elif len(parts) == 2 and parts[1].endswith('.zip') and parts[1][:-4] in ids:
            self.reply(200, 'application/zip', zipped(parts[1][:-4]))
        else:
            self.reply(404, 'text/plain', b'not found')


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 8000), Handler).serve_forever()
