# -*- coding: utf-8 -*-
"""
替身服务器的商城部分（代替真正商城服务器的这些交易）：首页、商品、购物车、结算、订单、支付与物流。

状态（只在内存里）：
  STOCK      {(merchID, normsType): 剩余库存}，由 data.json 的 goods 初始化；下单扣减，取消订单归还。
  CARTS      {cstmNo: [购物车行]}，行 {shoppingCartID, busiNo, merchID, normsType, buyNum (int), gmtCreate, gmtModify,
             gxh}；gxh 是个性化定制（gxh.py 放入，普通商品为 None），定制商品的单价取 gxh["unitPrice"]。
  PREORDERS  {prepNumber: {prepNumber, cstmNo, busiNo, lines: [(购物车行, 数量)], modes}}：JY0037 的预订单，JY0038 用掉。
  core.STATE.orders  订单，键见 submit()；items: [{merchID, merchName, normsType, normsName, merchNum (int),
             price (文本), picUrl, gxh}]，定制商品的 gxh 从购物车行带进订单（gxh["prepNumber"]、gxh["orderNo"]）。
订单状态 dealStatus（字典 ORDERSTATUS）：02 待缴费；支付后 01 待摇号（新邮预订 66）、12 定制审核中（含定制商品）、
09 待领取（网点自提）、04 已发货（邮寄，替身在支付时即发货并写物流）；13 定制审核通过；10 已取消。
payStatus（字典 PAYSTATUS）：01 未支付，02 已支付，03 已退款。退补款 changeType（FUNDFLAG）1 退款 / 2 补款，
changeStatus（REPAIRSTATUS）01 待处理 / 02 已完成；取消已支付的订单即退款；新邮预订付清时，规格带核定价
settlePrice 的按核定价多出的差额记补款（settle_reservation）。
  PAYMENTS   {paySeq: {cstmNo, orders: [(orderNo, 是否补款)], payType, payAmt, paid}}：JY0039 发出的支付流水，
             发出时未付款；付款成功由支付网关的到账通知（替身：GET /paid?paySeq=，见 settle_payment）告知，
             此后流水里的订单才按已付款处理。支付宝替身（AilPayUtils）只在测试让它答复支付成功时发这个通知。
"""
import os
import random
import re
import sqlite3
import time
from collections import OrderedDict

import core
from core import DATA, STATE, Refuse, columns, handler, member, next_id, pic_url

GOODS = OrderedDict((g["merchID"], g) for g in DATA["goods"])
STOCK = dict(((g["merchID"], n["normsType"]), n["stock"]) for g in DATA["goods"] for n in g["norms"])
CARTS = {}
PREORDERS = {}
PAYMENTS = {}
BUSINESSES = ("66", "67", "68", "71")
OPEN = ("01", "02", "09", "12")  # 未发货、可以取消的订单状态

LIST_KEYS = ("merchType", "busiNo", "merchID", "merchName", "merchPrice", "merchPicID", "merchSaleType")
CART_KEYS = ("shoppingCartID", "busiNo", "merchID", "merchPicID", "merchName", "brchNo", "normsType", "normsName",
             "buyPrice", "buyNum", "limitBuy", "gmtCreate", "gmtModify", "needAutonym", "needVerification", "canPost")
ORDER_KEYS = ("orderNo", "busiNo", "orderAmt", "bookDate", "payStatus", "dealStatus", "channelNo", "isReplacing",
              "changeType", "changeAmount", "changeStatus")
DETAIL_KEYS = ("orderNo", "busiNo", "channelNo", "payType", "bookDate", "payStatus", "dealStatus", "shipType",
               "shipMode", "shipModeName", "brchNo", "toTheCode", "recvName", "detailAddress", "mobileNo", "postCode",
               "orderAmt", "merchAmt", "shipFee", "hasPayMoney", "orderRemark", "invoiceType", "invoiceTitle",
               "prepNumber", "isReplacing", "changeType", "changeAmount", "changeStatus")
LOGISTICS_KEYS = ("source", "acceptTime", "acceptAddr", "remark")
_DICTS = {}


def now(offset=0):
    return time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(time.time() + offset))


def money(value):
    return "%.2f" % float(value)


def dictionary(key):
    """本地配置库的字典 {SERVICECODE: SERVICENAME}（名称只在 config.sql 里写一次）。"""
    if not _DICTS:
        db = sqlite3.connect(":memory:")
        with open(os.path.join(core.HERE, "config.sql"), encoding="utf-8") as f:
            db.executescript(f.read())
        for k, code, name in db.execute("SELECT SERVICEKEY, SERVICECODE, SERVICENAME FROM PM_ARRAYSERVICE"):
            _DICTS.setdefault(k, OrderedDict())[code] = name
        db.close()
    return _DICTS.get(key, OrderedDict())


def goods(merch_id):
    g = GOODS.get(merch_id or "")
    if g is None:
        raise Refuse("商品不存在或已下架")
    return g


def norm(g, norms_type):
    for n in g["norms"]:
        if n["normsType"] == str(norms_type):
            return n
    raise Refuse("%s没有这个规格" % g["merchName"])


def norms_name(norms_type):
    return dictionary("NORMSTYPE").get(norms_type, "")


def status(g):
    """商品状态：0 售罄，1 在售，2 未开始，3 已过期；库存为 0 即售罄。"""
    if not any(STOCK[(g["merchID"], n["normsType"])] for n in g["norms"]):
        return 0
    return g["merchStatus"]


def saleable(g):
    return status(g) == 1 and g["merchSaleType"] != "2"


def brief(g):
    return {"merchType": g["merchType"], "busiNo": g["busiNo"], "merchID": g["merchID"], "merchName": g["merchName"],
            "merchPrice": g["norms"][0]["price"], "merchPicID": pic_url(g["pics"][0]),
            "merchSaleType": g["merchSaleType"]}


def paged(rows, body, keys, size_key="pageNum"):
    """pageCode 从 1 起；返回 totalNum、recordNum 与各键的平行数组。"""
    size = int(body.get(size_key) or 10)
    code = max(int(body.get("pageCode") or 1), 1)
    part = rows[(code - 1) * size:code * size]
    ret = columns(part, keys)
    ret.update(totalNum=len(rows), recordNum=len(part))
    return ret


def ordered(cstm, merch_id, norms_type):
    """顾客在未取消的订单里已订购的数量。"""
    return sum(it["merchNum"] for o in STATE.orders if o["cstmNo"] == cstm and o["dealStatus"] != "10"
               for it in o["items"] if it["merchID"] == merch_id and it["normsType"] == norms_type)


def cart_line(cstm, merch_id, norms_type):
    for line in CARTS.get(cstm, []):
        if line["merchID"] == merch_id and line["normsType"] == norms_type:
            return line
    return None


def check_amount(cstm, g, n, qty, coded=True):
    """购物车里放 qty 件后是否超出限购与库存。coded 时按 0018/0021 拒绝，respDesc 为规格名（应用接上提示文字）。"""
    name = norms_name(n["normsType"])
    held = ordered(cstm, g["merchID"], n["normsType"])
    if qty + held > n["limit"]:
        raise Refuse(name, "0018") if coded else Refuse("%s%s每人限购 %d%s" % (
            g["merchName"], name, n["limit"], "，您已订购 %d" % held if held else ""))
    if qty > STOCK[(g["merchID"], n["normsType"])]:
        raise Refuse(name, "0021") if coded else Refuse("%s%s库存不足" % (g["merchName"], name))


def unit_price(line):
    if line.get("gxh"):
        return line["gxh"]["unitPrice"]
    return norm(GOODS[line["merchID"]], line["normsType"])["price"]


def new_line(cstm, g, norms_type, qty):
    line = {"shoppingCartID": next_id("SC"), "busiNo": g["busiNo"], "merchID": g["merchID"], "normsType": norms_type,
            "buyNum": qty, "gmtCreate": now(), "gmtModify": now(), "gxh": None}
    CARTS.setdefault(cstm, []).append(line)
    return line


def cart_reply(cstm):
    rows = []
    for line in CARTS.get(cstm, []):
        g = GOODS[line["merchID"]]
        n = norm(g, line["normsType"])
        room = min(n["limit"] - ordered(cstm, g["merchID"], n["normsType"]), STOCK[(g["merchID"], n["normsType"])])
        rows.append(dict(line, merchPicID=pic_url(g["pics"][0]), merchName=g["merchName"], brchNo=g["brchNo"],
                         normsName=norms_name(line["normsType"]), buyPrice=unit_price(line),
                         limitBuy=max(room, line["buyNum"], 1), needAutonym=g["needAutonym"],
                         needVerification=g["needVerification"], canPost=g["canPost"]))
    ret = columns(rows, CART_KEYS)
    ret["recordNum"] = len(rows)
    return ret


def find_order(m, order_no):
    for o in STATE.orders:
        if o["orderNo"] == order_no and o["cstmNo"] == m["cstmNo"]:
            return o
    raise Refuse("订单 %s 不存在" % order_no)


def branch(brch_no):
    for b in DATA["branches"]:
        if b["brchNo"] == brch_no:
            return b
    return None


# ---- 首页与商品 ----

@handler("JY0055")
def home(body, head):
    rows = []
    for busi in OrderedDict.fromkeys(body.get("busiNo") or BUSINESSES):
        rows += [brief(g) for g in GOODS.values() if g["busiNo"] == busi and saleable(g)][:3]
    ret = columns(rows, LIST_KEYS)
    ret["recordNum"] = len(rows)
    return ret


@handler("JY0024")
def merch_types(body, head):
    codes = sorted(set(g["merchType"] for g in GOODS.values() if g["busiNo"] == body.get("busiNo")))
    rows = [{"merchType": c, "merchTypeName": DATA["merchTypes"][c]} for c in codes]
    return paged(rows, body, ("merchType", "merchTypeName"))


@handler("JY0025")
def business_list(body, head):
    rows = [brief(g) for g in GOODS.values() if g["busiNo"] == body.get("busiNo")
            and (not body.get("merchType") or g["merchType"] == body["merchType"])]
    if body.get("sortType") in ("01", "02"):
        rows.sort(key=lambda r: float(r["merchPrice"]), reverse=body["sortType"] == "02")
    return paged(rows, body, LIST_KEYS)


@handler("JY0023")
def search(body, head):
    word = (body.get("merchName") or "").strip()
    if not word:
        raise Refuse("请输入搜索关键字")
    rows = [brief(g) for g in GOODS.values() if word in g["merchName"]
            and (not body.get("merchType") or g["merchType"] == body["merchType"])]
    if body.get("sortType") in ("01", "02"):
        rows.sort(key=lambda r: float(r["merchPrice"]), reverse=body["sortType"] == "02")
    return paged(rows, body, LIST_KEYS)


@handler("JY0026")
def details(body, head):
    g = goods(body.get("merchID"))
    pics = [pic_url(p) for p in g["pics"]]
    desc = "<p>%s</p>" % g["desc"] + "".join('<p><img src="%s"/></p>' % p for p in pics)
    ret = {"picNum": len(pics), "needAutonym": g["needAutonym"], "busiNo": g["busiNo"],
           "merchSaleType": g["merchSaleType"], "merchName": g["merchName"], "merchStatus": status(g),
           "merchPrice": g["norms"][0]["price"], "brchNo": g["brchNo"], "brchName": g["brchName"],
           "launchDate": g["launchDate"], "saleTimeNum": len(g["saleTimes"]),
           "curRepertory": sum(STOCK[(g["merchID"], n["normsType"])] for n in g["norms"]), "merchDesc": desc}
    for k in ("leastScore", "deductScore", "gainScore"):
        ret[k] = g[k]
    ret.update(merchPicID=pics, picType=["1"] * len(pics), sizeType=["1"] * len(pics),
               picIndex=[str(i) for i in range(len(pics))])
    ret.update(columns([{"normsType": n["normsType"], "normsName": norms_name(n["normsType"]),
                         "normsPrice": n["price"], "limitNum": n["limit"]} for n in g["norms"]],
                       ("normsType", "normsName", "normsPrice", "limitNum")))
    ret.update(columns([dict(zip(("saleTimeType", "startTime", "endTime"), t)) for t in g["saleTimes"]],
                       ("saleTimeType", "startTime", "endTime")))
    return ret


@handler("JY0027")
def you_like(body, head):
    busi, merch = body.get("busiNo") or "", body.get("merchID") or ""
    rows = [g for g in GOODS.values() if saleable(g) and g["merchID"] != merch]
    rows.sort(key=lambda g: g["busiNo"] != busi)
    rows = [brief(g) for g in rows[:min(int(body.get("pageNum") or 6), 6)]]
    ret = columns(rows, LIST_KEYS)
    ret["recordNum"] = len(rows)
    return ret


# ---- 购物车 ----

@handler("JY0032")
def cart(body, head):
    return cart_reply(member(head)["cstmNo"])


@handler("JY0020")
def limits(body, head):
    cstm = member(head)["cstmNo"]
    g = goods(body.get("merchID"))
    rows = []
    for n in g["norms"]:
        line = cart_line(cstm, g["merchID"], n["normsType"])
        rows.append({"buyNum": (line["buyNum"] if line else 0) + ordered(cstm, g["merchID"], n["normsType"]),
                     "merchNorms": n["normsType"], "stockNum": STOCK[(g["merchID"], n["normsType"])],
                     "limitNum": n["limit"]})
    ret = columns(rows, ("buyNum", "merchNorms", "stockNum", "limitNum"))
    ret["recordNum"] = len(rows)
    return ret


def check_buyable(m, g):
    if not saleable(g):
        raise Refuse("%s当前不能购买" % g["merchName"])
    if g["needAutonym"] == "0" and m.get("isAutonym") != "0":
        raise Refuse("购买%s需要先完成实名认证" % g["merchName"])


@handler("JY0031")
def eligibility(body, head):
    m = member(head)
    g = goods(body.get("merchID"))
    check_buyable(m, g)
    n = norm(g, body.get("normsType"))
    qty = int(body.get("merchNum") or 0)
    if qty < 1:
        raise Refuse("购买数量必须大于 0")
    line = cart_line(m["cstmNo"], g["merchID"], n["normsType"])
    check_amount(m["cstmNo"], g, n, qty + (line["buyNum"] if line else 0))


@handler("JY0033")
def add_to_cart(body, head):
    m = member(head)
    cstm = m["cstmNo"]
    g = goods(body.get("merchID"))
    if g.get("template"):
        raise Refuse("个性化商品请先完成定制再加入购物车")
    check_buyable(m, g)
    pairs = list(zip(body.get("normsType") or [], body.get("merchNum") or []))
    if not pairs:
        raise Refuse("请选择商品规格")
    for nt, qty in pairs:
        n = norm(g, nt)
        if int(qty) < 1:
            raise Refuse("%s数量必须大于 0" % norms_name(n["normsType"]))
        line = cart_line(cstm, g["merchID"], n["normsType"])
        check_amount(cstm, g, n, int(qty) + (line["buyNum"] if line else 0))
    for nt, qty in pairs:
        line = cart_line(cstm, g["merchID"], str(nt))
        if line:
            line["buyNum"] += int(qty)
            line["gmtModify"] = now()
        else:
            new_line(cstm, g, str(nt), int(qty))
    return {"recordNum": len(CARTS[cstm])}


@handler("JY0034")
def set_quantity(body, head):
    cstm = member(head)["cstmNo"]
    line = None
    for x in CARTS.get(cstm, []):
        if x["shoppingCartID"] == body.get("shoppingCartID"):
            line = x
    line = line or cart_line(cstm, body.get("merchID"), body.get("normsType"))
    if line is None:
        raise Refuse("购物车里没有这件商品，请刷新购物车")
    qty = max(int(body.get("buyNum") or 1), 1)
    g = GOODS[line["merchID"]]
    check_amount(cstm, g, norm(g, line["normsType"]), qty, coded=False)
    line["buyNum"] = qty
    line["gmtModify"] = now()
    if line["gxh"]:
        line["gxh"]["num"] = qty
    return cart_reply(cstm)


@handler("JY0035")
def delete_lines(body, head):
    cstm = member(head)["cstmNo"]
    ids = set(body.get("shoppingCartID") or [])
    left = [x for x in CARTS.get(cstm, []) if x["shoppingCartID"] not in ids]
    if len(left) == len(CARTS.get(cstm, [])):
        raise Refuse("购物车里没有这些商品，请刷新购物车")
    CARTS[cstm] = left
    return cart_reply(cstm)


# ---- 结算与订单 ----

@handler("JY0064")
def merge_check(body, head):
    cstm = member(head)["cstmNo"]
    for mid in body.get("merchID") or []:
        if not any(x["merchID"] == mid for x in CARTS.get(cstm, [])):
            raise Refuse("购物车里的商品已有变化，请刷新购物车")
    if len(set(body.get("busiNo") or [])) <= 1:
        return {"tipFlag": "1", "mergeFlag": "1"}
    return {"tipFlag": "0", "mergeFlag": "0"}


@handler("JY0037")
def settle(body, head):
    m = member(head)
    cstm = m["cstmNo"]
    lines = []
    for sid in body.get("shoppingCartID") or []:
        line = next((x for x in CARTS.get(cstm, []) if x["shoppingCartID"] == sid), None)
        if line is None:
            raise Refuse("购物车里的商品已有变化，请回到购物车重新结算")
        if line not in lines:
            lines.append(line)
    if not lines:
        raise Refuse("请选择要结算的商品")
    address = None
    if body.get("addressID"):
        address = next((a for a in m.get("addresses", []) if a["addressID"] == body["addressID"]), None)
        if address is None:
            raise Refuse("收货地址不存在，请重新选择")
    for line in lines:
        if line["buyNum"] > STOCK[(line["merchID"], line["normsType"])]:
            raise Refuse("%s%s库存不足" % (GOODS[line["merchID"]]["merchName"], norms_name(line["normsType"])))
    for p in [p for p, v in PREORDERS.items() if v["cstmNo"] == cstm]:
        del PREORDERS[p]
    groups = OrderedDict()
    for line in lines:
        groups.setdefault(line["busiNo"] if body.get("mergeFlag") != "0" else line["merchID"], []).append(line)
    pres, merch, modes = [], [], []
    for ls in groups.values():
        prep = next_id("P")
        mailable = address is not None and all(GOODS[x["merchID"]]["canPost"] == "0" for x in ls)
        codes = (["01", "02"] if mailable else []) + ["99"]
        PREORDERS[prep] = {"prepNumber": prep, "cstmNo": cstm, "busiNo": ls[0]["busiNo"],
                           "lines": [(x, x["buyNum"]) for x in ls], "modes": codes}
        pres.append({"prepNumber": prep, "busiNo": ls[0]["busiNo"], "shipType": "01" if mailable else "02",
                     "sinceProvComp": "", "sinceCityComp": "",
                     "prepPrice": money(sum(float(unit_price(x)) * x["buyNum"] for x in ls))})
        for x in ls:
            merch.append({"linkprepNumber1": prep, "shoppingCartID": x["shoppingCartID"], "merchID": x["merchID"],
                          "merchName": GOODS[x["merchID"]]["merchName"], "normsType": x["normsType"],
                          "normsName": norms_name(x["normsType"]), "buyNum": x["buyNum"],
                          "merchPrice": unit_price(x), "buyPrice": unit_price(x)})
        for c in codes:
            modes.append({"linkprepNumber2": prep, "shipMode": c, "shipModeName": dictionary("SHIPMODE")[c],
                          "shipFee": DATA["shipFees"][c]})
    ret = columns(pres, ("prepNumber", "busiNo", "shipType", "sinceProvComp", "sinceCityComp", "prepPrice"))
    ret.update(columns(merch, ("linkprepNumber1", "shoppingCartID", "merchID", "merchName", "normsType", "normsName",
                               "buyNum", "merchPrice", "buyPrice")))
    ret.update(columns(modes, ("linkprepNumber2", "shipMode", "shipModeName", "shipFee")))
    ret.update(preOrderNum=len(pres), merchInfoNum=len(merch), shipModeNum=len(modes))
    return ret


@handler("JY0038")
def submit(body, head):
    m = member(head)
    cstm = m["cstmNo"]

    def at(key, i):
        values = body.get(key) or []
        return (values[i] if i < len(values) else "") or ""

    plans, need, check_code = [], {}, False
    for i, prep in enumerate(body.get("prepNumber") or []):
        pre = PREORDERS.get(prep)
        if pre is None or pre["cstmNo"] != cstm:
            raise Refuse("预订单 %s 已失效，请回到购物车重新结算" % prep)
        for line, qty in pre["lines"]:
            if not any(x is line for x in CARTS.get(cstm, [])) or line["buyNum"] != qty:
                raise Refuse("购物车里的商品已有变化，请回到购物车重新结算")
            key = (line["merchID"], line["normsType"])
            need[key] = need.get(key, 0) + qty
            check_code = check_code or GOODS[line["merchID"]]["needVerification"] == "0"
        mode = at("shipMode", i)
        if mode not in pre["modes"]:
            raise Refuse("请为预订单 %s 选择配送方式" % prep)
        brch = branch(at("brchNo", i)) if mode == "99" else None
        if mode == "99" and brch is None:
            raise Refuse("请为预订单 %s 选择自提网点" % prep)
        if mode != "99" and not (at("recvName", i) and at("detailAddress", i) and at("mobileNo", i)):
            raise Refuse("请填写完整的收货地址")
        if at("invoiceType", i) == "2" and not at("invoiceTitle", i):
            raise Refuse("请填写发票抬头")
        plans.append((i, pre, mode, brch))
    if not plans:
        raise Refuse("没有要提交的预订单")
    for (mid, nt), qty in need.items():
        g = GOODS[mid]
        check_amount(cstm, g, norm(g, nt), qty, coded=False)
    if check_code:
        code = body.get("verificationCode") or ""
        mobile = next((k for k, v in STATE.sms.items() if code and v == code), None)
        if mobile is None:
            raise Refuse("短信验证码不正确")
        del STATE.sms[mobile]
    made = []
    for i, pre, mode, brch in plans:
        items = []
        for line, qty in pre["lines"]:
            g = GOODS[line["merchID"]]
            items.append({"merchID": g["merchID"], "merchName": g["merchName"], "normsType": line["normsType"],
                          "normsName": norms_name(line["normsType"]), "merchNum": qty, "price": unit_price(line),
                          "picUrl": pic_url(g["pics"][0]), "gxh": line["gxh"]})
            STOCK[(line["merchID"], line["normsType"])] -= qty
            CARTS[cstm].remove(line)
        merch_amt = sum(float(it["price"]) * it["merchNum"] for it in items)
        fee = DATA["shipFees"][mode]
        o = {"orderNo": next_id("DD"), "cstmNo": cstm, "busiNo": pre["busiNo"], "channelNo": head.get("channelNo", ""),
             "prepNumber": pre["prepNumber"], "bookDate": time.strftime("%Y%m%d%H%M%S"), "dealStatus": "02", "payStatus": "01", "payType": "",
             "paySeq": "", "shipType": "02" if mode == "99" else "01", "shipMode": mode,
             "shipModeName": dictionary("SHIPMODE")[mode], "shipFee": fee, "brchNo": brch["brchNo"] if brch else "",
             "toTheCode": "", "invoiceType": at("invoiceType", i) or "0", "invoiceTitle": at("invoiceTitle", i),
             "orderRemark": at("orderRemark", i), "brchMobNum": body.get("brchMobNum") or "",
             "merchAmt": money(merch_amt), "orderAmt": money(merch_amt + float(fee)), "hasPayMoney": "0.00",
             "isReplacing": "1", "changeType": "", "changeAmount": "0.00", "changeStatus": "", "cancelReason": "",
             "audit": None, "logistics": [], "items": items}
        for k in ("recvName", "provCode", "cityCode", "countCode", "detailAddress", "mobileNo", "postCode"):
            o[k] = at(k, i) if mode != "99" else ""
        for it in items:
            if it["gxh"]:
                it["gxh"].update(prepNumber=o["prepNumber"], orderNo=o["orderNo"])
        STATE.orders.append(o)
        del PREORDERS[pre["prepNumber"]]
        made.append(o)
    return {"orderNoNum": len(made), "orderNo": [o["orderNo"] for o in made],
            "perOrderId": [o["prepNumber"] for o in made], "orderTotalAmount": [o["orderAmt"] for o in made],
            "freight": [o["shipFee"] for o in made], "orderStatus": [o["payStatus"] for o in made]}


def notify(o, title, content):
    """留一条消息给顾客（“我的消息”，user.py 的 JY0056 读）。"""
    m = STATE.members.get(o["cstmNo"])
    if m is not None:
        m.setdefault("messages", []).append({"infoID": next_id("MSG"), "infoTitle": title,
                                             "infoContent": content, "gmtCreate": now()})


def paid(o, pay_type, seq):
    """订单付清之后：定制商品送审，新邮预订等待摇号，自提的备货待领取，邮寄的（替身）立即发货。"""
    o.update(payStatus="02", payType=pay_type, paySeq=seq, hasPayMoney=o["orderAmt"])
    custom = [it for it in o["items"] if it["gxh"]]
    if custom:
        o["dealStatus"] = "12"
        o["audit"] = {"checkId": next_id("CK"), "orderId": o["orderNo"], "status": "01", "checkContent": "",
                      "createTime": now(), "updateTime": now(),
                      "packageStatus": "1" if any(len(it["gxh"]["addons"]) for it in custom) else "0"}
    elif o["busiNo"] == "66":
        o["dealStatus"] = "01"
        settle_reservation(o)
    elif o["shipType"] == "02":
        o.update(dealStatus="09", toTheCode="%06d" % random.randint(0, 999999))
        notify(o, "订单已可领取", "<p>订单 %s 已到 %s，凭自提码 %s 领取。</p>"
               % (o["orderNo"], branch(o["brchNo"])["brchName"], o["toTheCode"]))
    else:
        o["dealStatus"] = "04"
        o["logistics"] = [
            {"source": "速递物流", "acceptTime": now(), "acceptAddr": "北京邮政速递物流中心：已发出，正在运往收件地",
             "remark": "运输中"},
            {"source": "速递物流", "acceptTime": now(-60), "acceptAddr": "北京邮政速递物流中心：已收寄",
             "remark": "已收寄"}]
        notify(o, "订单已发货", "<p>订单 %s 已交%s寄出。</p>" % (o["orderNo"], o["shipModeName"]))


def settle_reservation(o):
    """新邮预订按预订价收款。规格带 settlePrice（当年发行后核定的价格，如年册收录全年的邮票）的，核定价高出
    预订价的差额记为补款：changeType 2、changeStatus 01 待处理，顾客在“补款订单”里经 JY0039 补齐。"""
    extra = sum((float(n["settlePrice"]) - float(it["price"])) * it["merchNum"] for it in o["items"]
                for n in [norm(GOODS[it["merchID"]], it["normsType"])] if n.get("settlePrice"))
    if extra > 0:
        o.update(changeType="2", changeAmount=money(extra), changeStatus="01")


@handler("JY0039")
def pay(body, head):
    m = member(head)
    todo, total = [], 0.0
    if str(body.get("orderNoNum")) != str(len(body.get("orderNo") or [])):
        raise Refuse("订单数 %s 与所列订单号的个数不符" % body.get("orderNoNum"))
    for no in body.get("orderNo") or []:
        o = find_order(m, no)
        if o["payStatus"] == "01" and o["dealStatus"] == "02":
            todo.append((no, False))
            total += float(o["orderAmt"])
        elif o["changeType"] == "2" and o["changeStatus"] == "01":
            todo.append((no, True))
            total += float(o["changeAmount"])
        else:
            raise Refuse("订单 %s 当前无需支付" % no)
    if not todo:
        raise Refuse("请选择要支付的订单")
    seq = next_id("PAY")
    PAYMENTS[seq] = {"cstmNo": m["cstmNo"], "orders": todo, "payType": body.get("payType") or "",
                     "payAmt": money(total), "paid": False}
    return {"paySeq": seq, "payAmt": money(total)}


def settle_payment(seq):
    """支付网关的到账通知：支付流水 seq 已付款，其中仍待支付的订单按已付款处理（补款则补齐）。"""
    p = PAYMENTS.get(seq or "")
    if p is None:
        raise Refuse("支付流水 %s 不存在" % seq)
    if p["paid"]:
        raise Refuse("支付流水 %s 已付款" % seq)
    p["paid"] = True
    for no, change in p["orders"]:
        o = find_order(STATE.members[p["cstmNo"]], no)
        if change and o["changeStatus"] == "01":
            o.update(changeStatus="02", hasPayMoney=money(float(o["hasPayMoney"]) + float(o["changeAmount"])))
        elif not change and o["payStatus"] == "01" and o["dealStatus"] == "02":
            paid(o, p["payType"], seq)


def day(text):
    digits = re.sub(r"\D", "", text or "")
    return digits[:8] if len(digits) >= 8 else ""


@handler("JY0040")
def order_list(body, head):
    m = member(head)
    rows = [o for o in reversed(STATE.orders) if o["cstmNo"] == m["cstmNo"]]
    no, busi = (body.get("orderNo") or "").strip(), body.get("busiNo") or ""
    wanted = [s for s in body.get("orderStatus") or [] if s and s != "00"]
    start, end = day(body.get("startDate")), day(body.get("endDate"))
    rows = [o for o in rows if (not no or no in o["orderNo"]) and (not busi or o["busiNo"] == busi)
            and (not wanted or o["dealStatus"] in wanted) and (not start or day(o["bookDate"]) >= start)
            and (not end or day(o["bookDate"]) <= end)]
    if body.get("fundFlag") == "0":
        rows = [o for o in rows if o["changeType"]]
    if body.get("queryTypeFlag") == "1":
        rows = [o for o in rows if o["dealStatus"] == "04"]
    return paged(rows, body, ORDER_KEYS)


def operations(o):
    """订单详情可做的操作：01 支付，02 取消，03 投诉，04 物流，05 定制审核，06 定制（查看或修改），07 换货。"""
    ops = {"02": ["01", "02"], "01": ["02", "03"], "09": ["02", "03"], "12": ["02", "03"], "13": ["03"],
           "04": ["04", "03", "07"]}.get(o["dealStatus"], [])
    if o["dealStatus"] != "10" and any(it["gxh"] for it in o["items"]):
        ops = ops + (["05"] if o["audit"] else []) + ["06"]
    return ops


@handler("JY0041")
def order_details(body, head):
    o = find_order(member(head), body.get("orderNo"))
    ret = dict((k, o[k]) for k in DETAIL_KEYS)
    b = branch(o["brchNo"]) or {}
    ret.update(dealBrch=GOODS[o["items"][0]["merchID"]]["brchNo"], brchName=b.get("brchName", ""),
               brchAddress=b.get("brchAddress", ""))
    ops = operations(o)
    ret.update(orderOperNum=len(ops), operationType=ops, merchListNum=len(o["items"]),
               logisticsNum=len(o["logistics"]))
    items = [{"merchID": it["merchID"], "merchPicID": it["picUrl"], "merchName": it["merchName"],
              "normsType": it["normsType"], "normsName": it["normsName"], "normsPrice": it["price"],
              "merchNum": it["merchNum"], "gxhBiaozhi": "0" if it["gxh"] else "1",
              "subMerchAmt": money(float(it["price"]) * it["merchNum"]),
              "subShipFee": o["shipFee"] if n == 0 else "0.00"} for n, it in enumerate(o["items"])]
    ret.update(columns(items, ("merchID", "merchPicID", "merchName", "normsType", "normsName", "normsPrice",
                               "merchNum", "gxhBiaozhi", "subMerchAmt", "subShipFee")))
    ret.update(columns(o["logistics"], LOGISTICS_KEYS))
    return ret


@handler("JY0042")
def cancel(body, head):
    o = find_order(member(head), body.get("orderNo"))
    if o["dealStatus"] not in OPEN:
        raise Refuse("订单 %s 已不能取消" % o["orderNo"])
    reason = (body.get("cancelReason") or "").strip()
    if not reason:
        raise Refuse("请选择或填写取消原因")
    for it in o["items"]:
        STOCK[(it["merchID"], it["normsType"])] += it["merchNum"]
    if o["payStatus"] == "02":
        o.update(payStatus="03", isReplacing="0", changeType="1", changeAmount=o["hasPayMoney"], changeStatus="02",
                 hasPayMoney="0.00")
    o.update(dealStatus="10", cancelReason=reason)
