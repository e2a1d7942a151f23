# -*- coding: utf-8 -*-
"""
替身服务器的会员部分（代替真正商城服务器的这些交易）：会员与密码、个人资料、收货地址、自提点、消息、
预约资格、换货与投诉。

状态（都在 core.STATE 上）：
  members[cstmNo]  {cstmNo, userName, mobileNo, passWord, email, userSex, isAutonym ("0" 已认证 / "1" 未认证),
                    cstmName, certNo, verifiMobileNo, provCode, cityCode, countCode, detailAddress, postCode,
                    brchMobNum, sinceBrchNo, saleBrchNo,
                    terminals: [{termType, termNo}]（登录过的终端，取自 JY0004 的请求头）,
                    signedOut（密码经短信重置后为 True：此前的登录失效，见 core.member）,
                    addresses: [{addressID, recvName, provCode, cityCode, countCode, detailAddress, mobileNo,
                                 postCode, isDefaultAddress ("0" 默认 / "1" 否)}],
                    messages: [{infoID, infoTitle, infoContent, gmtCreate}]}
  exchanges        [{exchangMerchNo, cstmNo, linkOrderNo, applyDate, dealStatus, userDesc, logistCompany, logistNum,
                     refuseReason, items: [{merchID, merchName, merchNum}], pics: [imageId]}]
                   dealStatus（字典 EXCHAGESTATUS）：01 待审核，02 审核通过待寄回，04 已寄回，05 已撤销。
  complaints       [{complaintNo, cstmNo, orderNo, complaintStatus, errorReason, complaintTime, cstmName, cstmPhone,
                     complaintContent, opinionContent, opinionTime}]
                   complaintStatus（字典 COMPLAINTSTATUS）：1 待处理，2 已撤销。
没有后台审核员：换货申请在被查询（JY0057）列出一次之后，由替身审核通过。
"""
import time

import core
from core import DATA, STATE, Refuse, columns, handler, member, next_id

STATE.exchanges = []
STATE.complaints = []

PROFILE = ("userName", "mobileNo", "userSex", "email", "isAutonym", "cstmName", "certNo", "verifiMobileNo",
           "provCode", "cityCode", "countCode", "detailAddress", "postCode", "brchMobNum", "sinceBrchNo", "saleBrchNo")
ADDRESS = ("addressID", "recvName", "provCode", "cityCode", "countCode", "detailAddress", "mobileNo", "postCode",
           "isDefaultAddress")
BRANCH = ("brchNo", "brchName", "brchAddress", "brchTele")
MESSAGE = ("infoID", "infoTitle", "infoContent", "gmtCreate")
RESERVATION = ("bookType", "bookName", "bookAmount", "marginAmount", "otherAmount", "limitNum", "flag")
EXCHANGE = ("exchangMerchNo", "linkOrderNo", "applyDate", "dealStatus", "userDesc", "logistCompany", "logistNum",
            "refuseReason")
COMPLAINT = ("complaintNo", "orderNo", "complaintStatus", "errorReason", "complaintTime", "cstmName", "cstmPhone",
             "complaintContent", "opinionContent", "opinionTime")


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def paged(rows, body, keys):
    """按 pageCode（从 1 起）与 pageNum 取一页：totalNum、recordNum 与各键的平行数组。"""
    size = int(body.get("pageNum") or 10)
    code = max(int(body.get("pageCode") or 1), 1)
    part = rows[(code - 1) * size:code * size]
    ret = columns(part, keys)
    ret.update(totalNum=len(rows), recordNum=len(part))
    return ret


def find_member(key, value):
    for m in STATE.members.values():
        if value and m[key] == value:
            return m
    return None


def use_sms(mobile, code):
    core.check_sms(mobile, code)
    del STATE.sms[mobile]


def notify(m, title, content):
    m["messages"].append({"infoID": next_id("MSG"), "infoTitle": title, "infoContent": content, "gmtCreate": now()})


def branch(brch_no):
    for b in DATA["branches"]:
        if b["brchNo"] == brch_no:
            return b
    return {}


def order_of(m, order_no):
    for o in STATE.orders:
        if o["orderNo"] == order_no and o["cstmNo"] == m["cstmNo"]:
            return o
    raise Refuse("订单 %s 不存在" % order_no)


# ---- 会员 ----

@handler("JY0001")
def check_name(body, head):
    if find_member("userName", body.get("userName", "")):
        raise Refuse("该昵称已被使用，请换一个")


@handler("JY0002")
def check_mobile(body, head):
    if find_member("mobileNo", body.get("mobileNo", "")):
        raise Refuse("该手机号码已注册")


@handler("JY0053")
def send_sms(body, head):
    mobile = body.get("mobileNo", "")
    if not mobile:
        raise Refuse("请填写手机号码")
    core.sms_code(mobile)


@handler("JY0003")
def register(body, head):
    name, mobile = body.get("userName", ""), body.get("mobileNo", "")
    if not name or not mobile or not body.get("passWord"):
        raise Refuse("昵称、手机号码和密码都不能为空")
    check_name(body, head)
    check_mobile(body, head)
    use_sms(mobile, body.get("verificationCode"))
    m = dict((k, "") for k in PROFILE)
    m.update(cstmNo=next_id("C"), userName=name, mobileNo=mobile, passWord=body["passWord"], userSex="0",
             isAutonym="1", addresses=[], messages=[], terminals=[])
    notify(m, "欢迎注册", "<p>%s，欢迎您成为邮票商城会员。</p>" % name)
    STATE.members[m["cstmNo"]] = m
    return {"cstmNo": m["cstmNo"]}


@handler("JY0004")
def login(body, head):
    no = body.get("loginNo", "")
    m = find_member("userName", no) or find_member("mobileNo", no) or find_member("email", no)
    if m is None:
        raise Refuse("账号不存在")
    if m["passWord"] != body.get("passWord"):
        raise Refuse("密码不正确")
    term = {"termType": head.get("termType", ""), "termNo": head.get("termNo", "")}
    if "termType" in head and term not in m["terminals"]:
        m["terminals"].append(term)
    m["signedOut"] = False
    return {"cstmNo": m["cstmNo"]}


@handler("JY0005")
def reset_password(body, head):
    mobile = body.get("mobileNo", "")
    m = find_member("mobileNo", mobile)
    if m is None:
        raise Refuse("该手机号码尚未注册")
    if not body.get("newPassWord"):
        raise Refuse("新密码不能为空")
    use_sms(mobile, body.get("verificationCode"))
    m["passWord"] = body["newPassWord"]
    m["signedOut"] = True


@handler("JY0006")
def change_password(body, head):
    m = member(head)
    if m["passWord"] != body.get("oldPassWord"):
        raise Refuse("原密码不正确")
    if not body.get("newPassWord"):
        raise Refuse("新密码不能为空")
    m["passWord"] = body["newPassWord"]


@handler("JY0007")
def certify(body, head):
    m = member(head)
    if m["isAutonym"] == "0":
        raise Refuse("您已完成实名认证")
    name, cert = body.get("cstmName", "").strip(), body.get("certNo", "").strip().upper()
    if not name or len(cert) != 18:
        raise Refuse("请填写真实姓名和 18 位身份证号码")
    m.update(isAutonym="0", cstmName=name, certNo=cert, verifiMobileNo=m["mobileNo"])


@handler("JY0008")
def profile(body, head):
    m = member(head)
    ret = dict((k, m[k]) for k in PROFILE)
    since, sale = branch(m["sinceBrchNo"]), branch(m["saleBrchNo"])
    ret.update(columns(m["terminals"], ("termNo", "termType")))
    ret.update(userPicID="", cstmScore="0", isStampMember="1", termNum=len(m["terminals"]),
               sinceBrchName=since.get("brchName", ""), sinceBrchAddress=since.get("brchAddress", ""),
               saleBrchName=sale.get("brchName", ""), saleBrchAddress=sale.get("brchAddress", ""))
    return ret


@handler("JY0009")
def bind_mobile(body, head):
    m = member(head)
    mobile = body.get("mobileNo", "")
    other = find_member("mobileNo", mobile)
    if not mobile or (other and other is not m):
        raise Refuse("该手机号码已被其他会员使用" if mobile else "请填写手机号码")
    use_sms(mobile, body.get("verificationCode"))
    m["mobileNo"] = mobile


@handler("JY0010")
def save_profile(body, head):
    m = member(head)
    email = body.get("email", "")
    other = find_member("email", email)
    if other and other is not m:
        raise Refuse("该邮箱已被其他会员使用")
    for k in ("userSex", "email", "provCode", "cityCode", "countCode", "detailAddress", "postCode", "brchMobNum",
              "sinceBrchNo", "saleBrchNo"):
        if k in body:
            m[k] = body[k]


# ---- 收货地址 ----

@handler("JY0011")
def addresses(body, head):
    return paged(member(head)["addresses"], body, ADDRESS)


@handler("JY0012")
def add_address(body, head):
    m = member(head)
    a = dict((k, body.get(k) or "") for k in ADDRESS)
    if not a["recvName"] or not a["mobileNo"] or not a["detailAddress"]:
        raise Refuse("收件人、手机号码和详细地址都不能为空")
    a["addressID"] = next_id("A")
    a["isDefaultAddress"] = "0" if a["isDefaultAddress"] == "0" or not m["addresses"] else "1"
    if a["isDefaultAddress"] == "0":
        for old in m["addresses"]:
            old["isDefaultAddress"] = "1"
    m["addresses"].append(a)
    return {"addressID": a["addressID"]}


@handler("JY0013")
def delete_address(body, head):
    m = member(head)
    left = [a for a in m["addresses"] if a["addressID"] != body.get("addressID")]
    if len(left) == len(m["addresses"]):
        raise Refuse("该收货地址不存在")
    m["addresses"] = left


# ---- 自提点、消息、预约资格 ----

@handler("JY0029")
def pickup_branches(body, head):
    prov, city = body.get("provCode", ""), body.get("cityCode", "")
    busi = set(body.get("busiNo") or [])
    rows = [b for b in DATA["branches"] if (not prov or b["provCode"] == prov) and (not city or b["cityCode"] == city)
            and busi <= set(b["busiNo"])]
    return paged(rows, body, BRANCH)


@handler("JY0056")
def messages(body, head):
    rows = sorted(DATA["messages"] + member(head)["messages"], key=lambda r: r["gmtCreate"],
                  reverse=body.get("sortFieldID") == "1")
    return paged(rows, body, MESSAGE)


@handler("JY0015")
def reservations(body, head):
    member(head)
    rows = DATA["reservations"]
    ret = columns(rows, RESERVATION)
    ret["recordNum"] = len(rows)
    return ret


# ---- 换货 ----

def exchange(m, no):
    for e in STATE.exchanges:
        if e["exchangMerchNo"] == no and e["cstmNo"] == m["cstmNo"]:
            return e
    raise Refuse("换货申请 %s 不存在" % no)


@handler("JY0046")
def apply_exchange(body, head):
    m = member(head)
    o = order_of(m, body.get("linkOrderNo", ""))
    if any(e["linkOrderNo"] == o["orderNo"] and e["dealStatus"] in ("01", "02") for e in STATE.exchanges):
        raise Refuse("该订单已有换货申请在处理中")
    ids, nums = body.get("linkMerchID") or [], body.get("merchNum") or []
    items = []
    for it in o["items"]:
        if it["merchID"] in ids:
            # 每一项的换货数量不超过该商品的订购数量
            i, ordered = ids.index(it["merchID"]), int(it["merchNum"])
            asked = int(nums[i]) if i < len(nums) and nums[i] else ordered
            items.append({"merchID": it["merchID"], "merchName": it["merchName"],
                          "merchNum": min(asked, ordered) or ordered})
    if not items or len(items) < len(set(ids)):
        raise Refuse("请选择该订单里的商品")
    pics = body.get("merchPicID") or []
    if not 3 <= len(pics) <= 5 or any(p not in STATE.pictures for p in pics):
        raise Refuse("请上传 3 到 5 张商品图片")
    if not body.get("applyReason"):
        raise Refuse("请填写换货原因")
    e = {"exchangMerchNo": next_id("E"), "cstmNo": m["cstmNo"], "linkOrderNo": o["orderNo"], "applyDate": now(),
         "dealStatus": "01", "userDesc": body["applyReason"], "logistCompany": "", "logistNum": "",
         "refuseReason": "", "items": items, "pics": list(pics)}
    STATE.exchanges.append(e)
    return {"exchangMerchNo": e["exchangMerchNo"]}


@handler("JY0057")
def exchange_records(body, head):
    m = member(head)
    o = order_of(m, body.get("orderNo", ""))
    recs = [e for e in STATE.exchanges if e["linkOrderNo"] == o["orderNo"]]
    items = [dict(it, linkExchangMerchNo1=e["exchangMerchNo"], linkMerchID=it["merchID"])
             for e in recs for it in e["items"]]
    pics = [{"linkExchangMerchNo2": e["exchangMerchNo"], "interPicURL": core.pic_url(p), "merchPicID": p}
            for e in recs for p in e["pics"]]
    ret = columns(recs, EXCHANGE)
    ret.update(columns(items, ("linkExchangMerchNo1", "linkMerchID", "merchName", "merchNum")))
    ret.update(columns(pics, ("linkExchangMerchNo2", "interPicURL", "merchPicID")))
    ret.update(recordNum=len(recs), applyMerchNum=len(items), applyPicNum=len(pics))
    # 替身审核：已经列出过一次的待审核申请，此后审核通过
    for e in recs:
        if e["dealStatus"] == "01":
            e["dealStatus"] = "02"
            notify(m, "换货申请已通过审核", "<p>订单 %s 的换货申请 %s 已通过审核，请寄回商品并填写物流单号。</p>"
                   % (e["linkOrderNo"], e["exchangMerchNo"]))
    return ret


@handler("JY0047")
def exchange_logistics(body, head):
    e = exchange(member(head), body.get("exchangMerchNo", ""))
    if e["dealStatus"] != "02":
        raise Refuse("该换货申请当前不能填写物流信息")
    if not body.get("logistCompany") or not body.get("logistNum"):
        raise Refuse("请填写物流公司和物流单号")
    pics = body.get("merchPicID") or []
    if any(p not in STATE.pictures for p in pics):
        raise Refuse("商品图片不存在，请重新打开换货详情")
    e.update(logistCompany=body["logistCompany"], logistNum=body["logistNum"], dealStatus="04")
    if pics:
        e["pics"] = list(pics)


@handler("JY0048")
def revoke_exchange(body, head):
    e = exchange(member(head), body.get("exchangMerchNo", ""))
    if e["dealStatus"] not in ("01", "02"):
        raise Refuse("该换货申请已不能撤销")
    e["dealStatus"] = "05"


# ---- 投诉 ----

@handler("JY0058")
def complaints(body, head):
    m = member(head)
    no = body.get("orderNo", "")
    rows = [c for c in reversed(STATE.complaints) if c["cstmNo"] == m["cstmNo"] and (not no or c["orderNo"] == no)]
    return paged(rows, body, COMPLAINT)


@handler("JY0059")
def file_complaint(body, head):
    m = member(head)
    o = order_of(m, body.get("orderNo", ""))
    if not body.get("complaintContent") or not body.get("cstmPhone"):
        raise Refuse("请填写联系电话和投诉内容")
    c = dict((k, "") for k in COMPLAINT)
    c.update(complaintNo=next_id("T"), cstmNo=m["cstmNo"], orderNo=o["orderNo"], complaintStatus="1",
             complaintTime=now(), cstmName=body.get("cstmName", ""), cstmPhone=body["cstmPhone"],
             complaintContent=body["complaintContent"])
    STATE.complaints.append(c)
    return {"complaintNo": c["complaintNo"]}


@handler("JY0062")
def withdraw_complaint(body, head):
    m = member(head)
    for c in STATE.complaints:
        if c["complaintNo"] == body.get("complaintNo") and c["cstmNo"] == m["cstmNo"]:
            if c["complaintStatus"] != "1":
                raise Refuse("该投诉已不能撤销")
            c["complaintStatus"] = "2"
            return
    raise Refuse("该投诉不存在")
