// Replacement of the app's backend for tests and the start: the rules of every /promise/clientAPI/ call.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubserver.StubServer.Action;
import stubserver.StubServer.Block;
import stubserver.StubServer.Comment;
import stubserver.StubServer.Join;
import stubserver.StubServer.Message;
import stubserver.StubServer.PayRecord;
import stubserver.StubServer.Promise;
import stubserver.StubServer.Report;
import stubserver.StubServer.Review;
import stubserver.StubServer.Upload;
import stubserver.StubServer.User;
import stubserver.StubServer.Withdrawal;

final class Api {

	static final int PAGE = 10;
	static final String[] BANKS = { "中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行", "招商银行", "中国邮政储蓄银行",
			"中信银行", "浦发银行", "民生银行", "兴业银行", "光大银行", "华夏银行", "平安银行", "广发银行" };
	static final String[] CITIES = { "北京市", "上海市", "天津市", "重庆市", "广州市", "深圳市", "成都市", "武汉市", "杭州市", "南京市", "西安市",
			"沈阳市", "哈尔滨市", "长春市", "大连市", "青岛市", "济南市", "郑州市", "长沙市", "南昌市", "福州市", "厦门市", "昆明市", "贵阳市",
			"南宁市", "海口市", "兰州市", "乌鲁木齐市", "拉萨市", "呼和浩特市", "太原市", "石家庄市", "合肥市", "苏州市", "银川市", "西宁市" };
	static final double[][] COORDS = { { 39.9042, 116.4074 }, { 31.2304, 121.4737 }, { 39.3434, 117.3616 }, { 29.5630, 106.5516 },
			{ 23.1291, 113.2644 }, { 22.5431, 114.0579 }, { 30.5728, 104.0668 }, { 30.5928, 114.3055 }, { 30.2741, 120.1551 },
			{ 32.0603, 118.7969 }, { 34.3416, 108.9398 }, { 41.8057, 123.4315 }, { 45.8038, 126.5350 }, { 43.8171, 125.3235 },
			{ 38.9140, 121.6147 }, { 36.0671, 120.3826 }, { 36.6512, 117.1201 }, { 34.7466, 113.6254 }, { 28.2282, 112.9388 },
			{ 28.6820, 115.8579 }, { 26.0745, 119.2965 }, { 24.4798, 118.0894 }, { 25.0389, 102.7183 }, { 26.6470, 106.6302 },
			{ 22.8170, 108.3665 }, { 20.0440, 110.1999 }, { 36.0611, 103.8343 }, { 43.8256, 87.6168 }, { 29.6520, 91.1721 },
			{ 40.8424, 111.7490 }, { 37.8706, 112.5489 }, { 38.0428, 114.5149 }, { 31.8206, 117.2272 }, { 31.2989, 120.5853 },
			{ 38.4872, 106.2309 }, { 36.6171, 101.7782 } };

	private final StubServer s;
	private final Random random = new Random();

	Api(StubServer s) {
		this.s = s;
	}

	/** The reply to one call, or null for an unknown name. */
	Map<String, Object> call(String name, Map<String, String> p, Upload file) {
		switch (name) {
		case "getConfirmCode":
			return getConfirmCode(p);
		case "registerPhone":
			return registerPhone(p);
		case "verifySerial":
			return verifySerial(p);
		case "setNewPwd":
			return setNewPwd(p);
		case "phoneLogin":
			return phoneLogin(p);
		case "getNewVersion":
			return obj("status", "1", "strMsg", "获取成功", "version", s.version, "code", s.versionCode, "path", s.versionPath,
					"content", s.versionContent, "idx", 1);
		}
		User me = s.byToken(p.get("token"));
		if (me == null)
			return reply("-7", "您的当前账号在其他设备登录，请重新登录。");
		switch (name) {
		case "userLogout":
			me.token = "";
			return ok("已退出登录");
		case "deleteUser":
			me.deleted = true;
			me.token = "";
			return ok("账号已注销");
		case "updateUserInfo":
			return updateUserInfo(me, p);
		case "updateUserPrice":
			double price = d(p.get("price"), Double.NaN);
			if (Double.isNaN(price) || price < 0)
				return reply("-1", "请填写正确的赴约价格！");
			me.price = price;
			return ok("赴约价格设置成功");
		case "updateZhifubaoAccount":
			me.zhifuAccount = str(p, "accountName");
			return ok("支付宝账号添加成功");
		case "getBankList":
			List<Object> banks = new ArrayList<Object>();
			for (int i = 0; i < BANKS.length; i++)
				banks.add(obj("bankID", i, "bankName", BANKS[i]));
			return list("bankList", banks);
		case "updateBankAccount":
			me.bankCardNo = str(p, "cardNo");
			me.bankCardType = (int) d(p.get("cardType"), 0);
			me.bankID = (int) d(p.get("bankID"), 0);
			me.bankAccountName = str(p, "accountName");
			return ok("银行卡添加成功");
		case "getUserMoney":
			return put(ok("获取成功"), "money", me.money);
		case "getPayInfoList":
			return getPayInfoList(me, p);
		case "requestRecharge":
			return requestRecharge(me, p);
		case "getOtherUserInfo":
			return getOtherUserInfo(p);
		case "addComment":
			return addComment(me, p);
		case "getCommentList":
			return getCommentList(p);
		case "reportFriend":
			Report rep = new Report();
			rep.reporterID = me.userID;
			rep.targetID = lng(p.get("coupleID"));
			rep.content = str(p, "content");
			rep.imgPath = str(p, "imgPath");
			rep.time = System.currentTimeMillis();
			s.reports.add(rep);
			return ok("投诉已提交，我们会尽快处理");
		case "submitPromiseInfo":
			return submitPromiseInfo(me, p);
		case "getSelWaitUserList":
			return getSelWaitUserList(me, p);
		case "cancelPromiseByUserID":
			for (Promise q : s.promises)
				if (q.makerID == me.userID && q.state == 0)
					q.cancelled = true;
			return ok("约会已取消");
		case "getAroundPromiseList":
			return getAroundPromiseList(me, p);
		case "setPromiseJoin":
			return setPromiseJoin(me, p);
		case "stopPromise":
		case "restartPromise":
			Promise sq = promise(p);
			if (sq == null || sq.makerID != me.userID)
				return reply("-1", "约会不存在");
			sq.stopped = name.equals("stopPromise");
			return ok(sq.stopped ? "约会已停止" : "约会已重新发布");
		case "selAndZhifuToUser":
			return selAndZhifuToUser(me, p);
		case "setChatStateInPromise":
			Promise cq = promise(p);
			if (cq == null || cq.partnerID != me.userID || (cq.state != 2 && cq.state != 3))
				return reply("-1", "约会不存在");
			cq.joinerAcked = true;
			cq.readBy.add(me.userID);
			return ok("对方已选择您，快去聊天吧");
		case "getCreatedPromiseList":
		case "getJoinedPromiseList":
			return myPromises(me, p, name.equals("getCreatedPromiseList"));
		case "deletePromise":
			return deletePromise(me, p);
		case "confirmZhifu":
			return confirmZhifu(me, p);
		case "agreePromiseState":
		case "setPromiseFailState":
			return decide(me, p, name.equals("agreePromiseState"));
		case "sendMessage":
			return sendMessage(me, p, file);
		case "getLastMessageList":
			return getLastMessageList(me, p);
		case "getNoReceivedMsgList":
			List<Object> msgs = new ArrayList<Object>();
			for (Message m : s.messages)
				if (m.toID == me.userID && m.fromID == lng(p.get("coupleID")) && !m.delivered && !m.hiddenFor.contains(me.userID)) {
					m.delivered = true;
					msgs.add(msgItem(m, me));
				}
			return list("msgList", msgs);
		case "getMsgFromID":
			for (Message m : s.messages)
				if (m.msgID == (int) lng(p.get("msgID")) && m.toID == me.userID)
					return putAll(ok("获取成功"), msgItem(m, me));
			return reply("-1", "消息不存在");
		case "deleteChattingHistory":
			for (Message m : s.messages)
				if (between(m, me.userID, lng(p.get("coupleID"))))
					m.hiddenFor.add(me.userID);
			return ok("清空记录成功");
		case "cancelFriend":
			Block b = new Block();
			b.userID = me.userID;
			b.blockedID = lng(p.get("coupleID"));
			if (!blocked(b.userID, b.blockedID))
				s.blocks.add(b);
			return ok("你将不再收到对方的信息");
		case "getFriendList":
			return getFriendList(me, p);
		case "getPushCountInfo":
			return getPushCountInfo(me);
		case "uploadFile":
		case "changeUserPhoto":
		case "changeBackground":
		case "changeFriendSpaceImg":
			return upload(me, name, p, file);
		case "getFriendActionList":
			return getFriendActionList(me, p);
		case "getMyActionList":
			return getMyActionList(me, p);
		case "getActionReviewList":
			return getActionReviewList(me, p);
		case "setActionPraise":
			return setActionPraise(me, p);
		case "createActionReview":
			return createActionReview(me, p);
		case "createAction":
			return createAction(me, p);
		case "delAction":
			return delAction(me, p);
		}
		return null;
	}

	/** Alipay's asynchronous notice: body carries the userID. */
	String payNotice(Map<String, String> p) {
		User u = s.users.get(lng(p.get("body")));
		String st = str(p, "trade_status");
		double amount = d(p.containsKey("total_amount") ? p.get("total_amount") : p.get("total_fee"), 0);
		if (u == null || amount <= 0 || !(st.equals("TRADE_SUCCESS") || st.equals("TRADE_FINISHED")))
			return "fail";
		u.money = round(u.money + amount);
		pay(u.userID, "充值", amount);
		return "success";
	}

	/** The city of the table nearest to "lat,lng", in the shape of the geocoder the app calls. */
	static Map<String, Object> geocode(String location) {
		String[] ll = location == null ? new String[0] : location.split(",");
		if (ll.length != 2)
			return obj("status", "INVALID_PARAMETERS");
		double lat = d(ll[0], 0), lng = d(ll[1], 0);
		int best = 0;
		for (int i = 1; i < CITIES.length; i++)
			if (km(lat, lng, COORDS[i][0], COORDS[i][1]) < km(lat, lng, COORDS[best][0], COORDS[best][1]))
				best = i;
		return obj("status", "OK", "result", obj("location", obj("lat", lat, "lng", lng), "addressComponent", obj("city", CITIES[best])));
	}

	// ---- account

	private Map<String, Object> getConfirmCode(Map<String, String> p) {
		String phone = str(p, "phone");
		if (phone.equals(""))
			return reply("-1", "请输入手机号！");
		String code = String.format("%06d", random.nextInt(1000000));
		s.codes.put(phone, code);
		System.out.println("[stub sms] " + phone + " 验证码 " + code);
		return ok("验证码已发送，请注意查收");
	}

	private Map<String, Object> registerPhone(Map<String, String> p) {
		String phone = str(p, "phone");
		if (s.user(phone) != null)
			return reply("-1", "该手机号已注册");
		if (!str(p, "code").equals(s.codes.get(phone)))
			return reply("-1", "验证码错误");
		s.codes.remove(phone);
		User u = new User();
		u.userID = s.nextUserID++;
		u.phone = phone;
		u.password = str(p, "pwd");
		u.latitude = d(p.get("latitude"), 0);
		u.longitude = d(p.get("longitude"), 0);
		u.clientID = str(p, "clientID");
		u.deviceType = str(p, "deviceType");
		s.users.put(u.userID, u);
		return putAll(ok("注册成功"), profile(u, true));
	}

	private Map<String, Object> verifySerial(Map<String, String> p) {
		String phone = str(p, "phone");
		if (s.user(phone) == null)
			return reply("-1", "该手机号未注册");
		if (!str(p, "code").equals(s.codes.get(phone)))
			return reply("-1", "验证码错误");
		s.codes.remove(phone);
		s.verified.add(phone);
		return ok("验证成功");
	}

	private Map<String, Object> setNewPwd(Map<String, String> p) {
		String phone = str(p, "phone");
		User u = s.user(phone);
		if (u == null || !s.verified.remove(phone))
			return reply("-1", "请先验证手机号");
		u.password = str(p, "pwd");
		return ok("密码设置成功");
	}

	private Map<String, Object> phoneLogin(Map<String, String> p) {
		User u = s.user(str(p, "phone"));
		if (u == null)
			return reply("-1", "该手机号未注册");
		if (!u.password.equals(str(p, "pwd")))
			return reply("-1", "密码错误");
		u.token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
		double lat = d(p.get("latitude"), 0), lng = d(p.get("longitude"), 0);
		if (lat != 0 || lng != 0) {
			u.latitude = lat;
			u.longitude = lng;
		}
		u.clientID = str(p, "clientID");
		u.deviceType = str(p, "deviceType");
		u.deviceID = str(p, "deviceID");
		return putAll(ok("登录成功"), profile(u, true));
	}

	/** The UserItem keys; the owner also gets the private ones. */
	private static Map<String, Object> profile(User u, boolean own) {
		Map<String, Object> m = obj("userID", u.userID, "nickName", u.nickName, "photo", u.photo, "background", u.background,
				"introImgPath", u.introImgPath, "birthName", u.birthName, "sex", u.sex, "age", u.age, "height", u.height, "weight", u.weight,
				"education", u.education, "birthDoID", u.birthDoID, "birthCityID", u.birthCityID, "bustSize", u.bustSize, "waistSize",
				u.waistSize, "sacralSize", u.sacralSize, "price", u.price, "chatBack", "",
				"userState", u.token.equals("") ? 1 : 0);
		if (own)
			putAll(m, obj("phone", u.phone, "token", u.token, "password", "", "latitude", u.latitude, "longitude", u.longitude,
					"clientID", u.clientID, "money", u.money, "zhifuAccount", u.zhifuAccount, "bankID", u.bankID, "bankCardNo",
					u.bankCardNo, "bankCardType", u.bankCardType, "bankAccountName", u.bankAccountName));
		return m;
	}

	private Map<String, Object> updateUserInfo(User me, Map<String, String> p) {
		me.nickName = str(p, "nickName");
		me.age = (int) d(p.get("age"), 0);
		me.height = (int) d(p.get("height"), 0);
		me.weight = (int) d(p.get("weight"), 0);
		me.education = (int) d(p.get("education"), 0);
		me.birthDoID = (int) d(p.get("birthDoID"), 0);
		me.birthCityID = (int) d(p.get("birthCityID"), 0);
		me.birthName = str(p, "birthName");
		me.sex = (int) d(p.get("sex"), 0);
		me.bustSize = (int) d(p.get("bustSize"), 0);
		me.waistSize = (int) d(p.get("waistSize"), 0);
		me.sacralSize = (int) d(p.get("sacralSize"), 0);
		me.introImgPath = str(p, "introImgPath");
		return ok("个人资料保存成功");
	}

	// ---- money and ratings

	private Map<String, Object> getPayInfoList(User me, Map<String, String> p) {
		List<PayRecord> mine = s.payRecords(me.userID);
		Collections.reverse(mine);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		List<Object> l = new ArrayList<Object>();
		for (PayRecord r : page(mine, p.get("page")))
			l.add(obj("payAmount", r.payAmount, "kindStr", r.kindStr, "makeTime", f.format(new Date(r.time))));
		return list("payInfoList", l);
	}

	/** A withdrawal; kind is the index in the list of the user's accounts (Alipay first, then the card). */
	private Map<String, Object> requestRecharge(User me, Map<String, String> p) {
		List<String> accounts = new ArrayList<String>();
		if (!me.zhifuAccount.equals(""))
			accounts.add("支付宝 " + me.zhifuAccount);
		if (!me.bankCardNo.equals(""))
			accounts.add(BANKS[Math.max(0, Math.min(me.bankID, BANKS.length - 1))] + " " + me.bankCardNo);
		int kind = (int) d(p.get("kind"), -1);
		double amount = d(p.get("price"), Double.NaN);
		if (kind < 0 || kind >= accounts.size())
			return reply("-1", "请先添加收款账户");
		if (Double.isNaN(amount) || amount <= 0)
			return reply("-1", "请填写正确的提现金额！");
		if (amount > me.money)
			return reply("-1", "余额不足");
		me.money = round(me.money - amount);
		Withdrawal w = new Withdrawal();
		w.userID = me.userID;
		w.account = accounts.get(kind);
		w.amount = amount;
		w.time = System.currentTimeMillis();
		s.withdrawals.add(w);
		pay(me.userID, "提现", -amount);
		return ok("提现申请已提交");
	}

	private Map<String, Object> getOtherUserInfo(Map<String, String> p) {
		User u = s.users.get(lng(p.get("otherUserID")));
		if (u == null || u.deleted)
			return reply("-1", "用户不存在");
		int sent = 0, received = 0;
		for (Promise q : s.promises)
			if (q.state == 2 || q.state == 3 || q.state == 4) {
				if (q.makerID == u.userID)
					sent++;
				if (q.partnerID == u.userID)
					received++;
			}
		Comment recent = null;
		for (Comment c : s.comments)
			if (c.targetUserID == u.userID)
				recent = c;
		return obj("status", "1", "strMsg", "获取成功", "userInfo", profile(u, false), "countInfo",
				obj("sendCount", sent, "receiveCount", received), "recentCommentInfo", recent == null ? obj() : commentItem(recent));
	}

	private Map<String, Object> addComment(User me, Map<String, String> p) {
		User t = s.users.get(lng(p.get("targetUserID")));
		int mark = (int) d(p.get("mark"), 0);
		if (t == null || mark < 1 || mark > 5)
			return reply("-1", "评价失败");
		Comment c = new Comment();
		c.commentID = s.nextID++;
		c.userID = me.userID;
		c.targetUserID = t.userID;
		c.content = str(p, "content");
		c.mark = mark;
		c.makeTime = System.currentTimeMillis();
		s.comments.add(c);
		return ok("评价成功");
	}

	private Map<String, Object> getCommentList(Map<String, String> p) {
		List<Comment> about = new ArrayList<Comment>();
		for (Comment c : s.comments)
			if (c.targetUserID == lng(p.get("otherUserID")))
				about.add(0, c);
		List<Object> l = new ArrayList<Object>();
		for (Comment c : page(about, p.get("page")))
			l.add(commentItem(c));
		return list("commentList", l);
	}

	private Map<String, Object> commentItem(Comment c) {
		User a = s.users.get(c.userID);
		return obj("commentID", c.commentID, "userID", c.userID, "targetUserID", c.targetUserID, "makeTime", c.makeTime, "nickName",
				a.nickName, "photo", a.photo, "content", c.content, "mark", c.mark);
	}

	// ---- promises

	private Map<String, Object> submitPromiseInfo(User me, Map<String, String> p) {
		Promise q = new Promise();
		q.promiseID = s.nextID++;
		q.makerID = me.userID;
		q.baseType = (int) d(p.get("baseType"), 0);
		q.receiverSex = (int) d(p.get("receiverSex"), 0);
		q.actionID = (int) d(p.get("actionID"), 8);
		q.actionContent = str(p, "actionContent");
		q.makeTime = System.currentTimeMillis();
		q.latitude = me.latitude;
		q.longitude = me.longitude;
		s.promises.add(q);
		return put(ok("约会发布成功"), "promiseID", q.promiseID);
	}

	/** Applicants to the caller's latest open promise after recID, oldest first. */
	private Map<String, Object> getSelWaitUserList(User me, Map<String, String> p) {
		Promise cur = null;
		for (Promise q : s.promises)
			if (q.makerID == me.userID && q.state == 0 && !q.cancelled)
				cur = q;
		List<Object> l = new ArrayList<Object>();
		for (Join j : s.joins)
			if (cur != null && j.promiseID == cur.promiseID && !j.chosen && j.recID > lng(p.get("recID"))) {
				User u = s.users.get(j.joinerID);
				l.add(obj("recID", j.recID, "joinerID", u.userID, "photo", u.photo, "price", u.price, "distance",
						km(me.latitude, me.longitude, u.latitude, u.longitude)));
			}
		return list("userInfoList", l);
	}

	/**
	 * The state of a promise as the viewer sees it in the around list: 0 open to join, 1 joined and
	 * waiting, 7 joined but closed or someone else chosen, 2 the viewer was chosen; -1 not listed.
	 */
	private int aroundState(Promise q, User me) {
		if (q.makerID == me.userID || q.cancelled)
			return -1;
		Join j = join(q, me.userID);
		if (j == null)
			return q.state == 0 && !q.stopped && q.receiverSex == me.sex ? 0 : -1;
		if (q.partnerID == me.userID)
			return q.state == 2 || q.state == 3 ? 2 : -1;
		if (q.state == 4 || q.state == 6)
			return -1;
		return q.state == 0 && !q.stopped ? 1 : 7;
	}

	private Map<String, Object> getAroundPromiseList(final User me, Map<String, String> p) {
		List<Promise> rows = new ArrayList<Promise>();
		for (Promise q : s.promises)
			if (aroundState(q, me) >= 0)
				rows.add(0, q);
		Collections.sort(rows, new Comparator<Promise>() {
			public int compare(Promise a, Promise b) {
				return Double.compare(km(me.latitude, me.longitude, a.latitude, a.longitude), km(me.latitude, me.longitude, b.latitude, b.longitude));
			}
		});
		List<Object> l = new ArrayList<Object>();
		for (Promise q : page(rows, p.get("page"))) {
			User mk = s.users.get(q.makerID);
			l.add(obj("promiseID", q.promiseID, "makerID", q.makerID, "nickName", mk.nickName, "photo", mk.photo, "sex", mk.sex, "makeTime",
					q.makeTime, "distance", km(me.latitude, me.longitude, q.latitude, q.longitude), "actionID", q.actionID, "baseType",
					q.baseType, "actionContent", q.actionContent, "promiseState", aroundState(q, me), "isRead",
					q.readBy.contains(me.userID) ? 1 : 0));
			q.readBy.add(me.userID);
		}
		return list("promiseList", l);
	}

	private Map<String, Object> setPromiseJoin(User me, Map<String, String> p) {
		Promise q = promise(p);
		if (q == null || q.cancelled || q.stopped || q.state != 0)
			return reply("-1", "该约会已结束");
		if (join(q, me.userID) != null)
			return reply("-1", "您已经应约了，请等待对方选择");
		Join j = new Join();
		j.recID = s.nextID++;
		j.promiseID = q.promiseID;
		j.joinerID = me.userID;
		j.time = System.currentTimeMillis();
		s.joins.add(j);
		q.readBy.add(me.userID);
		return ok("应约成功，请等待对方选择");
	}

	/** The maker pays the chosen applicant's price from the balance; the money is held until confirmZhifu. */
	private Map<String, Object> selAndZhifuToUser(User me, Map<String, String> p) {
		Promise q = promise(p);
		if (q == null || q.makerID != me.userID || q.cancelled || q.state != 0)
			return reply("-1", "该约会不能再选择应约人");
		Join j = join(q, lng(p.get("receiverID")));
		if (j == null)
			return reply("-1", "对方没有应约");
		double price = Math.max(0, s.users.get(j.joinerID).price);
		if (me.money < price)
			return reply("-1", "余额不足，请先充值");
		me.money = round(me.money - price);
		q.paid = price;
		q.partnerID = j.joinerID;
		q.state = 2;
		j.chosen = true;
		pay(me.userID, "约会支付", -price);
		return ok("支付成功");
	}

	private Map<String, Object> myPromises(User me, Map<String, String> p, boolean created) {
		List<Promise> rows = new ArrayList<Promise>();
		for (Promise q : s.promises) {
			long other = created ? q.partnerID : q.makerID;
			boolean mine = created ? q.makerID == me.userID && !q.makerHidden : q.partnerID == me.userID && !q.joinerHidden;
			if (mine && other != 0 && s.users.get(other).nickName.contains(str(p, "searchKey")))
				rows.add(0, q);
		}
		List<Object> l = new ArrayList<Object>();
		for (Promise q : page(rows, p.get("page"))) {
			User o = s.users.get(created ? q.partnerID : q.makerID);
			l.add(obj("promiseID", q.promiseID, "userID", o.userID, "nickName", o.nickName, "photo", o.photo, "sex", o.sex, "makeTime",
					q.makeTime, "promiseState", q.state, "distance", km(me.latitude, me.longitude, o.latitude, o.longitude), "price", q.paid,
					"isMsg", (created ? q.makerAnswered : q.joinerAnswered) ? 1 : 0, "baseType", q.baseType, "actionID", q.actionID,
					"actionContent", q.actionContent));
		}
		return list("promiseList", l);
	}

	private Map<String, Object> deletePromise(User me, Map<String, String> p) {
		Promise q = promise(p);
		boolean maker = "1".equals(p.get("kind"));
		if (q == null || (maker ? q.makerID : q.partnerID) != me.userID || (q.state != 4 && q.state != 6))
			return reply("-1", "只能删除已完成或失败的约会");
		if (maker)
			q.makerHidden = true;
		else
			q.joinerHidden = true;
		return ok("删除成功");
	}

	private Map<String, Object> confirmZhifu(User me, Map<String, String> p) {
		Promise q = promise(p);
		if (q == null || q.makerID != me.userID || (q.state != 2 && q.state != 3))
			return reply("-1", "该约会不能确认支付");
		User partner = s.users.get(q.partnerID);
		partner.money = round(partner.money + q.paid);
		pay(partner.userID, "约会收入", q.paid);
		q.state = 4;
		return ok("已确认支付给对方");
	}

	/**
	 * One side's answer in the chat (isSender "0" maker, "1" chosen joiner): agreeing twice makes the
	 * state 3; failing makes it 6 and refunds the maker, and when the maker fails, the remaining
	 * applicants move to a reopened copy whose promiseID is returned.
	 */
	private Map<String, Object> decide(User me, Map<String, String> p, boolean agree) {
		Promise q = promise(p);
		boolean maker = "0".equals(p.get("isSender"));
		if (q == null || (maker ? q.makerID : q.partnerID) != me.userID || (q.state != 2 && q.state != 3))
			return reply("-1", "该约会的状态不能更改");
		if (maker)
			q.makerAnswered = true;
		else
			q.joinerAnswered = true;
		if (agree) {
			if (q.makerAnswered && q.joinerAnswered)
				q.state = 3;
			return ok(maker ? "您已确定约TA" : "您已确定赴约");
		}
		q.state = 6;
		User mk = s.users.get(q.makerID);
		mk.money = round(mk.money + q.paid);
		pay(mk.userID, "约会失败退款", q.paid);
		if (!maker)
			return put(ok("您已取消赴约"), "promiseID", 0);
		Promise c = new Promise();
		c.promiseID = s.nextID++;
		c.makerID = q.makerID;
		c.baseType = q.baseType;
		c.receiverSex = q.receiverSex;
		c.actionID = q.actionID;
		c.actionContent = q.actionContent;
		c.latitude = q.latitude;
		c.longitude = q.longitude;
		c.makeTime = System.currentTimeMillis();
		s.promises.add(c);
		for (Join j : s.joins)
			if (j.promiseID == q.promiseID && !j.chosen)
				j.promiseID = c.promiseID;
		return put(ok("请重新选择应约人"), "promiseID", c.promiseID);
	}

	// ---- chat

	private Map<String, Object> sendMessage(User me, Map<String, String> p, Upload file) {
		User to = s.users.get(lng(p.get("coupleID")));
		if (to == null || to.deleted)
			return reply("-1", "对方不存在");
		if (blocked(to.userID, me.userID))
			return reply("-1", "对方已拒收您的消息");
		Message m = new Message();
		m.msgID = s.nextID++;
		m.fromID = me.userID;
		m.toID = to.userID;
		m.fileType = (int) d(p.get("fileType"), 1);
		m.bigo = str(p, "bigo");
		m.msgTime = System.currentTimeMillis();
		String path = "";
		if (m.fileType == 2 || m.fileType == 3) {
			if (file == null || file.data.length == 0)
				return reply("-1", "文件上传失败");
			path = s.store(m.fileType == 2 ? "chat" : "voice", m.fileType == 2 ? ".jpg" : ".mp3", file.data);
			m.content = path;
		} else
			m.content = str(p, "content");
		s.messages.add(m);
		return put(put(ok("发送成功"), "msgID", m.msgID), "filePath", path);
	}

	/** A message as its receiver reads it: coupleID, nickName and photo are the sender's. */
	private Map<String, Object> msgItem(Message m, User me) {
		User from = s.users.get(m.fromID);
		return obj("msgID", m.msgID, "coupleID", m.fromID, "myID", me.userID, "nickName", from.nickName, "photo", from.photo, "isVIP", 0,
				"content", m.content, "fileType", m.fileType, "bigo", m.bigo, "voicePlay", "0", "msgTime", m.msgTime, "noReadCount", 0);
	}

	/** One row per partner with the last message, newest first, filtered by the partner's nickName. */
	private Map<String, Object> getLastMessageList(User me, Map<String, String> p) {
		Map<Long, Message> last = new LinkedHashMap<Long, Message>();
		for (Message m : s.messages)
			if ((m.fromID == me.userID || m.toID == me.userID) && !m.hiddenFor.contains(me.userID)) {
				long other = m.fromID == me.userID ? m.toID : m.fromID;
				last.remove(other);
				last.put(other, m);
			}
		List<Long> partners = new ArrayList<Long>(last.keySet());
		Collections.reverse(partners);
		List<Long> rows = new ArrayList<Long>();
		for (Long other : partners)
			if (s.users.get(other).nickName.contains(str(p, "searchKey")))
				rows.add(other);
		List<Object> l = new ArrayList<Object>();
		for (Long other : page(rows, p.get("page"))) {
			User o = s.users.get(other);
			Message m = last.get(other);
			l.add(obj("coupleID", other, "myID", me.userID, "nickName", o.nickName, "photo", o.photo, "isVIP", 0, "msgID", m.msgID,
					"content", m.content, "fileType", m.fileType, "bigo", m.bigo, "msgTime", m.msgTime, "noReadCount", unread(me, other)));
		}
		return list("msgList", l);
	}

	private Map<String, Object> getFriendList(User me, Map<String, String> p) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (User u : s.users.values()) {
			if (!friends(me.userID, u.userID))
				continue;
			Message last = null;
			for (Message m : s.messages)
				if (between(m, me.userID, u.userID) && !m.hiddenFor.contains(me.userID))
					last = m;
			Promise shared = null;
			for (Promise q : s.promises)
				if (q.makerID == me.userID && q.partnerID == u.userID || q.makerID == u.userID && q.partnerID == me.userID)
					shared = q;
			boolean maker = shared != null && shared.makerID == me.userID;
			rows.add(obj("friendID", u.userID, "nickName", u.nickName, "photo", u.photo, "lastContent", last == null ? "" : last.content,
					"msgType", last == null ? 0 : last.fileType, "msgTime", last == null ? 0L : last.msgTime, "noReadCount", unread(me, u.userID),
					"promiseID", shared == null ? 0 : shared.promiseID, "isSender", maker ? 0 : 1, "isMsg",
					shared == null || (maker ? shared.makerAnswered : shared.joinerAnswered) ? 1 : 0));
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare((Long) b.get("msgTime"), (Long) a.get("msgTime"));
			}
		});
		return list("friendList", new ArrayList<Object>(page(rows, p.get("page"))));
	}

	private int unread(User me, long from) {
		int n = 0;
		for (Message m : s.messages)
			if (m.fromID == from && m.toID == me.userID && !m.delivered && !m.hiddenFor.contains(me.userID))
				n++;
		return n;
	}

	/** Badges: unread open promises around, being chosen, news in the friend space, undelivered messages. */
	private Map<String, Object> getPushCountInfo(User me) {
		int newPromise = 0, selUser = 0, friendSpace = 0, chatting = 0;
		for (Promise q : s.promises) {
			if (aroundState(q, me) == 0 && !q.readBy.contains(me.userID))
				newPromise++;
			if (q.partnerID == me.userID && (q.state == 2 || q.state == 3) && !q.joinerAcked)
				selUser++;
		}
		for (Action a : s.actions) {
			if (a.userIdx != me.userID && a.actionIdx >= me.spaceSeen && friends(me.userID, a.userIdx))
				friendSpace++;
			if (a.userIdx == me.userID)
				for (Long seq : a.praise.values())
					if (seq >= me.spaceSeen)
						friendSpace++;
		}
		for (Review r : s.reviews) {
			Action a = action(String.valueOf(r.actionIdx));
			if (a != null && a.userIdx == me.userID && r.userIdx != me.userID && r.arIdx >= me.spaceSeen)
				friendSpace++;
		}
		for (Message m : s.messages)
			if (m.toID == me.userID && !m.delivered && !m.hiddenFor.contains(me.userID))
				chatting++;
		return obj("status", "1", "strMsg", "获取成功", "newPromise", newPromise, "selUser", selUser, "friendSpace", friendSpace, "chatting",
				chatting);
	}

	// ---- uploads

	private Map<String, Object> upload(User me, String name, Map<String, String> p, Upload file) {
		if (file == null || file.data.length == 0)
			return reply("-1", "上传失败，没有收到文件");
		int dot = file.name.lastIndexOf('.');
		String ext = dot < 0 ? ".jpg" : file.name.substring(dot);
		if (name.equals("uploadFile")) {
			String kind = str(p, "kind");
			String dir = kind.equals("1") ? "intro" : kind.equals("2") ? "report" : kind.equals("3") ? "action" : "file";
			return put(ok("上传成功"), "filePath", s.store(dir, ext, file.data));
		}
		String path = s.store(name.equals("changeUserPhoto") ? "photo" : "background", ext, file.data);
		if (name.equals("changeUserPhoto"))
			me.photo = path;
		else
			me.background = path;
		return put(ok("上传成功"), "file", path);
	}

	// ---- friend space ("0" parameter error, "-3" not allowed)

	private Map<String, Object> getFriendActionList(User me, Map<String, String> p) {
		int pg = (int) d(p.get("pageNum"), -1);
		if (pg < 0)
			return reply("0", "参数错误！");
		List<Action> rows = new ArrayList<Action>();
		for (Action a : s.actions)
			if (a.userIdx == me.userID || friends(me.userID, a.userIdx))
				rows.add(0, a);
		List<Object> l = new ArrayList<Object>(), rl = new ArrayList<Object>();
		for (Action a : page(rows, String.valueOf(pg))) {
			l.add(actionItem(a, me));
			for (Review r : s.reviews)
				if (r.actionIdx == a.actionIdx)
					rl.add(reviewItem(r));
		}
		if (pg == 0)
			me.spaceSeen = s.nextID;
		return obj("status", "1", "strMsg", "获取成功", "actionList", l, "actionReviewList", rl, "isMore",
				(pg + 1) * PAGE < rows.size() ? "1" : "0");
	}

	private Map<String, Object> getMyActionList(User me, Map<String, String> p) {
		User t = s.users.get(lng(p.get("targetIdx")));
		int pg = (int) d(p.get("pageNum"), -1);
		if (t == null || pg < 0)
			return reply("0", "参数错误！");
		if (t != me && !friends(me.userID, t.userID))
			return reply("-3", "你不能看他的相册！");
		List<Action> rows = new ArrayList<Action>();
		for (Action a : s.actions)
			if (a.userIdx == t.userID)
				rows.add(0, a);
		List<Object> l = new ArrayList<Object>();
		for (Action a : page(rows, String.valueOf(pg)))
			l.add(actionItem(a, me));
		return obj("status", "1", "strMsg", "获取成功", "actionList", l, "isMore", (pg + 1) * PAGE < rows.size() ? "1" : "0", "actImg",
				t.background, "photo", t.photo, "name", t.nickName, "alias", t.nickName);
	}

	private Map<String, Object> getActionReviewList(User me, Map<String, String> p) {
		Action a = action(p.get("actionIdx"));
		if (a == null)
			return reply("0", "参数错误！");
		if (a.userIdx != me.userID && !friends(me.userID, a.userIdx))
			return reply("-3", "你不能看他的评论！");
		List<Object> l = new ArrayList<Object>();
		for (Review r : s.reviews)
			if (r.actionIdx == a.actionIdx)
				l.add(reviewItem(r));
		return list("actionReviewList", l);
	}

	private Map<String, Object> setActionPraise(User me, Map<String, String> p) {
		Action a = action(p.get("actionIdx"));
		String type = str(p, "type");
		if (a == null || !(type.equals("1") || type.equals("0")))
			return reply("0", "参数错误！");
		if (a.userIdx == me.userID)
			return reply("-3", "这个话题是你发布的，不能自己赞！");
		if (type.equals("0")) {
			a.praise.remove(me.userID);
			return ok("赞取消成功！");
		}
		if (!a.praise.containsKey(me.userID))
			a.praise.put(me.userID, (long) s.nextID++);
		return ok("赞成功！");
	}

	private Map<String, Object> createActionReview(User me, Map<String, String> p) {
		Action a = action(p.get("actionIdx"));
		if (a == null || str(p, "content").equals(""))
			return reply("0", "参数错误！");
		if (a.userIdx != me.userID && !friends(me.userID, a.userIdx))
			return reply("-3", "你不能评论这个话题！");
		Review r = new Review();
		r.arIdx = s.nextID++;
		r.actionIdx = a.actionIdx;
		r.userIdx = me.userID;
		r.content = str(p, "content");
		r.logDate = System.currentTimeMillis();
		s.reviews.add(r);
		return put(ok("评论成功！"), "arIdx", r.arIdx);
	}

	private Map<String, Object> createAction(User me, Map<String, String> p) {
		if (str(p, "content").equals("") && str(p, "images").equals(""))
			return reply("0", "参数错误！");
		Action a = new Action();
		a.actionIdx = s.nextID++;
		a.userIdx = me.userID;
		a.content = str(p, "content");
		a.images = str(p, "images");
		a.permissionType = str(p, "permissionType");
		a.logDate = System.currentTimeMillis();
		s.actions.add(a);
		return put(ok("发布成功！"), "actionIdx", a.actionIdx);
	}

	private Map<String, Object> delAction(User me, Map<String, String> p) {
		Action a = action(p.get("actionIdx"));
		if (a == null)
			return reply("0", "参数错误！");
		if (a.userIdx != me.userID)
			return reply("-3", "这个话题不是你发布的，不能删除！");
		s.actions.remove(a);
		return ok("删除成功！");
	}

	private Map<String, Object> actionItem(Action a, User me) {
		User u = s.users.get(a.userIdx);
		return obj("actionIdx", String.valueOf(a.actionIdx), "relativeIdx", "", "type", a.type, "userIdx", String.valueOf(a.userIdx), "praiseCount",
				String.valueOf(a.praise.size()), "title", "", "content", a.content, "images", a.images, "linkUrl", "", "logDate", a.logDate,
				"alias", u.nickName, "isPraise", a.praise.containsKey(me.userID) ? "1" : "0", "photo", u.photo);
	}

	private Map<String, Object> reviewItem(Review r) {
		User u = s.users.get(r.userIdx);
		return obj("logIdx", String.valueOf(r.arIdx), "actionIdx", String.valueOf(r.actionIdx), "userIdx", String.valueOf(r.userIdx), "alias",
				u.nickName, "photo", u.photo, "logDate", r.logDate, "content", r.content, "toMemberIdx", "", "toMemberName", "", "type", "2");
	}

	// ---- shared rules

	/** Friends share a matched promise or a chat, and neither has blocked the other. */
	private boolean friends(long a, long b) {
		if (a == b || blocked(a, b) || blocked(b, a))
			return false;
		for (Promise q : s.promises)
			if (q.makerID == a && q.partnerID == b || q.makerID == b && q.partnerID == a)
				return true;
		for (Message m : s.messages)
			if (between(m, a, b))
				return true;
		return false;
	}

	private boolean blocked(long user, long other) {
		for (Block b : s.blocks)
			if (b.userID == user && b.blockedID == other)
				return true;
		return false;
	}

	private static boolean between(Message m, long a, long b) {
		return m.fromID == a && m.toID == b || m.fromID == b && m.toID == a;
	}

	private Promise promise(Map<String, String> p) {
		for (Promise q : s.promises)
			if (q.promiseID == lng(p.get("promiseID")))
				return q;
		return null;
	}

	private Join join(Promise q, long joinerID) {
		for (Join j : s.joins)
			if (j.promiseID == q.promiseID && j.joinerID == joinerID)
				return j;
		return null;
	}

	private Action action(String idx) {
		for (Action a : s.actions)
			if (a.actionIdx == lng(idx))
				return a;
		return null;
	}

	private void pay(long userID, String kind, double amount) {
		PayRecord r = new PayRecord();
		r.userID = userID;
		r.kindStr = kind;
		r.payAmount = amount;
		r.time = System.currentTimeMillis();
		s.payRecords.add(r);
	}

	// ---- helpers

	static <T> List<T> page(List<T> all, String page) {
		int from = Math.max(0, (int) d(page, 0)) * PAGE;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + PAGE));
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return Math.round(6371.0 * 2 * Math.asin(Math.sqrt(h)) * 1000) / 1000.0;
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static double d(String s, double dflt) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	static long lng(String s) {
		return (long) d(s, 0);
	}

	static String str(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> reply(String status, String msg) {
		return obj("status", status, "strMsg", msg);
	}

	static Map<String, Object> ok(String msg) {
		return reply("1", msg);
	}

	static Map<String, Object> put(Map<String, Object> m, String key, Object value) {
		m.put(key, value);
		return m;
	}

	static Map<String, Object> putAll(Map<String, Object> m, Map<String, Object> more) {
		m.putAll(more);
		return m;
	}

	static Map<String, Object> list(String key, List<Object> l) {
		return put(ok("获取成功"), key, l);
	}
}
