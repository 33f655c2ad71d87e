#!/usr/bin/env python3
# A small stand-in for the shop's server, for the tests and the demo start. It serves the app's
# requests from data.json beside this file: the catalogue (categories, products, attribute groups,
# home slides, testimonials) and the accounts with their orders and wish lists. It filters, pages,
# searches and keeps registrations, sessions, password changes and csrf tokens in memory, so a
# restart forgets them. Paths answer with or without a leading /store or /demoshop, on any host.
#
# Usage: python3 shop.py OUTDIR   (OUTDIR holds cert.pem and key.pem, made by certs.sh)
# It serves http on 127.0.0.1:80 and https on 127.0.0.1:443 until killed; SHOP_PORTS="8080,8443"
# picks other ports.
import json
import os
import re
import secrets
import ssl
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")) as f:
    DATA = json.load(f)
CATEGORIES = sorted(DATA["categories"], key=lambda c: c["id"])
PRODUCTS = sorted(DATA["products"], key=lambda p: p["id"])
ACCOUNTS = [dict(a) for a in DATA["accounts"]]
MEDIA = set(re.findall(r"/media/[\w.-]+", json.dumps(DATA)))
SESSIONS = {}  # sessionid -> account
CSRF_TOKENS = set()
LOCK = threading.Lock()


def truth(value):
    return str(value).lower() in ("1", "true", "yes")


def product_short(p, attrs):
    """A product in the short keys of the v2 api (Parser.add_category, add_product_search)."""
    d = DATA["product_defaults"]
    o = {"id": p["id"], "t": p["title"], "p": p["price"], "dp": p["discounted_price"],
         "s": p["stock"], "f": str(p["featured"]).lower(), "i": p["image"], "zi": p["image"],
         "sd": p["short_description"], "d": p["description"], "sku": "SKU%03d" % p["id"],
         "rs": d["rating_score"], "rv": d["rating_votes"], "b": d["bank"], "c": d["cod"],
         "md": d["modified"], "opt1": d["option1_name"], "opt2": d["option2_name"],
         "opt3": d["option3_name"], "cat": {"id": p["category"]}}
    if attrs:
        o["attrs"] = [{"key": {"id": int(k)}, "value": v} for k, v in p["attrs"].items()]
    return o


def product_full(p):
    """A product in the full keys of the data api (SearchResultActivity, wish list, detail)."""
    o = dict(DATA["product_defaults"])
    for kind in ("image", "zoom_image", "desc_image"):
        for n in ("", "2", "3", "4", "5"):
            o[kind + n] = None
    o.update(id=p["id"], title=p["title"], price=p["price"], discounted_price=p["discounted_price"],
             stock=p["stock"], initial_stock=p["stock"], is_active=True, is_featured=p["featured"],
             short_description=p["short_description"], description=p["description"],
             image=p["image"], zoom_image=p["image"], category={"id": p["category"]})
    return o


def select_products(q):
    """The products matching the query keys f, cat (ids, comma separated) and title__icontains."""
    found = PRODUCTS
    if "f" in q:
        found = [p for p in found if p["featured"] == truth(q["f"])]
    if q.get("cat"):
        ids = q["cat"].split(",")
        found = [p for p in found if str(p["category"]) in ids]
    if "title__icontains" in q:
        words = q["title__icontains"].lower()
        found = [p for p in found if words in p["title"].lower()]
    return found


def category_obj(c, q, with_sub):
    o = {"id": c["id"], "n": c["n"], "i": c["i"], "f": str(c["f"]).lower(), "o": c["o"],
         "pc": {"id": c["pc"]} if c["pc"] else None}
    prods = [p for p in PRODUCTS if p["category"] == c["id"]]
    if q.get("prod_limit", "") != "":
        prods = prods[:int(q["prod_limit"])]
    o["prs"] = [product_short(p, truth(q.get("attrs"))) for p in prods]
    if with_sub:
        o["sc"] = [category_obj(s, q, False) for s in CATEGORIES if s["pc"] == c["id"]]
    return o


def order_obj(o):
    """An order as Parser.reset_order_db and extractOrder read it; the charges go in order_json."""
    out = {k: v for k, v in o.items() if k not in ("user", "items", "shipping_charge", "cod_charge")}
    subtotal = sum(float(i["price"]) * i["quantity"] for i in o["items"])
    charges = {"items": o["items"], "subtotal": "%.2f" % subtotal,
               "shipping_charge": o["shipping_charge"], "cod_charge": o["cod_charge"]}
    out["order_json"] = json.dumps(charges)
    out["total_order"] = "%.2f" % (subtotal + float(o["shipping_charge"]) + float(o["cod_charge"]))
    return out


def user_obj(a):
    return {k: a[k] for k in ("id", "first_name", "last_name", "email", "contact")}


def template():
    slides = DATA["slides"]
    t = {"id": 1}
    for n in range(1, 11):
        s = slides[n - 1] if n <= len(slides) else {}
        t["slider_image%d" % n] = s.get("image", "null")
        t["slider_heading%d" % n] = s.get("heading", "null")
        t["slider_subheading%d" % n] = s.get("subheading", "null")
    return t


def png():
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 1, 1, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(b"\x00\xcc\xcc\xcc")) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    server_version = "StubShop/1.0"

    def do_GET(self):
        self.route("GET")

    def do_HEAD(self):
        self.route("HEAD")

    def do_POST(self):
        self.route("POST")

    def route(self, method):
        url = urlsplit(self.path)
        path = re.sub(r"^/(store|demoshop)(?=/)", "", url.path)
        if not path.endswith("/") and not path.startswith("/media/"):
            path += "/"
        self.query = url.query
        self.q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        self.cookies = dict(part.strip().split("=", 1) for part in self.headers.get("Cookie", "").split(";")
                            if "=" in part)
        self.set_cookies = []
        for pattern, verb, action in ROUTES:
            m = re.fullmatch(pattern, path)
            if m and (verb == method or (verb, method) == ("GET", "HEAD")):
                status, body = action(self, *m.groups())
                break
        else:
            known = any(re.fullmatch(r[0], path) for r in ROUTES)
            status, body = (405, {"message": "Method not allowed"}) if known else (404, {"message": "Not found"})
        self.reply(status, body, method)

    def reply(self, status, body, method):
        data, kind = (body, "image/png") if isinstance(body, bytes) else (json.dumps(body).encode(), "application/json")
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        for cookie in self.set_cookies:
            self.send_header("Set-Cookie", cookie)
        self.end_headers()
        if method != "HEAD":
            self.wfile.write(data)

    def form(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        return {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}

    def user(self):
        return SESSIONS.get(self.cookies.get("sessionid"))

    def csrf_ok(self):
        return self.cookies.get("csrftoken") in CSRF_TOKENS

    def paged(self, items, convert):
        """Tastypie-style page: limit/offset, meta.next is this query with the offset advanced."""
        limit = int(self.q.get("limit") or 20) or len(items)  # limit=0: all, as tastypie does
        offset = int(self.q.get("offset") or 0)
        following = None
        if offset + limit < len(items):
            parts = self.query.split("&") if self.query else []
            advanced = "offset=%d" % (offset + limit)
            if any(p.startswith("offset=") for p in parts):
                parts = [advanced if p.startswith("offset=") else p for p in parts]
            else:
                parts.append(advanced)
            following = "?" + "&".join(parts)
        meta = {"limit": limit, "offset": offset, "total_count": len(items), "next": following}
        return 200, {"meta": meta, "objects": [convert(x) for x in items[offset:offset + limit]]}

    # ---- catalogue ----

    def categories(self):
        q = self.q
        found = [c for c in CATEGORIES if ("f" not in q or c["f"] == truth(q["f"]))
                 and (not q.get("id") or str(c["id"]) in q["id"].split(","))]
        return self.paged(found, lambda c: category_obj(c, q, truth(q.get("subcategories"))))

    def products_v2(self):
        return self.paged(select_products(self.q), lambda p: product_short(p, truth(self.q.get("attrs"))))

    def products_data(self):
        return self.paged(select_products(self.q), product_full)

    def product_detail(self, pid):
        found = [p for p in PRODUCTS if p["id"] == int(pid)]
        return (200, product_full(found[0])) if found else (404, {"message": "Product not found"})

    def attribute_groups(self):
        def group(g):
            return dict(g, categories=[{"id": c} for c in g["categories"]])
        return self.paged(DATA["attribute_groups"], group)

    def custom_template(self):
        return self.paged([template()], lambda t: t)

    def testimonials(self):
        return self.paged(DATA["testimonials"], lambda t: t)

    def media(self, name):
        return (200, png()) if "/media/" + name in MEDIA else (404, {"message": "Not found"})

    # ---- accounts ----

    def csrf(self):
        token = self.cookies.get("csrftoken")
        if token not in CSRF_TOKENS:
            token = secrets.token_hex(16)
            with LOCK:
                CSRF_TOKENS.add(token)
        self.set_cookies.append("csrftoken=%s; Path=/" % token)
        return 200, {"status": "success"}

    def login(self):
        if not self.csrf_ok():
            return 403, {"message": "CSRF cookie not set"}
        f = self.form()
        name, password = f.get("username", "").strip().lower(), f.get("password", "")
        found = [a for a in ACCOUNTS if a["email"].lower() == name and a["password"] == password]
        if not found:
            return 400, {"status": "error", "message": "Invalid email or password"}
        session = secrets.token_hex(16)
        with LOCK:
            SESSIONS[session] = found[0]
        self.set_cookies.append("sessionid=%s; Path=/" % session)
        return 200, {"status": "success", "user": user_obj(found[0])}

    def register(self):
        if not self.csrf_ok():
            return 403, {"message": "CSRF cookie not set"}
        sent = self.form()
        f = {k: sent.get(k, "").strip() for k in
             ("firstname", "lastname", "email", "password", "confirm_password", "contact")}
        with LOCK:
            errors = {}
            for k in ("firstname", "lastname", "password"):
                if not f[k]:
                    errors[k] = "This field is required"
            if f["password"] != f["confirm_password"]:
                errors["confirm_password"] = "Passwords do not match"
            if not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", f["email"]):
                errors["email"] = "Enter a valid email address"
            elif any(a["email"].lower() == f["email"].lower() for a in ACCOUNTS):
                errors["email"] = "An account with this email already exists"
            if not re.fullmatch(r"\d{10}", f["contact"]):
                errors["contact"] = "Enter a valid 10 digit contact number"
            if errors:
                return 400, dict(errors, status="error")
            account = {"id": max(a["id"] for a in ACCOUNTS) + 1, "first_name": f["firstname"],
                       "last_name": f["lastname"], "email": f["email"], "password": f["password"],
                       "contact": f["contact"], "wishlist": []}
            ACCOUNTS.append(account)
        return 200, {"status": "success", "user": user_obj(account)}

    def change_password(self):
        account = self.user()
        if not account:
            return 403, {"message": "Please log in"}
        f = self.form()
        new = f.get("new_password", "")
        errors = {}
        if f.get("current_password", "") != account["password"]:
            errors["current_password"] = ["Current password is incorrect"]
        if not new:
            errors["new_password"] = ["This field is required"]
        elif new != f.get("confirm_password", ""):
            errors["confirm_password"] = ["Passwords do not match"]
        if errors:
            return 400, dict(errors, status="error")
        account["password"] = new
        return 200, {"status": "success", "message": "Password updated"}

    def logout(self):
        with LOCK:
            SESSIONS.pop(self.cookies.get("sessionid"), None)
        return 200, {"status": "success"}

    def orders(self):
        account = self.user()
        if not account:
            return 403, {"message": "Please log in"}
        return 200, [order_obj(o) for o in DATA["orders"] if o["user"] == account["id"]]

    def wishlist(self):
        account = self.user()
        if not account:
            return 403, {"message": "Please log in"}
        items = [p for pid in account["wishlist"] for p in PRODUCTS if p["id"] == pid]
        return 200, {"items": {"available": [product_full(p) for p in items if p["stock"] > 0],
                               "unavailable": [product_full(p) for p in items if p["stock"] <= 0]}}

    def track_order(self):
        oid, email = self.q.get("trackid", ""), self.q.get("trackemail", "").lower()
        found = [o for o in DATA["orders"] if o["orderid"] == oid and o["email"].lower() == email]
        return (200, {"order": order_obj(found[0])}) if found else (404, {"message": "Order not found"})


ROUTES = [
    (r"/api/v2/category/", "GET", Handler.categories),
    (r"/api/v2/product/", "GET", Handler.products_v2),
    (r"/api/v2/attribute-group/", "GET", Handler.attribute_groups),
    (r"/api/data/customtemplate/", "GET", Handler.custom_template),
    (r"/api/data/product/", "GET", Handler.products_data),
    (r"/api/data/product/(\d+)/", "GET", Handler.product_detail),
    (r"/api/data/testimonial/", "GET", Handler.testimonials),
    (r"/media/([\w.-]+)", "GET", Handler.media),
    (r"/user/login/", "GET", Handler.csrf),
    (r"/user/login/", "POST", Handler.login),
    (r"/user/register/", "POST", Handler.register),
    (r"/user/change-password/", "POST", Handler.change_password),
    (r"/user/logout/", "GET", Handler.logout),
    (r"/user/orders/", "GET", Handler.orders),
    (r"/user/wishlist/", "GET", Handler.wishlist),
    (r"/track-order/", "GET", Handler.track_order),
]


class TLSServer(ThreadingHTTPServer):
    """Wraps each connection in TLS and shakes hands in that connection's own thread."""

    def __init__(self, address, context):
        self.context = context
        super().__init__(address, Handler)

    def get_request(self):
        sock, address = self.socket.accept()
        return self.context.wrap_socket(sock, server_side=True, do_handshake_on_connect=False), address

    def finish_request(self, request, client_address):
        request.do_handshake()
        super().finish_request(request, client_address)


def main():
    outdir = sys.argv[1]
    http_port, https_port = (int(p) for p in os.environ.get("SHOP_PORTS", "80,443").split(","))
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(outdir, "cert.pem"), os.path.join(outdir, "key.pem"))
    servers = [ThreadingHTTPServer(("127.0.0.1", http_port), Handler),
               TLSServer(("127.0.0.1", https_port), context)]
    threads = [threading.Thread(target=s.serve_forever, daemon=True) for s in servers]
    for t in threads:
        t.start()
    print("stub shop: http on 127.0.0.1:%d, https on 127.0.0.1:%d" % (http_port, https_port), flush=True)
    for t in threads:
        t.join()


if __name__ == "__main__":
    main()
