-- 本地配置库 POST_JY.db 的表与数据。替身服务器（stubs/server）由此建库并打成配置包。
CREATE TABLE PM_SIGNSERVICE  (SERVICEKEY TEXT PRIMARY KEY, SERVICEVALUE TEXT);
CREATE TABLE PM_CODEERRORMSG (ERRORCODE TEXT PRIMARY KEY, ERRORDESC TEXT, ERRORTYPE TEXT NOT NULL DEFAULT '01');
CREATE TABLE PM_DESCERRORMSG (ERRORDESC TEXT PRIMARY KEY, CHANGEDESC TEXT);
-- 无唯一索引，按插入顺序返回；(SERVICEKEY, SERVICECODE) 由手工保证不重复
CREATE TABLE PM_ARRAYSERVICE (SERVICEKEY TEXT NOT NULL, SERVICECODE TEXT NOT NULL, SERVICENAME TEXT NOT NULL,
                              SERVICENAME_BACKUP1 TEXT, SERVICENAME_BACKUP2 TEXT);
CREATE TABLE PM_FUNCINFO     (FUNCID TEXT PRIMARY KEY, CLASSNAME TEXT NOT NULL, FUNCNAME TEXT NOT NULL);
CREATE TABLE PM_SHOPPINGCHECK(BUSINO TEXT NOT NULL, FUNCID TEXT NOT NULL, CALLSEQ INTEGER NOT NULL);
CREATE TABLE PM_SERVICE      (SERVICEKEY TEXT, SERVICECODE TEXT, SERVICENAME TEXT, SERVICENAME_BACKUP TEXT);
-- 行政区划（AssemblySql 读）：AREALEVEL 2 省、3 市、4 区县；PARENTCODE 为上级编码，省为 ''
CREATE TABLE PM_AREA         (AREACODE TEXT PRIMARY KEY, AREANAME TEXT NOT NULL, PARENTCODE TEXT NOT NULL, AREALEVEL TEXT NOT NULL);
-- 自提点地区（AssemblySql 读）：省（PARENTCODE ''）与市；REGIONCLASS 为地域分类（整数文本）
CREATE TABLE PM_ZITIAREA     (AREACODE TEXT PRIMARY KEY, AREANAME TEXT NOT NULL, PARENTCODE TEXT NOT NULL, REGIONCLASS TEXT NOT NULL);

-- ==== 公共与商城部分 ====
-- 签名服务参数（CONFIGVERSION 由 server.py 写入，APPID、CHANNELNO 由签到写入）
INSERT INTO PM_SIGNSERVICE (SERVICEKEY, SERVICEVALUE) VALUES
  ('MSG_TIMEOUT', '60000'),
  ('MAXADDRESSNUM', '5'),
  ('MERCHPICINDEX', '0'),
  ('APP_PROFILE', '邮票商城是集邮爱好者选购新邮预订、邮票零售、集邮品与个性化定制邮票的移动商城。'),
  ('APP_COPYRIGHT', 'Copyright © 2026 邮票商城 版权所有'),
  ('SYS_APP_EXIT', '登录状态已失效，请退出后重新登录。');

-- 字典：各键的行按调用者依赖的顺序插入（表没有唯一索引，按插入顺序返回）
-- HOMEPAGEPIC：BACKUP1 为轮播图地址（替身服务器默认端口），第 0 行 BACKUP2 为轮播间隔（秒）
-- HOMEPASEBUSI：SERVICENAME 为业务编号，BACKUP1 为显示名；顺序为新邮预订、零售、集邮、个性化（MyFragment 按下标取）
INSERT INTO PM_ARRAYSERVICE (SERVICEKEY, SERVICECODE, SERVICENAME, SERVICENAME_BACKUP1, SERVICENAME_BACKUP2) VALUES
  ('HOMEPAGEPIC', '01', '新邮预订', 'http://127.0.0.1:8700/pic/HP01', '5'),
  ('HOMEPAGEPIC', '02', '集邮精品', 'http://127.0.0.1:8700/pic/HP02', NULL),
  ('HOMEPAGEPIC', '03', '个性化定制', 'http://127.0.0.1:8700/pic/HP03', NULL),
  ('HOMEPASEBUSI', '01', '66', '新邮预订', NULL),
  ('HOMEPASEBUSI', '02', '67', '邮票零售', NULL),
  ('HOMEPASEBUSI', '03', '68', '集邮商品', NULL),
  ('HOMEPASEBUSI', '04', '71', '个性化定制', NULL);

INSERT INTO PM_ARRAYSERVICE (SERVICEKEY, SERVICECODE, SERVICENAME) VALUES
  ('BUSINESS', '66', '新邮预订'), ('BUSINESS', '67', '邮票零售'), ('BUSINESS', '68', '集邮商品'),
  ('BUSINESS', '71', '个性化定制'),
  ('MERCHSALETYPE', '1', '正常销售'), ('MERCHSALETYPE', '2', '非卖品'), ('MERCHSALETYPE', '3', '预售'),
  ('MERCHSALETYPE', '4', '缺货'),
  ('SALETIMETYPE', '01', '预订时间'), ('SALETIMETYPE', '02', '缴款时间'), ('SALETIMETYPE', '03', '发售时间'),
  -- 规格：代码必须是整数（ShoppingUnionCheck 用 parseInt 比较），名称也是购物车、订单里的规格名
  ('NORMSTYPE', '1', '单枚'), ('NORMSTYPE', '2', '四方连'), ('NORMSTYPE', '3', '整版'), ('NORMSTYPE', '4', '首日封'),
  ('NORMSTYPE', '5', '小型张'), ('NORMSTYPE', '6', '套'), ('NORMSTYPE', '7', '件'), ('NORMSTYPE', '8', '小本票'),
  -- 订单处理状态（dealStatus）；12–16 为个性化定制的只读状态
  ('ORDERSTATUS', '01', '待摇号'), ('ORDERSTATUS', '02', '待缴费'), ('ORDERSTATUS', '04', '已发货'),
  ('ORDERSTATUS', '09', '待领取'), ('ORDERSTATUS', '10', '已取消'), ('ORDERSTATUS', '12', '定制审核中'),
  ('ORDERSTATUS', '13', '定制审核通过'),
  -- 订单查询的状态筛选：第 0 行为“全部”
  ('ORDERQUERYSTATUS', '00', '全部'), ('ORDERQUERYSTATUS', '02', '待缴费'), ('ORDERQUERYSTATUS', '01', '待摇号'),
  ('ORDERQUERYSTATUS', '04', '已发货'), ('ORDERQUERYSTATUS', '09', '待领取'), ('ORDERQUERYSTATUS', '12', '定制审核中'),
  ('ORDERQUERYSTATUS', '13', '定制审核通过'), ('ORDERQUERYSTATUS', '10', '已取消'),
  ('PAYSTATUS', '01', '未支付'), ('PAYSTATUS', '02', '已支付'), ('PAYSTATUS', '03', '已退款'),
  -- 配送方式：99 为网点自提
  ('SHIPMODE', '01', 'EMS 特快专递'), ('SHIPMODE', '02', '快递包裹'), ('SHIPMODE', '99', '网点自提'),
  -- 取消原因：最后一行由顾客自己填写
  ('CANCELREASON', '01', '不想买了'), ('CANCELREASON', '02', '信息填写错误，重新下单'),
  ('CANCELREASON', '03', '付款遇到问题'), ('CANCELREASON', '04', '其他原因'),
  ('ISET', '0', '添加 ET'), ('ISET', '1', '不添加 ET'),
  ('SXINFO', '01', '鼠'), ('SXINFO', '02', '牛'), ('SXINFO', '03', '虎'), ('SXINFO', '04', '兔'),
  ('SXINFO', '05', '龙'), ('SXINFO', '06', '蛇'), ('SXINFO', '07', '马'), ('SXINFO', '08', '羊'),
  ('SXINFO', '09', '猴'), ('SXINFO', '10', '鸡'), ('SXINFO', '11', '狗'), ('SXINFO', '12', '猪'),
  ('XZINFO', '01', '白羊座'), ('XZINFO', '02', '金牛座'), ('XZINFO', '03', '双子座'), ('XZINFO', '04', '巨蟹座'),
  ('XZINFO', '05', '狮子座'), ('XZINFO', '06', '处女座'), ('XZINFO', '07', '天秤座'), ('XZINFO', '08', '天蝎座'),
  ('XZINFO', '09', '射手座'), ('XZINFO', '10', '摩羯座'), ('XZINFO', '11', '水瓶座'), ('XZINFO', '12', '双鱼座'),
  ('GXHCHECKSTATUS', '01', '待审核'), ('GXHCHECKSTATUS', '02', '审核通过'), ('GXHCHECKSTATUS', '03', '审核未通过'),
  ('ISPACKAGING', '0', '不打包'), ('ISPACKAGING', '1', '打包'),
  -- 退补款（changeType）与其处理状态（changeStatus）
  ('FUNDFLAG', '1', '退款金额'), ('FUNDFLAG', '2', '补款金额'),
  ('REPAIRSTATUS', '01', '待处理'), ('REPAIRSTATUS', '02', '已完成');

-- 提示码：ERRORDESC 连同 ERRORTYPE 取代调用者的类型；02 提示条，03 成功框，04 错误框，05 带取消按钮，01 警告框
-- 0001、0039、0071 前面由调用者接上栏目名，0018、0021 前面接上规格名
INSERT INTO PM_CODEERRORMSG (ERRORCODE, ERRORDESC, ERRORTYPE) VALUES
  ('0001', '不能为空', '01'),
  ('0005', '验证码输入有误，请重新输入', '01'),
  ('0018', '超过限购数量', '01'),
  ('0019', '请先勾选要结算的商品', '05'),
  ('0020', '购买该商品需要先完成实名认证', '01'),
  ('0021', '库存不足', '01'),
  ('0024', '短信验证码已发送，请注意查收', '02'),
  ('0025', '密码须由字母和数字组成', '01'),
  ('0026', '两次输入的密码不一致', '01'),
  ('0027', '确认密码不能少于 6 位', '01'),
  ('0028', '密码不能少于 6 位', '01'),
  ('0030', '请先获取短信验证码', '01'),
  ('0031', '密码已修改，请重新登录', '05'),
  ('0033', '注册成功，是否立即登录？', '05'),
  ('0034', '收货地址数量已达上限', '01'),
  ('0035', '收货地址已保存', '03'),
  ('0036', '个人资料已保存', '03'),
  ('0039', '格式不正确，请输入 11 位手机号码', '01'),
  ('0041', '没有更多数据了', '02'),
  ('0045', '确定要删除吗？', '05'),
  ('0048', '暂时无法获取数据，请稍后重试', '05'),
  ('0049', '网络连接不可用，请检查网络设置', '05'),
  ('0050', '应用签到失败，请重试', '05'),
  ('0051', '配置更新失败，请重试', '05'),
  ('0054', '请为每个照片位选择照片', '01'),
  ('0056', '确定要撤销换货申请吗？', '05'),
  ('0058', '请勾选要购买的商品规格', '01'),
  ('0059', '请先登录', '01'),
  ('0060', '换货申请已撤销', '03'),
  ('0061', '换货物流信息已提交', '03'),
  ('0064', '您还没有默认收货地址，请先选择收货地址', '05'),
  ('0066', '未检测到支付宝账户，请先安装并登录支付宝', '01'),
  ('0068', '请上传 3 到 5 张商品照片', '01'),
  ('0070', '投诉已提交，我们会尽快处理', '03'),
  ('0071', '格式不正确', '01'),
  ('0072', '返回的数据有误', '02'),
  ('0073', '所选商品可以合单结算，也可以拆单结算，请选择', '05'),
  ('0077', '商品已加入购物车', '05'),
  ('0078', '昵称格式不正确', '01'),
  ('4000', '订单支付失败', '01'),
  ('6001', '支付已取消', '01'),
  ('6002', '网络连接出错，支付未完成', '01'),
  ('8000', '支付结果确认中，请稍后查看订单', '01');

INSERT INTO PM_DESCERRORMSG (ERRORDESC, CHANGEDESC) VALUES
  ('Connection refused', '无法连接服务器，请稍后重试'),
  ('Read timed out', '服务器响应超时，请稍后重试');

-- 加入购物车的规则链：普通业务查限购与库存、查资格、加入；个性化业务只加入定制商品
INSERT INTO PM_FUNCINFO (FUNCID, CLASSNAME, FUNCNAME) VALUES
  ('F001', 'AddShopping', 'shopNumCheck'),
  ('F002', 'AddShopping', 'shopQualiCheck'),
  ('F003', 'AddShopping', 'stampAddShopping'),
  ('F004', 'AddShopping', 'gxhAddShopping');
INSERT INTO PM_SHOPPINGCHECK (BUSINO, FUNCID, CALLSEQ) VALUES
  ('66', 'F001', 1), ('66', 'F002', 2), ('66', 'F003', 3),
  ('67', 'F001', 1), ('67', 'F002', 2), ('67', 'F003', 3),
  ('68', 'F001', 1), ('68', 'F002', 2), ('68', 'F003', 3),
  ('71', 'F004', 1);


-- ==== 会员部分 ====
-- 性别：代码为整数（UserInfoEditorActivity 按代码找行、以代码保存）；新会员为 0 保密
INSERT INTO PM_ARRAYSERVICE (SERVICEKEY, SERVICECODE, SERVICENAME) VALUES
  ('SEX', '1', '男'), ('SEX', '2', '女'), ('SEX', '0', '保密'),
  ('LOTTERYTYPE', '1', '摇号预订'), ('LOTTERYTYPE', '2', '直接预订'),
  ('LOGISTCOMPANY', '01', 'EMS 特快专递'), ('LOGISTCOMPANY', '02', '快递包裹'),
  ('LOGISTCOMPANY', '03', '顺丰速运'), ('LOGISTCOMPANY', '04', '中通快递'),
  ('EXCHAGESTATUS', '01', '待审核'), ('EXCHAGESTATUS', '02', '审核通过，请寄回商品'),
  ('EXCHAGESTATUS', '04', '商品已寄回'), ('EXCHAGESTATUS', '05', '已撤销'),
  ('COMPLAINTSTATUS', '1', '待处理'), ('COMPLAINTSTATUS', '2', '已撤销');

INSERT INTO PM_AREA (AREACODE, AREANAME, PARENTCODE, AREALEVEL) VALUES
  ('110000', '北京市', '', '2'),
    ('110100', '北京市', '110000', '3'),
      ('110101', '东城区', '110100', '4'), ('110102', '西城区', '110100', '4'), ('110105', '朝阳区', '110100', '4'),
  ('320000', '江苏省', '', '2'),
    ('320100', '南京市', '320000', '3'),
      ('320102', '玄武区', '320100', '4'), ('320104', '秦淮区', '320100', '4'),
    ('320500', '苏州市', '320000', '3'),
      ('320505', '虎丘区', '320500', '4'), ('320506', '吴中区', '320500', '4'),
  ('330000', '浙江省', '', '2'),
    ('330100', '杭州市', '330000', '3'),
      ('330102', '上城区', '330100', '4'), ('330106', '西湖区', '330100', '4'),
    ('330200', '宁波市', '330000', '3'),
      ('330203', '海曙区', '330200', '4'), ('330212', '鄞州区', '330200', '4'),
  ('440000', '广东省', '', '2'),
    ('440100', '广州市', '440000', '3'),
      ('440103', '荔湾区', '440100', '4'), ('440104', '越秀区', '440100', '4'),
    ('440300', '深圳市', '440000', '3'),
      ('440303', '罗湖区', '440300', '4'), ('440304', '福田区', '440300', '4');

-- 自提点地区：与 data.json 的 branches 一致；REGIONCLASS 1 直辖市、2 省（市随其省）
INSERT INTO PM_ZITIAREA (AREACODE, AREANAME, PARENTCODE, REGIONCLASS) VALUES
  ('110000', '北京市', '', '1'), ('110100', '北京市', '110000', '1'),
  ('320000', '江苏省', '', '2'), ('320100', '南京市', '320000', '2'), ('320500', '苏州市', '320000', '2'),
  ('440000', '广东省', '', '2'), ('440100', '广州市', '440000', '2'), ('440300', '深圳市', '440000', '2');
