# Stand-in for the station's server (index.php: polls, contests, messages) and the iTunes search, for tests and tries.
# Usage: python3 stubs/server.py PORT [DATA]; DATA is a JSON file of polls, messages and songs (default stubs/data.json).
# Listens on 127.0.0.1 only; votes and blocks are kept in memory.
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = json.load(open(sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), 'data.json'), encoding='utf-8'))
votes = {}  # poll id -> {device id: (item id, email_concurso)}
blocked = set()  # (device id, poll id)
lock = threading.Lock()


def poll_answer(poll):
    counted = [item for item, _ in votes.get(poll['id'], {}).values()]
    items = [{'id': item['id'], 'item': item['item'],
              'resultado': '%d%%' % round(100 * counted.count(item['id']) / len(counted) if counted else 0),
              'show_result': poll['show_result'], 'correct_result': 1 if item.get('correct') else 0}
             for item in poll['items']]
    return [{'id': poll['id'], 'nombre': poll['nombre'], 'tipo': poll['tipo'], 'items': items}]


def find_poll(poll_id):
    return next(poll for poll in DATA['encuestas'] if str(poll['id']) == poll_id)


def answer(method, path, q):
    if path == '/search':
        words = q.get('term', '').lower().split()
        songs = [song for song in DATA['canciones']
                 if all(w in (song['artistName'] + ' ' + song['trackName']).lower() for w in words)]
        songs = songs[:int(q.get('limit', len(songs)))]
        return {'resultCount': len(songs), 'results': songs}
    action = q.get('action')
    if path != '/index.php' or q.get('apartado') != 'app':
        return None
    if method == 'GET' and action == 'getencuesta':
        offered = [poll for poll in DATA['encuestas'] if (q.get('device_id'), poll['id']) not in blocked]
        return poll_answer(offered[0]) if offered else []
    if method == 'GET' and action == 'getmensaje':
        mensajes = DATA['mensajes'].get(q.get('email'), DATA['mensajes']['general'])
        return [{'mensaje%d' % n: (mensajes[n - 1] if n <= len(mensajes) else '') for n in (1, 2, 3)}]
    if method == 'POST' and action == 'response_encuesta':
        poll = find_poll(q['encuesta_id'])
        votes.setdefault(poll['id'], {})[q['device_id']] = (int(q['item_id']), q.get('email_concurso'))
        return poll_answer(poll)
    if method == 'POST' and action == 'block_encuesta':
        blocked.add((q['device_id'], find_poll(q['encuesta_id'])['id']))
        return []
    return None


class Handler(BaseHTTPRequestHandler):
    def handle_request(self, method):
        url = urlsplit(self.path)
        query = url.query
        if method == 'POST':
            query = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('utf-8')
        q = {key: values[0] for key, values in parse_qs(query).items()}
        try:
            with lock:
                body = answer(method, url.path, q)
        except (KeyError, ValueError, StopIteration):
            body = None
        data = json.dumps(body, ensure_ascii=False).encode('utf-8')
        self.send_response(404 if body is None else 200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.handle_request('GET')

    def do_POST(self):
        self.handle_request('POST')


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
