#!/usr/bin/env python3
"""A small stand-in for the app's own server, which can't be had.

It answers the form POSTs the app makes (AppConstants.BASE_URL + a path, Url.domain + a path) and serves the
profile pictures. State (the users) is kept in memory and in DIR/state.json; pictures in DIR/profilepics/.
It also relays the chat between connected users (do_CHAT: one JSON event a line, see the README), and stands in
for the object store that holds the chat's media (AWS S3, which can't be had): PUT and GET /s3/BUCKET/KEY.

    python3 stubs/server.py [--port 8443] [--data DIR]      (listens on 127.0.0.1; DIR defaults to stubs/data)

Replies: a form update answers "1"; a request with a missing or bad field answers 400, one with an unknown
user id 404 (the app's Volley error listeners handle both). Sign-up answers "<t>|<json>" (t=0 known user,
1 new, 2 blocked) or "0" when a field is missing. A user is blocked by setting "blocked": true in state.json.
"""
import argparse
import email.parser
import email.policy
import hashlib
import gzip
import json
import math
import os
import re
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

START_COINS = 10
# the 12 "about" fields of a profile, in the order the app reads them; "-1" is unset, as in the app
ABOUT_FIELDS = ["descriptor", "livewith", "height", "about", "workprofile", "degree",
                "religion", "community", "smoke", "drink", "eating", "workout"]
PIC_FOLDER = "/profilepics/"
MAX_UPLOAD = 10 * 1024 * 1024
# the object store stand-in (the chat's media, AWS S3 path-style: /s3/BUCKET/KEY), objects in DIR/s3/BUCKET/KEY
S3_PREFIX = "/s3/"


class Fail(Exception):
    def __init__(self, status, text):
        super().__init__(text)
        self.status = status
        self.text = text


def write_json(path, data):
    """Writes the file whole or not at all (a reader never sees half of it)."""
    with open(path + ".tmp", "w") as f:
        json.dump(data, f, indent=1)
    os.replace(path + ".tmp", path)


class Store:
    def __init__(self, data_dir):
        self.dir = data_dir
        self.pics = os.path.join(data_dir, "profilepics")
        os.makedirs(self.pics, exist_ok=True)
        self.file = os.path.join(data_dir, "state.json")
        self.lock = threading.Lock()
        self.state = {"next_id": 1, "users": {}}
        if os.path.exists(self.file):
            with open(self.file) as f:
                self.state = json.load(f)

    def save(self):
        write_json(self.file, self.state)


def need(form, name):
    value = form.get(name, "").strip()
    if not value:
        raise Fail(400, "missing field: " + name)
    return value


def number(form, name, low, high):
    try:
        value = float(need(form, name))
    except ValueError:
        raise Fail(400, "not a number: " + name)
    if not low <= value <= high:
        raise Fail(400, "out of range: " + name)
    return value


def known_user(store, form):
    user = store.state["users"].get(need(form, "userid"))
    if user is None:
        raise Fail(404, "unknown user")
    return user


def profile(user):
    """The profile as the sign-up reply gives it; username, gender, age and interests only once set."""
    reply = {"userid": user["userid"], "coins": str(user["coins"]), "googleaccount": user["googleaccount"],
             "profilepicid": user["profilepicid"], "isappear": user.get("isappear", "1")}
    for key in ("username", "gender", "age", "interests"):
        if key in user:
            reply[key] = user[key]
    for key in ABOUT_FIELDS:
        reply[key] = user.get(key, "-1")
    return reply


def signup(store, form):
    phone, device = form.get("phone", "").strip(), form.get("deviceid", "").strip()
    if not phone or not device:
        return "0"
    users = store.state["users"].values()
    user = next((u for u in users if u["phone"] == phone), None)
    if (user and user.get("blocked")) or any(u.get("blocked") and u["deviceid"] == device for u in users):
        return "2|{}"
    if user is None:
        uid = str(store.state["next_id"])
        store.state["next_id"] += 1
        user = {"userid": uid, "phone": phone, "coins": START_COINS, "googleaccount": "none",
                "profilepicid": "none", "purchases": {}}
        store.state["users"][uid] = user
        kind, reply = "1", {"userid": uid, "coins": str(START_COINS)}
    else:
        kind, reply = "0", profile(user)
    user.update(deviceid=device, name=form.get("name", ""), email=form.get("email", ""))
    return kind + "|" + json.dumps(reply)


def set_username(store, form):
    known_user(store, form)["username"] = need(form, "username")
    return "1"


def set_gender(store, form):
    user, gender = known_user(store, form), need(form, "gender")
    if gender not in ("0", "1"):
        raise Fail(400, "gender must be 0 or 1")
    user["gender"] = gender
    return "1"


def set_age(store, form):
    user, age = known_user(store, form), need(form, "age")
    if not age.isdigit():
        raise Fail(400, "age must be a list position")
    user["age"] = str(int(age))
    return "1"


def set_interests(store, form):
    user, interests = known_user(store, form), need(form, "interests")
    if set(interests) - {"0", "1"}:
        raise Fail(400, "interests must be 0s and 1s")
    user["interests"] = interests
    return "1"


def set_location(store, form):
    user = known_user(store, form)
    latitude, longitude = number(form, "latitude", -90, 90), number(form, "longitude", -180, 180)
    user.update(latitude=latitude, longitude=longitude)
    return "1"


def km_between(a, b):
    lat1, lon1, lat2, lon2 = map(math.radians, (a["latitude"], a["longitude"], b["latitude"], b["longitude"]))
    h = math.sin((lat2 - lat1) / 2) ** 2 + math.cos(lat1) * math.cos(lat2) * math.sin((lon2 - lon1) / 2) ** 2
    return 2 * 6371.0 * math.asin(math.sqrt(h))


def search(store, form):
    """Users with a finished profile, appearing in search, and a location within `distance` (-1: any) of the
    caller, nearest first.
    disunit "1" gives and takes distances in km, "0" in miles."""
    me, unit = known_user(store, form), need(form, "disunit")
    if unit not in ("0", "1"):
        raise Fail(400, "disunit must be 0 or 1")
    limit = number(form, "distance", -1, math.inf)
    if "latitude" not in me:
        raise Fail(400, "the caller's location is not known")
    found = []
    for user in store.state["users"].values():
        if user is me or user.get("blocked") or user.get("isappear") == "0" or "latitude" not in user:
            continue
        if "age" not in user or "interests" not in user:
            continue
        distance = km_between(me, user) / (1.0 if unit == "1" else 1.609344)
        if limit != -1 and distance > limit:
            continue
        card = {"userid": user["userid"], "interests": user["interests"], "age": user["age"],
                "distance": "%.1f" % distance}
        card.update((key, user.get(key, "-1")) for key in ABOUT_FIELDS)
        found.append(card)
    found.sort(key=lambda card: float(card["distance"]))
    return json.dumps(found)


def set_token(store, form):
    known_user(store, form)["token"] = need(form, "token")
    return "1"


def set_backup_account(store, form):
    known_user(store, form)["googleaccount"] = need(form, "gaccount")
    return "1"


def pending_purchase(store, form):
    """The token of the first purchase reported pending (state 0), else "0"."""
    purchases = known_user(store, form)["purchases"]
    return next((token for token, state in purchases.items() if state == "0"), "0")


def payment_state(store, form):
    user, state, token = known_user(store, form), need(form, "state"), need(form, "purchaseToken")
    if state not in ("1", "0", "-1"):
        raise Fail(400, "state must be 1, 0 or -1")
    user["purchases"][token] = state
    return "1"


def upload_picture(store, content_type, body):
    """Multipart upload: a file part named <picture id><ext>; an optional "userid" field makes it that
    user's picture. Replies with the picture id."""
    if not content_type.startswith("multipart/form-data"):
        raise Fail(400, "expected multipart/form-data")
    if len(body) > MAX_UPLOAD:
        raise Fail(400, "picture too large")
    message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
        b"Content-Type: " + content_type.encode() + b"\r\n\r\n" + body)
    fields, picture = {}, None
    for part in message.iter_parts():
        if part.get_filename():
            picture = picture or part
        else:
            fields[part.get_param("name", header="content-disposition")] = part.get_content().strip()
    if picture is None:
        raise Fail(400, "missing file part")
    pic_id = os.path.splitext(os.path.basename(picture.get_filename()))[0]
    if not re.fullmatch(r"[A-Za-z0-9_-]+", pic_id) or pic_id == "none":
        raise Fail(400, "bad picture name")
    user = known_user(store, fields) if "userid" in fields else None
    with open(os.path.join(store.pics, pic_id + ".jpg"), "wb") as f:
        f.write(picture.get_payload(decode=True))
    if user is not None:
        user["profilepicid"] = pic_id
    return pic_id


def image_type(data):
    if data.startswith(b"\x89PNG"):
        return "image/png"
    if data[:4] == b"RIFF" and data[8:12] == b"WEBP":
        return "image/webp"
    return "image/jpeg"


FORMS = {
    "/signup": signup,                  # Url.SOLO_SIGNUP_PATH
    "/username": set_username,          # AppConstants.USERNAME_URL
    "/gender": set_gender,              # SET_GENDER_URL
    "/age": set_age,                    # SET_AGE_URL
    "/interests": set_interests,        # SET_INTERESTS_URL
    "/search": search,                  # SEARCH_URL
    "/location": set_location,          # UPDATE_LAT_LONG
    "/token": set_token,                # tokenPath
    "/backupaccount": set_backup_account,  # SAVE_ACCOUNT_URL
    "/pendingpurchase": pending_purchase,  # PENDING_PURCHASE_PATH
    "/paymentstate": payment_state,     # PAYMENT_STATE_PATH
}
UPLOAD = "/upload"                      # Url.uploadpath
PAGES = {"/terms": "Terms of service", "/privacy": "Privacy policy"}  # Url.termsofservice, Url.privacypolicy


class Relay:
    """The chat connections: each connected user's output, and the events kept for users not connected."""

    def __init__(self):
        self.lock = threading.Lock()
        self.online = {}
        self.waiting = {}

    def send(self, userid, event, keep=True):
        """Writes the event to the user's connection; one for a user not connected is kept (if keep) or dropped."""
        line = (json.dumps(event) + "\n").encode()
        with self.lock:
            out = self.online.get(userid)
            if out is None:
                if keep:
                    self.waiting.setdefault(userid, []).append(event)
                return
            try:
                out.write(line)
                out.flush()
            except OSError:
                pass

    def join(self, userid, out):
        with self.lock:
            self.online[userid] = out
            waiting = self.waiting.pop(userid, [])
        for event in waiting:
            self.send(userid, event)

    def leave(self, userid, out):
        with self.lock:
            if self.online.get(userid) is out:
                del self.online[userid]


def chat_event(store, relay, userid, event):
    """One event from a chat connection: relayed to its receiver, acknowledged, or stored on the user."""
    kind = event.get("type")
    event["sender"] = userid
    receiver = str(event.get("receiver", ""))
    if kind == "message":
        relay.send(receiver, event)
        relay.send(userid, {"type": "sent", "msgid": event.get("msgid")})
    elif kind in ("delivered", "read", "response"):
        relay.send(receiver, event)
    elif kind == "typing":
        relay.send(receiver, event, keep=False)
    elif kind == "request":
        with store.lock:
            servid = str(store.state.get("next_request", 1))
            store.state["next_request"] = int(servid) + 1
            store.save()
        relay.send(userid, {"type": "requestid", "processid": event.get("processid"), "servid": servid})
        relay.send(receiver, {"type": "request", "servid": servid, "sender": userid, "time": event.get("time")})
    elif kind in ("availability", "status"):
        with store.lock:
            user = store.state["users"].get(userid)
            if user is not None:
                if kind == "status":
                    user["isappear"] = str(event.get("status"))
                else:
                    user["online"] = bool(event.get("available"))
                    user["lastseen"] = int(time.time() * 1000)
                store.save()


def s3_object_file(store, path):
    """The file that holds the object of a path-style S3 path /s3/BUCKET/KEY."""
    parts = unquote(path[len(S3_PREFIX):]).split("/")
    if len(parts) != 2 or not all(re.fullmatch(r"[A-Za-z0-9_-][A-Za-z0-9._-]*", p) for p in parts):
        raise Fail(400, "bad bucket or key")
    return os.path.join(store.dir, "s3", parts[0], parts[1])


def s3_etag(data):
    return '"%s"' % hashlib.md5(data).hexdigest()


# --- Drive: a stand-in for the Google Drive v3 calls DriveFileManager makes (its client's root URL is this
# server's address; the paths are Drive's own): list by name in the appData space, create with an upload (resumable or multipart),
# get (metadata, or the content with alt=media), delete. Files are stored in DIR/drive/, their metadata in
# DIR/drive/files.json. The app sends no token (app.drive.StandInCredential): there is one Drive.
DRIVE = ("/drive/", "/upload/drive/", "/download/drive/")
DRIVE_FILES = "/drive/v3/files"
DRIVE_UPLOAD = "/upload/drive/v3/files"
DRIVE_DOWNLOAD = "/download/drive/v3/files"
DRIVE_LIST_FIELDS = ["id", "name", "mimeType"]


class Drive:
    def __init__(self, data_dir):
        self.dir = os.path.join(data_dir, "drive")
        os.makedirs(self.dir, exist_ok=True)
        self.index = os.path.join(self.dir, "files.json")
        self.lock = threading.Lock()
        self.files = {}
        self.uploads = {}  # resumable upload id -> [metadata, bytes so far, total length or None]
        if os.path.exists(self.index):
            with open(self.index) as f:
                self.files = json.load(f)

    def add(self, meta, data):
        """Stores a new file from its metadata (name, mimeType, parents) and content; returns its record."""
        now = time.time()
        stamp = time.strftime("%Y-%m-%dT%H:%M:%S", time.gmtime(now)) + ".%03dZ" % (int(now * 1000) % 1000)
        file_id = uuid.uuid4().hex
        record = {"kind": "drive#file", "id": file_id, "name": meta.get("name", "Untitled"),
                  "mimeType": meta.get("mimeType", "application/octet-stream"),
                  "parents": meta.get("parents") or ["root"], "size": str(len(data)),
                  "createdTime": stamp, "modifiedTime": stamp, "starred": False}
        with open(os.path.join(self.dir, file_id), "wb") as f:
            f.write(data)
        self.files[file_id] = record
        self.save()
        return record

    def save(self):
        write_json(self.index, self.files)

    def get(self, file_id):
        if file_id not in self.files:
            raise Fail(404, json.dumps({"error": {"code": 404, "message": "File not found: " + file_id}}))
        return self.files[file_id]

    def content(self, file_id):
        self.get(file_id)
        with open(os.path.join(self.dir, file_id), "rb") as f:
            return f.read()

    def delete(self, file_id):
        self.get(file_id)
        del self.files[file_id]
        os.remove(os.path.join(self.dir, file_id))
        self.save()

    def find(self, q, spaces):
        """The files in `spaces` that match every `field = 'value'` term of the query q (name, mimeType)."""
        terms = {}
        for term in filter(None, re.split(r"\s+and\s+", q.strip())):
            m = re.fullmatch(r"(name|mimeType)\s*=\s*'((?:[^'\\]|\\.)*)'", term.strip())
            if m is None:
                raise Fail(400, "unsupported query term: " + term)
            terms[m.group(1)] = re.sub(r"\\(.)", r"\1", m.group(2))
        in_app_data = "appDataFolder" in spaces.split(",")
        return [f for f in self.files.values() if ("appDataFolder" in f["parents"]) == in_app_data
                and all(f[key] == value for key, value in terms.items())]


def drive_body(handler):
    """The request body, read by Content-Length or chunked, and un-gzipped when so encoded."""
    if handler.headers.get("Transfer-Encoding", "").lower() == "chunked":
        body = b""
        while True:
            size = int(handler.rfile.readline().split(b";")[0].strip() or b"0", 16)
            if size == 0:
                handler.rfile.readline()
                break
            body += handler.rfile.read(size)
            handler.rfile.readline()
    else:
        body = handler.rfile.read(int(handler.headers.get("Content-Length") or 0))
    if handler.headers.get("Content-Encoding", "").lower() == "gzip":
        body = gzip.decompress(body)
    return body


def drive_fields(record, fields):
    """The record with only the fields asked for (`files(id,name,...)` in a list's `fields`)."""
    return {key: record[key] for key in fields if key in record}


def drive_upload(drive, handler, query, body):
    """POST starts a resumable upload (or is a whole multipart one); PUT sends a resumable upload's bytes."""
    kind = query.get("uploadType", [""])[0]
    if handler.command == "POST" and kind == "multipart":
        message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + handler.headers.get("Content-Type", "").encode() + b"\r\n\r\n" + body)
        parts = list(message.iter_parts())
        if len(parts) != 2:
            raise Fail(400, "a multipart upload has the metadata and the media")
        return 200, drive.add(json.loads(parts[0].get_content()), parts[1].get_payload(decode=True)), {}
    if kind != "resumable":
        raise Fail(400, "uploadType must be resumable or multipart")
    if handler.command == "POST":
        upload_id = uuid.uuid4().hex
        length = handler.headers.get("X-Upload-Content-Length")
        drive.uploads[upload_id] = [json.loads(body or b"{}"), b"", int(length) if length else None]
        location = "http://%s%s?uploadType=resumable&upload_id=%s" % (handler.headers["Host"], DRIVE_UPLOAD, upload_id)
        return 200, {}, {"Location": location}
    upload = drive.uploads.get(query.get("upload_id", [""])[0])
    if upload is None:
        raise Fail(404, "no such upload")
    m = re.fullmatch(r"bytes (?:(\d+)-\d+|\*)/(\d+|\*)", handler.headers.get("Content-Range", "bytes */*"))
    if m is None:
        raise Fail(400, "bad Content-Range")
    if m.group(1) is not None:
        upload[1] = upload[1][:int(m.group(1))] + body
    if m.group(2) != "*":
        upload[2] = int(m.group(2))
    if upload[2] is not None and len(upload[1]) >= upload[2]:
        del drive.uploads[query["upload_id"][0]]
        return 200, drive.add(upload[0], upload[1][:upload[2]]), {}
    return 308, None, {"Range": "bytes=0-%d" % (len(upload[1]) - 1)} if upload[1] else {}


def drive_request(handler):
    """One Drive call: answers (status, JSON or bytes, content type, extra headers)."""
    drive, url = handler.drive, urlparse(handler.path)
    query, path = parse_qs(url.query), url.path.rstrip("/")
    body = drive_body(handler)
    with drive.lock:
        if path == DRIVE_UPLOAD:
            status, reply, headers = drive_upload(drive, handler, query, body)
            return status, reply, "application/json; charset=UTF-8", headers
        if path == DRIVE_FILES and handler.command == "GET":
            wanted = re.fullmatch(r"\s*files\((.*)\)\s*", query.get("fields", [""])[0])
            fields = [f.strip() for f in wanted.group(1).split(",")] if wanted else DRIVE_LIST_FIELDS
            found = drive.find(query.get("q", [""])[0], query.get("spaces", ["drive"])[0])
            return 200, {"files": [drive_fields(f, fields) for f in found]}, "application/json; charset=UTF-8", {}
        for base in (DRIVE_FILES, DRIVE_DOWNLOAD):
            if path.startswith(base + "/") and "/" not in path[len(base) + 1:]:
                file_id = path[len(base) + 1:]
                break
        else:
            raise Fail(404, "no such Drive call")
        if handler.command == "DELETE":
            drive.delete(file_id)
            return 204, None, None, {}
        if handler.command != "GET":
            raise Fail(405, "method not allowed")
        if query.get("alt", [""])[0] != "media" and base == DRIVE_FILES:
            return 200, drive.get(file_id), "application/json; charset=UTF-8", {}
        return drive_media(drive.content(file_id), handler.headers.get("Range"))


def drive_media(data, asked):
    """A file's content, or the part a `Range: bytes=a-b` header asks for (MediaHttpDownloader's chunks)."""
    m = re.fullmatch(r"bytes=(\d+)-(\d*)", asked or "")
    if m is None or not data:
        return 200, data, "application/octet-stream", {}
    first, last = int(m.group(1)), min(int(m.group(2) or len(data) - 1), len(data) - 1)
    if first >= len(data):
        return 416, b"", "application/octet-stream", {"Content-Range": "bytes */%d" % len(data)}
    return 206, data[first:last + 1], "application/octet-stream", {"Content-Range": "bytes %d-%d/%d" % (first, last, len(data))}


def drive_answer(handler):
    try:
        status, reply, content_type, headers = drive_request(handler)
    except Fail as e:
        return handler.answer(e.status, e.text, "application/json; charset=UTF-8")
    handler.send_response(status)
    for name, value in headers.items():
        handler.send_header(name, value)
    if reply is None:
        handler.send_header("Content-Length", "0")
        return handler.end_headers()
    data = reply if isinstance(reply, bytes) else json.dumps(reply).encode()
    handler.send_header("Content-Type", content_type)
    handler.send_header("Content-Length", str(len(data)))
    handler.end_headers()
    handler.wfile.write(data)


class Handler(BaseHTTPRequestHandler):
    store = None
    drive = None
    relay = Relay()

    def do_CHAT(self):
        """A chat connection (MessageReceive): `CHAT /chat?userid=ID`, then one JSON event a line each way."""
        userid = parse_qs(urlparse(self.path).query).get("userid", [""])[0]
        if not userid:
            return self.answer(400, "missing field: userid")
        self.send_response(200)
        self.end_headers()
        self.wfile.flush()
        self.relay.join(userid, self.wfile)
        try:
            for line in self.rfile:
                try:
                    event = json.loads(line)
                except ValueError:
                    continue
                if isinstance(event, dict):
                    chat_event(self.store, self.relay, userid, event)
        except OSError:
            pass
        finally:
            self.relay.leave(userid, self.wfile)
        self.close_connection = True

    def do_DELETE(self):
        drive_answer(self)

    def answer(self, status, data, content_type="text/plain; charset=utf-8"):
        if isinstance(data, str):
            data = data.encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        path = self.path.split("?")[0]
        if path.startswith(DRIVE):
            return drive_answer(self)
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if path not in FORMS and path != UPLOAD:
            return self.answer(404 if path not in PAGES else 405, "no such endpoint")
        try:
            with self.store.lock:
                if path == UPLOAD:
                    reply = upload_picture(self.store, self.headers.get("Content-Type", ""), body)
                else:
                    form = {k: v[0] for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items()}
                    reply = FORMS[path](self.store, form)
                self.store.save()
        except Fail as e:
            return self.answer(e.status, e.text)
        except UnicodeDecodeError:
            return self.answer(400, "form is not utf-8")
        self.answer(200, reply)

    def do_PUT(self):
        """The object store stand-in's PutObject: the body is stored as the object; the reply's ETag is its MD5."""
        path = self.path.split("?")[0]
        if path.startswith(DRIVE):
            return drive_answer(self)
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if not path.startswith(S3_PREFIX):
            return self.answer(404, "no such endpoint")
        try:
            file = s3_object_file(self.store, path)
        except Fail as e:
            return self.answer(e.status, e.text)
        os.makedirs(os.path.dirname(file), exist_ok=True)
        with open(file + ".tmp", "wb") as f:
            f.write(body)
        os.replace(file + ".tmp", file)
        self.send_response(200)
        self.send_header("ETag", s3_etag(body))
        self.send_header("Content-Length", "0")
        self.end_headers()

    def s3_get(self, path):
        """The object store stand-in's GetObject."""
        try:
            file = s3_object_file(self.store, path)
        except Fail as e:
            return self.answer(e.status, e.text)
        if not os.path.isfile(file):
            return self.answer(404, "<Error><Code>NoSuchKey</Code></Error>", "application/xml")
        with open(file, "rb") as f:
            data = f.read()
        self.send_response(200)
        self.send_header("Content-Type", "application/octet-stream")
        self.send_header("Content-Length", str(len(data)))
        self.send_header("ETag", s3_etag(data))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        path = self.path.split("?")[0]
        if path.startswith(S3_PREFIX):
            return self.s3_get(path)
        if path.startswith(DRIVE):
            return drive_answer(self)
        if path in PAGES:
            return self.answer(200, "<html><body><h1>%s</h1><p>A stand-in page.</p></body></html>" % PAGES[path],
                               "text/html; charset=utf-8")
        if path.startswith(PIC_FOLDER) and path.endswith(".jpg"):
            pic_id = path[len(PIC_FOLDER):-len(".jpg")]
            file = os.path.join(self.store.pics, pic_id + ".jpg")
            if re.fullmatch(r"[A-Za-z0-9_-]+", pic_id) and os.path.isfile(file):
                with open(file, "rb") as f:
                    data = f.read()
                return self.answer(200, data, image_type(data))
            return self.answer(404, "no such picture")
        self.answer(405 if path in FORMS or path == UPLOAD else 404, "no such page")


def main():
    parser = argparse.ArgumentParser(description="A small stand-in for the app's own server.")
    parser.add_argument("--port", type=int, default=8443)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data"))
    args = parser.parse_args()
    Handler.store = Store(args.data)
    Handler.drive = Drive(args.data)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("serving on http://127.0.0.1:%d, data in %s" % (args.port, args.data), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
