#!/usr/bin/env python3
"""Stand-in for the app's PHP back end, which can't be had here: a small working server that keeps
each company's lists, employees and assets in memory for its life, starting empty.

Run: python3 stubs/server.py [PORT]   (default 8000, the app's Common.url; 127.0.0.1 only)

The app posts form fields to NAME.php and reads JSON back; StatusCode "100" is success, any other
code comes with a Message. Asset photos arrive as Base64 JPEG and are served back by GET at the
IMAGE_PATH given in the asset objects."""
import base64
import binascii
import itertools
import json
import os
import sys
import tempfile
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

# AddCategory's "type" -> the GetAllList key the entry is listed under.
LISTS = {"Category": "categories", "Sub-Category": "subcategories", "Location": "locations",
         "Supplier": "suppliers", "Department": "departments", "Status": "statuses"}

companies = {}
ids = itertools.count(1)
lock = threading.Lock()
image_dir = tempfile.mkdtemp(prefix="asset-images-")


class Refused(Exception):
    """A request the server can't serve; its text becomes the Message."""


def company(companyid):
    if companyid not in companies:
        companies[companyid] = {key: [] for key in [*LISTS.values(), "employees", "assets"]}
    return companies[companyid]


def name_of(entries, entry_id):
    return next((e["NAME"] for e in entries if e["ID"] == entry_id), "")


def json_field(form):
    try:
        data = json.loads(form.get("json", ""))
    except ValueError:
        raise Refused("json is not JSON")
    if not isinstance(data, dict) or not str(data.get("name", data.get("aname", ""))).strip():
        raise Refused("name is required")
    return data


def add_category(form):
    data = json_field(form)
    key = LISTS.get(data.get("type"))
    if key is None:
        raise Refused("unknown type")
    lists = company(str(data.get("companyid", "")))
    entry = {"ID": str(next(ids)), "NAME": data["name"]}
    if key == "subcategories":
        if not any(c["ID"] == str(data.get("cateid")) for c in lists["categories"]):
            raise Refused("category not found")
        entry["CATEGORY_ID"] = str(data["cateid"])
    if key == "suppliers":
        entry.update(ADDRESS=data.get("address", ""), CONTACT=data.get("contact", ""))
    lists[key].append(entry)
    return {"Status": data["type"] + " added."}


def add_employee(form):
    data = json_field(form)
    company(str(data.get("companyid", "")))["employees"].append(
        {"ID": str(next(ids)), "NAME": data["name"], "CONTACT": data.get("contact", ""),
         "EMAILID": data.get("email", ""), "JOINDATE": data.get("joindate", ""), "IMAGEPATH": ""})
    return {"Status": "Employee added."}


def add_asset(form):
    data = json_field(form)
    asset = {key: str(data.get(key, "")) for key in
             ["aname", "company", "cost", "location", "category", "subcategory", "description",
              "arrivaldate", "department", "status", "supplier", "barcode", "empid"]}
    asset["ID"] = str(next(ids))
    asset["IMAGE_PATH"] = ""
    if data.get("imagepath"):
        try:
            photo = base64.b64decode(data["imagepath"])
        except (binascii.Error, ValueError):
            raise Refused("imagepath is not Base64")
        name = "asset_%s.jpg" % asset["ID"]
        with open(os.path.join(image_dir, name), "wb") as f:
            f.write(photo)
        asset["IMAGE_PATH"] = "images/" + name
    company(str(data.get("companyid", "")))["assets"].append(asset)
    return {"Status": "Asset added."}


def asset_object(lists, a):
    return {"ID": a["ID"], "NAME": a["aname"], "MANUFACTURER": a["company"], "COST": a["cost"],
            "LOCATION": name_of(lists["locations"], a["location"]),
            "CATEGORY": name_of(lists["categories"], a["category"]),
            "SUBCATEGORY": name_of(lists["subcategories"], a["subcategory"]),
            "DESCRIPTION": a["description"], "ARRIVAL_DATE": a["arrivaldate"],
            "DEPARTMENT": name_of(lists["departments"], a["department"]),
            "STATUS": name_of(lists["statuses"], a["status"]),
            "SUPPLIER": name_of(lists["suppliers"], a["supplier"]), "BARCODE": a["barcode"],
            "EMPLOYEE": name_of(lists["employees"], a["empid"]), "IMAGE_PATH": a["IMAGE_PATH"]}


def assets(field=None):
    def answer(form):
        lists = company(form.get("companyid", ""))
        if field and not form.get("ID"):
            raise Refused("ID is required")
        return {"assets": [asset_object(lists, a) for a in lists["assets"]
                           if field is None or a[field] == form["ID"]]}
    return answer


def get_all_list(form):
    lists = company(form.get("companyid", ""))
    return {key: lists[key] for key in [*LISTS.values(), "employees"]}


ENDPOINTS = {
    "/GetAllList.php": get_all_list,
    "/AddCategory.php": add_category,
    "/AddAsset.php": add_asset,
    "/AddEmployee.php": add_employee,
    "/GetAllEmployees.php": lambda form: {"employees": company(form.get("companyid", ""))["employees"]},
    "/GetAllAssets.php": assets(),
    "/AssetsByCategory.php": assets("category"),
    "/AssetsByDepartment.php": assets("department"),
}


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, kind="application/json"):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        form = {k: v[0] for k, v in
                parse_qs(self.rfile.read(length).decode("utf-8"), keep_blank_values=True).items()}
        endpoint = ENDPOINTS.get(self.path)
        if endpoint is None:
            return self.send(404, json.dumps({"StatusCode": "404", "Message": "no such endpoint"}).encode())
        try:
            with lock:
                answer = {"StatusCode": "100", **endpoint(form)}
        except Refused as e:
            answer = {"StatusCode": "101", "Message": str(e)}
        self.send(200, json.dumps(answer).encode())

    def do_GET(self):
        name = os.path.basename(self.path)
        path = os.path.join(image_dir, name)
        if self.path != "/images/" + name or not os.path.isfile(path):
            return self.send(404, b"not found", "text/plain")
        with open(path, "rb") as f:
            self.send(200, f.read(), "image/jpeg")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8000
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("asset back end stand-in on http://127.0.0.1:%d/" % port, flush=True)
    server.serve_forever()
