#!/usr/bin/env python3
# Stand-in for the dictionary and speech servers that the learning screen fetches a word's audio
# from (www.iciba.com, res.iciba.com, translate.google.com on port 80), which can't be had here.
# It listens on 127.0.0.1:80; stubs/hosts sends those names to it. A single word's dictionary
# page links the word's audio, a phrase's page links none; the audio is the text spoken by
# espeak-ng (WAV data).
import html
import subprocess
import tempfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote_plus, urlsplit


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        host = self.headers.get('Host', '').split(':')[0]
        url = urlsplit(self.path)
        if host == 'www.iciba.com':
            word = unquote_plus(url.path[1:]).strip()
            page = '<html><body><h1>%s</h1>' % html.escape(word)
            if word and ' ' not in word:
                page += '<a href="http://res.iciba.com/resource/amp3/%s.mp3">speak</a>' % quote(word)
            self.reply(200, 'text/html; charset=utf-8', (page + '</body></html>').encode())
        elif host == 'res.iciba.com' and url.path.startswith('/resource/') and url.path.endswith('.mp3'):
            self.speak(unquote_plus(url.path.rsplit('/', 1)[1][:-4]))
        elif host == 'translate.google.com' and url.path == '/translate_tts':
            self.speak(parse_qs(url.query).get('q', [''])[0])
        else:
            self.reply(404, 'text/plain', b'not found')

    def speak(self, text):
        if not text.strip():
            return self.reply(400, 'text/plain', b'nothing to speak')
        with tempfile.NamedTemporaryFile(suffix='.wav') as wav:
            subprocess.run(['espeak-ng', '-w', wav.name, text], check=True)
            self.reply(200, 'audio/wav', wav.read())

    def reply(self, status, content_type, body):
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', 80), Handler).serve_forever()
