# -*- coding: utf-8 -*-
"""
替身服务器（stand-in shop server）的公共部分：交易登记、拒绝、状态与数据。
This is not the real shop server; it stands in for it so the app can run here.

每个交易码由 @handler("JY00xx") 登记一个函数 fn(body, head) -> dict，返回 returnBody。
拒绝时 raise Refuse("可读的原因")，应答 respCode 9999 与该 respDesc。
状态只在内存里：STATE 的各个字典与列表由各模块共用。
  STATE.members    {cstmNo: member dict}
  STATE.orders     [order dict]，键至少有 orderNo, cstmNo, busiNo, dealStatus,
                   items: [{merchID, merchName, normsType, merchNum, price, picUrl}]
  STATE.sms        {mobile: 最近一次发送的短信验证码}
  STATE.pictures   {imageId: PNG/JPEG 字节}
"""
import json
import os
import random
import threading

HERE = os.path.dirname(os.path.abspath(__file__))
HANDLERS = {}
BASE = "http://127.0.0.1:8700"  # server.py 启动时按端口改写
LOCK = threading.RLock()

with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
SETTINGS = DATA["settings"]


class Refuse(Exception):
    """交易被拒绝：respCode 默认 9999，respDesc 为可读的原因。"""

    def __init__(self, desc, code="9999"):
        Exception.__init__(self, desc)
        self.desc = desc
        self.code = code


class State(object):
    def __init__(self):
        self.members = {}
        self.orders = []
        self.sms = {}
        self.pictures = {}
        self.seq = 1000


STATE = State()


def handler(code):
    def register(fn):
        HANDLERS[code] = fn
        return fn
    return register


def next_id(prefix=""):
    with LOCK:
        STATE.seq += 1
        return "%s%d" % (prefix, STATE.seq)


def pic_url(pid):
    """图片地址：上传的图片按 id，商品占位图按 data.json 的 pictures 键。"""
    return BASE + "/pic/" + pid


def member(head):
    """请求头 memberNo 对应的会员；未登录则拒绝。密码经短信重置（JY0005）后，此前的登录失效，
    答含 2001 的码（应用据此提示重新登录），直到再次登录（JY0004）。"""
    m = STATE.members.get(head.get("memberNo") or "")
    if m is None:
        raise Refuse("请先登录")
    if m.get("signedOut"):
        raise Refuse("登录状态已失效，请重新登录", "WG2001")
    return m


def sms_code(mobile):
    """"发送"短信验证码：打印在控制台，并留给 /sms 读取（手机的替身）。"""
    code = "%06d" % random.randint(0, 999999)
    STATE.sms[mobile] = code
    print("短信验证码 %s -> %s" % (mobile, code), flush=True)
    return code


def check_sms(mobile, code):
    if not code or STATE.sms.get(mobile) != code:
        raise Refuse("短信验证码不正确")


def page(items, body, size_key="pageSize", page_key="pageCode", default_size=10):
    """按请求里的页码（从 0 或 1 起，依请求键而定由调用者给出）取一页。"""
    size = int(body.get(size_key) or default_size)
    start = int(body.get(page_key) or 0) * size
    return items[start:start + size]


def clean(value):
    """应答里不许出现 null：None 变成 ""，数字变成文本。"""
    if value is None:
        return ""
    if isinstance(value, bool):
        return "1" if value else "0"
    if isinstance(value, (int, float)):
        return str(value)
    if isinstance(value, dict):
        return dict((k, clean(v)) for k, v in value.items())
    if isinstance(value, (list, tuple)):
        return [clean(v) for v in value]
    return value


def columns(rows, keys):
    """把若干行变成应答要的平行数组：{key: [row[key], ...]}。"""
    return dict((k, [r.get(k, "") for r in rows]) for k in keys)


def dispatch(message):
    """处理 ServiceInvoker.callWebService 送来的报文，返回 recvMsgAnalyse 能读的文本。"""
    send = json.loads(message)["sendData"]
    head = send.get("tranhead") or {}
    body = send.get("tranBody") or {}
    code = head.get("tranNo", "")
    fn = HANDLERS.get(code)
    try:
        if fn is None:
            raise Refuse("不支持的交易 " + code)
        with LOCK:
            ret = fn(body, head) or {}
        resp = {"respCode": "0000", "respDesc": "成功"}
    except Refuse as e:
        ret = {}
        resp = {"respCode": e.code, "respDesc": e.desc}
    print("%s %s -> %s" % (code, head.get("memberNo", ""), resp["respCode"]), flush=True)
    data = {"returnData": {"returnHead": resp, "returnBody": clean(ret)}}
    return json.dumps({"success": True, "data": json.dumps(data, ensure_ascii=False)}, ensure_ascii=False)
