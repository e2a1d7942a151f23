# -*- coding: utf-8 -*-
"""
替身服务器的个性化定制部分（代替真正商城服务器的这些交易）：定制模板、定制商品加入购物车、换照片、审核结果、ET 预览。

定制 gxh = {cstmNo, merchID, templateId, slots: OrderedDict(contentId → 上传图片 id), isEt ("0" 加 ET / "1" 不加),
            sxNo, xzNo, num, addons: [(affMerchID, gxhBiaozhi)], unitPrice (文本：本票价加附属票品价),
            prepNumber, orderNo}
它挂在购物车行上（shop.CARTS 行的 "gxh"），下单后随行进入订单商品（item["gxh"]）。
订单付清后由 shop.paid 建审核记录 order["audit"]；没有审核员：审核结果被查看（JY0061）一次之后，替身审核通过。
"""
from collections import OrderedDict

import shop
from core import DATA, STATE, Refuse, columns, handler, member, pic_url

TEMPLATES = DATA["templates"]
LAST = {}  # (cstmNo, merchID) → JY0052 最近读出的定制；JY0051 不带预订单号，改的就是它

SLOT_KEYS = ("imageID", "contentId", "interPicURL1", "original")
AFF_KEYS = ("affMerchID", "affMerchName", "gxhBiaozhi")


def template(merch_id):
    g = shop.goods(merch_id)
    if not g.get("template"):
        raise Refuse("%s不是个性化定制商品" % g["merchName"])
    return g, TEMPLATES[g["template"]]


def cart_custom(cstm, merch_id):
    for line in shop.CARTS.get(cstm, []):
        if line["merchID"] == merch_id and line["gxh"]:
            return line["gxh"]
    return None


def order_of(cstm, prep):
    for o in STATE.orders:
        if o["cstmNo"] == cstm and o["prepNumber"] == prep:
            return o
    return None


def et_picture(t, c):
    return pic_url("ET" + c["sxNo"]) if c["isEt"] == "0" else pic_url(t["back"])


@handler("JY0049")
def template_info(body, head):
    g, t = template(body.get("merchID"))
    slots, addons = t["slots"], t["addons"]
    ret = {"templateId": t["templateId"], "templateName": t["templateName"], "templateWidth": t["templateWidth"],
           "templateHeight": t["templateHeight"], "zoomRate": "1", "interPicURL": pic_url(t["front"]),
           "etPicURL": pic_url(t["back"]), "contentIdNum": len(slots), "itemNum": len(slots), "is_et": t["is_et"],
           "mainMerchPrice": g["norms"][0]["price"], "gxhSaleRule": t["gxhSaleRule"], "affMerchNum": len(addons)}
    ret.update(columns([dict(s, contentType="1", contentDirName="", itemId=s["contentId"], itemType="1",
                             linkcontenteId=s["contentId"]) for s in slots],
                       ("contentId", "contentType", "contentWidth", "contentHeight", "contentNotice", "contentDirName",
                        "itemId", "itemType", "itemX", "itemY", "linkcontenteId")))
    ret.update(columns([dict(a, affInterPicURL=pic_url(a["pic"]), affMerchPic=pic_url(a["pic"])) for a in addons],
                       ("affMerchID", "affMerchPrice", "affMerchName", "gxhBiaozhi", "affInterPicURL",
                        "affMerchPic")))
    return ret


@handler("JY0050")
def add_custom(body, head):
    m = member(head)
    cstm = m["cstmNo"]
    ids = body.get("gxhMerchID") or []
    if not ids:
        raise Refuse("请选择定制商品")
    g, t = template(ids[0])
    shop.check_buyable(m, g)
    if body.get("templateId") != t["templateId"]:
        raise Refuse("定制模板与商品不符，请重新打开定制页面")
    slots = OrderedDict(zip([str(c) for c in body.get("contentId") or []], body.get("original") or []))
    if set(slots) != set(s["contentId"] for s in t["slots"]) or any(p not in STATE.pictures for p in slots.values()):
        raise Refuse("请为每个照片位上传照片")
    is_et = body.get("isEt") or "1"
    sx, xz = body.get("sxNo") or "", body.get("xzNo") or ""
    if is_et == "0" and (t["is_et"] != "0" or sx not in shop.dictionary("SXINFO")
                         or xz not in shop.dictionary("XZINFO")):
        raise Refuse("添加 ET 请选择生肖和星座")
    if is_et != "0":
        is_et, sx, xz = "1", "", ""
    aff = dict((a["affMerchID"], a) for a in t["addons"])
    chosen = ids[1:]
    if any(x not in aff for x in chosen):
        raise Refuse("附属票品不存在")
    for a in t["addons"]:
        if t["gxhSaleRule"][int(a["gxhBiaozhi"]) - 1] == "0" and a["affMerchID"] not in chosen:
            raise Refuse("%s为标配，不能去掉" % a["affMerchName"])
    num = int(body.get("gxhMerchNum") or 0)
    if num < 1:
        raise Refuse("定制数量必须大于 0")
    n = g["norms"][0]
    shop.check_amount(cstm, g, n, num)
    custom = {"cstmNo": cstm, "merchID": g["merchID"], "templateId": t["templateId"],
              "slots": OrderedDict((s["contentId"], slots[s["contentId"]]) for s in t["slots"]), "isEt": is_et,
              "sxNo": sx, "xzNo": xz, "num": num, "addons": [(x, aff[x]["gxhBiaozhi"]) for x in chosen],
              "unitPrice": shop.money(float(n["price"]) + sum(float(aff[x]["affMerchPrice"]) for x in chosen)),
              "prepNumber": "", "orderNo": ""}
    line = shop.cart_line(cstm, g["merchID"], n["normsType"]) or shop.new_line(cstm, g, n["normsType"], num)
    line.update(buyNum=num, gxh=custom, gmtModify=shop.now())
    LAST[(cstm, g["merchID"])] = custom
    return {"shoppingCartID": line["shoppingCartID"]}


@handler("JY0051")
def change_photos(body, head):
    cstm = member(head)["cstmNo"]
    merch_id = body.get("merchID") or ""
    c = LAST.get((cstm, merch_id)) or cart_custom(cstm, merch_id)
    if c is None:
        raise Refuse("没有找到这件商品的定制")
    o = order_of(cstm, c["prepNumber"]) if c["orderNo"] else None
    if o is not None and o["dealStatus"] != "02":
        raise Refuse("订单 %s 的定制已提交审核，不能再换照片" % o["orderNo"])
    if body.get("templateId") and body["templateId"] != c["templateId"]:
        raise Refuse("定制模板不符，请重新打开定制页面")
    changes = list(zip([str(x) for x in body.get("contentId") or []], body.get("imageID") or [],
                       body.get("original") or []))
    if not changes:
        raise Refuse("没有要更换的照片")
    for cid, old, new in changes:
        if c["slots"].get(cid) is None or (old and c["slots"][cid] != old):
            raise Refuse("定制照片已有变化，请重新打开定制页面")
        if new not in STATE.pictures:
            raise Refuse("照片上传未完成，请重新上传")
    for cid, old, new in changes:
        c["slots"][cid] = new


@handler("JY0052")
def saved_custom(body, head):
    cstm = member(head)["cstmNo"]
    g, t = template(body.get("merchID"))
    if "prepNumber" not in body:
        c = cart_custom(cstm, g["merchID"])
    elif not body["prepNumber"]:
        c = None
    else:
        o = order_of(cstm, body["prepNumber"])
        c = next((it["gxh"] for it in (o["items"] if o else []) if it["merchID"] == g["merchID"] and it["gxh"]), None)
        if c is None:
            raise Refuse("没有找到预订单 %s 的定制" % body["prepNumber"])
    if c is None:
        ret = columns([], SLOT_KEYS + AFF_KEYS)
        ret.update(recordNum=0, selAffMerchNum=0)
        return ret
    LAST[(cstm, g["merchID"])] = c
    aff = dict((a["affMerchID"], a) for a in t["addons"])
    ret = columns([{"imageID": img, "contentId": cid, "interPicURL1": pic_url(img), "original": pic_url(img)}
                   for cid, img in c["slots"].items()], SLOT_KEYS)
    ret.update(columns([{"affMerchID": g["merchID"], "affMerchName": g["merchName"], "gxhBiaozhi": "0"}]
                       + [{"affMerchID": x, "affMerchName": aff[x]["affMerchName"], "gxhBiaozhi": b}
                          for x, b in c["addons"]], AFF_KEYS))
    ret.update(recordNum=len(c["slots"]), selAffMerchNum=1 + len(c["addons"]), templateId=c["templateId"],
               isEt=c["isEt"], etId="ET" + c["sxNo"] if c["sxNo"] else "", etNo=c["sxNo"] + c["xzNo"],
               etSxNo=c["sxNo"], etSxMc=shop.dictionary("SXINFO").get(c["sxNo"], ""), etXzNo=c["xzNo"],
               etXzMc=shop.dictionary("XZINFO").get(c["xzNo"], ""), interPicURL=pic_url(t["front"]),
               etPicURL=et_picture(t, c))
    return ret


@handler("JY0061")
def audit(body, head):
    o = order_of(member(head)["cstmNo"], body.get("prepNumber") or "")
    if o is None or not o["audit"]:
        raise Refuse("该定制尚未提交审核")
    a = o["audit"]
    ret = dict(a)
    if a["status"] == "01":  # 替身审核员：看过一次待审核之后即审核通过
        a.update(status="02", checkContent="照片清晰，内容符合印制要求，审核通过。", updateTime=shop.now())
        if o["dealStatus"] == "12":
            o["dealStatus"] = "13"
    return ret


@handler("JY0063")
def et_preview(body, head):
    t = TEMPLATES.get(body.get("templateId") or "")
    if t is None:
        raise Refuse("定制模板不存在")
    if t["is_et"] != "0":
        raise Refuse("该模板不能添加 ET")
    sx, xz = body.get("sxNo") or "", body.get("xzNo") or ""
    if sx not in shop.dictionary("SXINFO") or xz not in shop.dictionary("XZINFO"):
        raise Refuse("请选择生肖和星座")
    return {"interPicURL": pic_url(t["front"]), "etPicURL": pic_url("ET" + sx)}
