# -*- coding: utf-8 -*-
"""
替身服务器（stand-in shop server）：这不是真正的商城服务器，只是在这里代替它，让应用能运行。
状态只在内存里。用法：python3 server.py [端口]，端口默认取 STAMPSTORE_PORT 或 8700，只听 127.0.0.1。

HTTP 接口（由 stubs/com/chinapost/publiclibrary/ServiceInvoker 调用）：
  GET  /checkUpdates?appName=&appVersion=&configVersion=   -> {"action":"loginPage"[,"config":"/config.zip"]}
  GET  /config.zip                                         -> 含 POST_JY.db 的配置包（由 config.sql 生成）
  GET  /appSignIn?appName=&appVersion=                     -> {"respCode":"0000","APPID":..,"CONFIGVERSION":..,"CHANNELNO":..}
  GET  /versionUpdates?appName=&appVersion=                -> 服务器上的应用版本号（文本）
  POST /call                                               -> 交易报文，应答为 recvMsgAnalyse 读的格式
  POST /fileUp                                             -> 上传一张图片，{"respCode":"0000","imageId":..}
  GET  /pic/<id>                                           -> 上传的图片或商品占位图（PNG）
  GET  /sms?mobile=                                        -> 最近发给该手机号的短信验证码（手机的替身）
  GET  /paid?paySeq=                                       -> 支付网关的到账通知：这笔支付流水已付款（支付宝的替身
                                                              答复支付成功时发；测试也可用它让订单进入已付款）
"""
import base64
import io
import json
import os
import sqlite3
import struct
import sys
import tempfile
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

import core
import user  # noqa: F401  会员、地址、消息、换货、投诉等交易
import shop  # noqa: F401  商品、购物车、订单等交易
import gxh  # noqa: F401  个性化定制交易

CONFIG_ZIP = None


def config_zip():
    """由 config.sql 建 POST_JY.db，再打成 zip。"""
    global CONFIG_ZIP
    if CONFIG_ZIP is None:
        with open(os.path.join(core.HERE, "config.sql"), encoding="utf-8") as f:
            sql = f.read()
        fd, path = tempfile.mkstemp(suffix=".db")
        os.close(fd)
        os.remove(path)
        db = sqlite3.connect(path)
        db.executescript(sql)
        db.execute("INSERT OR REPLACE INTO PM_SIGNSERVICE VALUES ('CONFIGVERSION', ?)",
                   (core.SETTINGS["configVersion"],))
        db.commit()
        db.close()
        buf = io.BytesIO()
        with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
            z.write(path, "POST_JY.db")
        os.remove(path)
        CONFIG_ZIP = buf.getvalue()
    return CONFIG_ZIP


def solid_png(rgb, size=64):
    """一张单色的小 PNG：商品图片的占位图。"""
    row = b"\x00" + bytes(rgb) * size
    raw = zlib.compress(row * size)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", raw) + chunk(b"IEND", b""))


def picture(pid):
    if pid in core.STATE.pictures:
        return core.STATE.pictures[pid]
    colour = core.DATA.get("pictures", {}).get(pid)
    if colour is None:
        return None
    return solid_png(bytes.fromhex(colour.lstrip("#")))


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, data, kind="application/json; charset=utf-8"):
        if isinstance(data, str):
            data = data.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        q = dict((k, v[0]) for k, v in parse_qs(url.query).items())
        s = core.SETTINGS
        if url.path == "/checkUpdates":
            ret = {"action": "loginPage"}
            if q.get("configVersion", "") < s["configVersion"]:
                ret["config"] = "/config.zip"
            self.reply(200, json.dumps(ret))
        elif url.path == "/config.zip":
            self.reply(200, config_zip(), "application/zip")
        elif url.path == "/appSignIn":
            self.reply(200, json.dumps({"respCode": "0000", "APPID": q.get("appName", ""),
                                        "CONFIGVERSION": s["configVersion"], "CHANNELNO": s["channelNo"]}))
        elif url.path == "/versionUpdates":
            self.reply(200, s["appVersion"], "text/plain; charset=utf-8")
        elif url.path.startswith("/pic/"):
            data = picture(url.path[5:])
            if data is None:
                self.reply(404, "")
            else:
                self.reply(200, data, "image/png")
        elif url.path == "/paid":
            try:
                with core.LOCK:
                    shop.settle_payment(q.get("paySeq", ""))
                ret = {"respCode": "0000", "respDesc": "成功"}
            except core.Refuse as e:
                ret = {"respCode": e.code, "respDesc": e.desc}
            self.reply(200, json.dumps(ret, ensure_ascii=False))
        elif url.path == "/sms":
            self.reply(200, core.STATE.sms.get(q.get("mobile", ""), ""), "text/plain; charset=utf-8")
        else:
            self.reply(404, "")

    def do_POST(self):
        text = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        path = urlparse(self.path).path
        if path == "/call":
            self.reply(200, core.dispatch(text))
        elif path == "/fileUp":
            req = json.loads(text)
            data = base64.b64decode(req["requestFileData"])
            pid = core.next_id("IMG")
            core.STATE.pictures[pid] = data
            print("上传图片 %s %s (%d 字节)" % (pid, req["requestHeadPara"].get("fileName", ""), len(data)), flush=True)
            self.reply(200, json.dumps({"respCode": "0000", "imageId": pid}))
        else:
            self.reply(404, "")

    def log_message(self, fmt, *args):
        pass


def main():
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("STAMPSTORE_PORT", "8700"))
    core.BASE = "http://127.0.0.1:%d" % port
    config_zip()
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("替身服务器在 http://127.0.0.1:%d" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
