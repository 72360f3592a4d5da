#!/usr/bin/env python3
"""Stand-in for the app's server: the inspection service (check items, inspections, areas, reviews,
camera control), its file store (uploads, images and videos by id) on HTTPS port 99 under /carp,
and the app update service (latest version and its APK) on HTTPS port 91 under /real-name. One
program on the host names of the app's URLs (a hosts file maps them to the address it listens on),
keeping its data in memory, seeded from data.json beside it. Standard library only.

Usage: server.py --host ADDRESS --cert CERT.pem --key KEY.pem [--watch PID]
(with --watch it ends when the process PID ends)."""
import argparse
import base64
import hashlib
import io
import itertools
import json
import mimetypes
import os
import re
import ssl
import threading
import time
import uuid
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

LOCK = threading.Lock()
DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8"))
ITEMS = {item["id"]: item for item in DATA["checkItems"]}
PROJECTS = {project["id"]: project for project in DATA["projects"]}
CHANNELS = {channel["id"]: dict(channel) for channel in DATA["channels"]}
INSPECTIONS = {}
FILES = {}  # id -> (content type, bytes)
NEXT_ID = itertools.count(5001)
OK = 200  # the business service's success code (AppData and HttpApiData)


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def make_record(fields, contents):
    """An inspection as the service answers it, from its fields and one entry per check item."""
    rid = fields["id"]
    project = PROJECTS.get(fields.get("projectId"), {})
    record = dict.fromkeys(["id", "type", "state", "departmentState", "projectId", "areaCode", "checkPeopleId",
                            "checkPeopleName", "initiatorPeopleId", "examinePeopleId", "examinePeopleName",
                            "createDate", "latitude", "longitude"])
    record.update(fields)
    record["name"] = project.get("name")
    record["areaCode"] = record["areaCode"] or project.get("areaCode")
    record["contentList"], record["imgList"] = [], []
    for n, c in enumerate(contents, 1):
        record["contentList"].append({"id": "%s-c%d" % (rid, n), "dictId": c["dictId"], "checkState": c["checkState"],
                                      "checkRemark": c.get("checkRemark"), "videoImage": c["videoImage"]})
        record["imgList"].append({"id": "%s-e%d" % (rid, n), "typeCode": c["dictId"],
                                  "name": ITEMS.get(c["dictId"], {}).get("name"), "videoUrl": c["videoUrl"],
                                  "remark": c.get("remark"), "time": c.get("time")})
    record["videoImage"] = contents[0]["videoImage"] if contents else None
    return record


def seed():
    image = base64.b64decode(DATA["seedImage"])
    people = DATA["inspector"]
    for s in DATA["inspections"]:
        fields = {k: v for k, v in s.items() if k != "items"}
        fields.update(checkPeopleId=people["checkPeopleId"], checkPeopleName=people["checkPeopleName"],
                      initiatorPeopleId=people["checkPeopleId"])
        reviewed = s["state"] != "5130"
        if reviewed:
            fields["examinePeopleName"] = people["examinePeopleName"]
        contents = []
        for dict_id, passed in s["items"].items():
            image_id = "%s-%s-i" % (s["id"], dict_id)
            FILES[image_id] = ("image/png", image)
            contents.append({"dictId": dict_id, "checkState": passed, "videoImage": image_id,
                             "videoUrl": "%s-%s-v" % (s["id"], dict_id), "remark": ITEMS[dict_id]["remark"],
                             "checkRemark": None if passed or not reviewed else "不合格，请整改",
                             "time": s["createDate"] if reviewed else None})
        INSPECTIONS[s["id"]] = make_record(fields, contents)


def make_apk(app):
    """The APK of an app version: a zip that names its version."""
    out = io.BytesIO()
    with zipfile.ZipFile(out, "w") as apk:
        apk.writestr(zipfile.ZipInfo("assets/version.txt", (2024, 1, 1, 0, 0, 0)),
                     "%s %d\n" % (app["version"], app["versionCode"]))
    return out.getvalue()


APKS = {"name-%s.apk" % app["version"]: make_apk(app) for app in DATA["apps"]}


def answer(data=None, code=OK, message="success"):
    return 200, {"code": code, "message": message, "data": data}


def not_found(what):
    return 404, {"code": 404, "message": what + " not found", "data": None}


def bad_request(message):
    return 400, {"code": 400, "message": message, "data": None}


def page_of(rows, query):
    limit, page = int(query.get("limit", 10)), int(query.get("page", 1))
    return {"records": rows[(page - 1) * limit:page * limit], "total": len(rows), "size": limit, "current": page,
            "pages": (len(rows) + limit - 1) // limit}


def area_prefix(code):
    """An area code stands for itself and the areas under it: 511500 covers 5115xx."""
    while code.endswith("00"):
        code = code[:-2]
    return code


# ---- the inspection service (HTTPS, /carp) ----

def check_items(req, query):
    return answer(sorted(DATA["checkItems"], key=lambda item: item["sort"]))


def inspection_page(req, query):
    rows = list(INSPECTIONS.values())
    if "areaCode" in query:
        rows = [r for r in rows if (r["areaCode"] or "").startswith(area_prefix(query["areaCode"]))]
    if "projectId" in query:
        rows = [r for r in rows if r["projectId"] == query["projectId"]]
    if "type" in query:
        rows = [r for r in rows if str(r["type"]) == query["type"]]
    if "departmentState" in query:
        rows = [r for r in rows if r["departmentState"] == query["departmentState"]]
    rows.sort(key=lambda r: (r["createDate"], r["id"]), reverse=True)
    return answer(page_of(rows, query))


def inspection(req, query, rid):
    record = INSPECTIONS.get(rid)
    return answer(record) if record else not_found("inspection " + rid)


def new_inspection(req, query):
    dto = req.json()
    if not dto.get("projectId") or not dto.get("videoCheckContentDtoList"):
        return bad_request("projectId and videoCheckContentDtoList are required")
    rid = dto.get("id") if dto.get("id") and dto["id"] not in INSPECTIONS else "vc-%d" % next(NEXT_ID)
    contents = []
    for c in dto["videoCheckContentDtoList"]:
        video = (c.get("videoImageEntityList") or [{}])[0]
        contents.append({"dictId": c.get("dictId"), "checkState": bool(c.get("checkState")),
                         "videoImage": c.get("videoImage"), "videoUrl": video.get("videoUrl"),
                         "remark": video.get("remark")})
    fields = {k: dto.get(k) for k in ("departmentState", "projectId", "areaCode", "checkPeopleId", "checkPeopleName",
                                      "initiatorPeopleId", "latitude", "longitude")}
    fields.update(id=rid, type=dto.get("type") or 1, state=str(dto.get("state") or 5130), createDate=now())
    INSPECTIONS[rid] = make_record(fields, contents)
    return answer()


def review(req, query):
    dto = req.json()
    record = INSPECTIONS.get(dto.get("id") or "")
    if not record:
        # as the file store's uploads do, the review answers its refusal in the body
        return 200, not_found("inspection %s" % dto.get("id"))[1]
    if dto.get("state") is not None:
        record["state"] = str(dto["state"])
    for key in ("departmentState", "examinePeopleId", "examinePeopleName", "initiatorPeopleId"):
        if dto.get(key) is not None:
            record[key] = dto[key]
    for c in dto.get("videoCheckContentDtoList") or []:
        content = next((x for x in record["contentList"] if x["id"] == c.get("id")), None)
        if content is None:
            continue
        if c.get("checkState") is not None:
            content["checkState"] = c["checkState"]
        for key in ("checkRemark", "videoImage"):
            if c.get(key) is not None:
                content[key] = c[key]
        for video in c.get("videoImageEntityList") or []:
            image = next((x for x in record["imgList"] if x["id"] == video.get("id")), None)
            if image is not None:
                for key in ("videoUrl", "remark"):
                    if video.get(key) is not None:
                        image[key] = video[key]
                image["time"] = now()
    record["videoImage"] = record["contentList"][0]["videoImage"] if record["contentList"] else None
    return answer()


def areas(req, query):
    rows = DATA["areas"]
    if "level" in query:
        rows = [a for a in rows if str(a["level"]) == query["level"]]
    if "fullName" in query:
        rows = [a for a in rows if query["fullName"] in a["fullName"]]
    return answer(page_of(rows, query))


def control(req, query):
    body = req.json()
    channel = CHANNELS.get(body.get("id") or "")
    if not channel:
        return not_found("channel %s" % body.get("id"))
    channel.update(action=body.get("action"), direction=body.get("direction"), time=now())
    return answer(channel)


def upload(req, query, module):
    ids = []
    for headers, content in req.multipart():
        filename = re.search(r'filename="([^"]*)"', headers.get("content-disposition", ""))
        if filename is None:
            continue  # a plain form field
        file_id = uuid.uuid4().hex
        kind = headers.get("content-type") or mimetypes.guess_type(filename.group(1))[0]
        FILES[file_id] = (kind or "application/octet-stream", content)
        ids.append(file_id)
    if not ids:
        return 200, {"code": "4001", "message": "no file", "data": []}
    return 200, {"code": "4002", "message": "success", "data": ids}


def file_by_id(req, query, file_id):
    stored = FILES.get(file_id)
    return stored if stored else not_found("file " + file_id)


# ---- the app update service (HTTPS, /real-name) ----

def latest_app(req, query, app_type):
    apps = [a for a in DATA["apps"] if str(a["type"]) == app_type]
    if not apps:
        return not_found("app of type " + app_type)
    app = dict(max(apps, key=lambda a: a["versionCode"]))
    name = "name-%s.apk" % app["version"]
    app.update(url="https://%s/real-name/k/q/app/apk/%s" % (req.headers.get("Host"), name),
               md5=hashlib.md5(APKS[name]).hexdigest(), size=len(APKS[name]))
    return answer(app)


def apk(req, query, name):
    return ("application/vnd.android.package-archive", APKS[name]) if name in APKS else not_found("apk " + name)


CARP = [
    ("GET", r"/carp/business/a/q/dict/category/check_style", check_items),
    ("GET", r"/carp/business/a/q/video/check/page", inspection_page),
    ("GET", r"/carp/business/a/q/video/check/([^/]+)", inspection),
    ("POST", r"/carp/business/a/q/video/check/increase", new_inspection),
    ("PUT", r"/carp/business/a/q/video/check", review),
    ("GET", r"/carp/business/a/q/area/leading", areas),
    ("PUT", r"/carp/carp/business/a/q/business/mserverchannel/control/status", control),
    ("POST", r"/carp/file/a/q/hbase/file/upload/files/([^/]+)", upload),
    ("GET", r"/carp/file/k/q/hbase/open/image/([^/]+)", file_by_id),
    ("GET", r"/carp/file/k/q/hbase/open/video/play/([^/]+)", file_by_id),
]
REAL_NAME = [
    ("GET", r"/real-name/k/q/app/latest/([^/]+)", latest_app),
    ("GET", r"/real-name/k/q/app/apk/([^/]+)", apk),
]


class Handler(BaseHTTPRequestHandler):
    routes = []
    _body = None

    def body(self):
        if self._body is None:
            if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
                chunks = []
                while True:
                    size = int(self.rfile.readline().split(b";")[0], 16)
                    chunks.append(self.rfile.read(size))
                    self.rfile.readline()
                    if size == 0:
                        break
                self._body = b"".join(chunks)
            else:
                self._body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        return self._body

    def json(self):
        return json.loads(self.body() or b"{}")

    def multipart(self):
        """The parts of a multipart/form-data body, each as (headers with lower-case names, content)."""
        boundary = re.search(r'boundary="?([^";]+)"?', self.headers.get("Content-Type", ""))
        if boundary is None:
            return []
        parts = []
        for part in self.body().split(b"--" + boundary.group(1).encode())[1:]:
            if part.startswith(b"--"):
                break
            head, _, content = part[2:].partition(b"\r\n\r\n")
            headers = dict(line.split(":", 1) for line in head.decode("utf-8").split("\r\n") if ":" in line)
            parts.append(({k.strip().lower(): v.strip() for k, v in headers.items()}, content[:-2]))
        return parts

    def handle_one(self):
        url = urlsplit(self.path)
        path = unquote(url.path).rstrip("/")
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        for method, pattern, action in self.routes:
            match = re.fullmatch(pattern, path)
            if match and method == self.command:
                try:
                    with LOCK:
                        result = action(self, query, *match.groups())
                except (ValueError, KeyError, TypeError, AttributeError) as e:
                    result = bad_request("bad request: %r" % e)
                break
        else:
            result = not_found(self.command + " " + path)
        self.body()  # read whatever the client sent before answering
        status, payload = result if isinstance(result[0], int) else (200, result)
        if isinstance(payload, tuple):
            kind, content = payload
        else:
            kind, content = "application/json;charset=UTF-8", json.dumps(payload, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(content)))
        self.send_header("Connection", "close")  # no connection is kept: each request finds its route anew
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(content)

    do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = handle_one


def serve(host, port, routes, context=None):
    handler = type("Handler%d" % port, (Handler,), {"routes": routes})
    server = ThreadingHTTPServer((host, port), handler)
    server.daemon_threads = True
    if context:
        # the handshake happens in the connection's own thread, on its first read
        server.socket = context.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    threading.Thread(target=server.serve_forever, daemon=True).start()


def main():
    parser = argparse.ArgumentParser(description=__doc__.split("\n\n")[0])
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--cert", required=True)
    parser.add_argument("--key", required=True)
    parser.add_argument("--watch", type=int, help="end when the process with this id ends")
    args = parser.parse_args()
    seed()
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(args.cert, args.key)
    serve(args.host, 99, CARP, context)
    serve(args.host, 91, REAL_NAME, context)
    print("server stand-in on %s: https ports 99 and 91" % args.host, flush=True)
    while args.watch is None or os.path.exists("/proc/%d" % args.watch):
        time.sleep(1)


if __name__ == "__main__":
    main()
