#!/usr/bin/env python3
"""Stand-in for the online books search API that GetRequestBooksBookSearch calls.

A small HTTP server on 127.0.0.1 that answers GET /services/api/BooksBook/Search/20130522 with
title/author/sort query parameters from the invented books in books.json beside this file, and serves
a plain placeholder cover (cover.png) under /images/. Usage: books_api.py PORT
"""
import json
import math
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
SEARCH_PATH = "/services/api/BooksBook/Search/20130522"
PER_PAGE = 30

with open(os.path.join(HERE, "books.json"), encoding="utf-8") as f:
    BOOKS = json.load(f)
with open(os.path.join(HERE, "cover.png"), "rb") as f:
    COVER = f.read()


def sales_key(book):
    """'2012年05月10日', '2012年05月' and '2012年' as (year, month, day), missing parts 0."""
    parts = [int(p) for p in re.findall(r"\d+", book["salesDate"])]
    return tuple(parts + [0] * (3 - len(parts)))


def search(query, host):
    title = query.get("title", [""])[0]
    author = query.get("author", [""])[0]
    hits = [b for b in BOOKS if title in b["title"] and author in b["author"]]
    if not hits:
        return {"error": "not_found", "error_description": "該当する書籍が見つかりませんでした"}
    if query.get("sort", [""])[0] == "-releaseDate":
        hits.sort(key=sales_key, reverse=True)
    page = hits[:PER_PAGE]
    items = []
    for book in page:
        item = dict(book)
        image = "http://%s/images/%s.png" % (host, book["isbn"])
        item["smallImageUrl"] = item["mediumImageUrl"] = item["largeImageUrl"] = image
        item["itemUrl"] = item["affiliateUrl"] = "http://%s/books/%s" % (host, book["isbn"])
        items.append({"Item": item})
    return {"count": len(hits), "page": 1, "first": 1, "last": len(page), "hits": len(page),
            "carrier": 0, "pageCount": math.ceil(len(hits) / PER_PAGE), "Items": items}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == SEARCH_PATH:
            body = json.dumps(search(parse_qs(url.query), self.headers["Host"]), ensure_ascii=False)
            self.reply("application/json; charset=UTF-8", body.encode("utf-8"))
        elif url.path.startswith("/images/"):
            # Sent as octet-stream: the JVM's URL.getContent() then hands back the InputStream.
            self.reply("application/octet-stream", COVER)
        else:
            self.send_error(404)

    def reply(self, content_type, body):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
