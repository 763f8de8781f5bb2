/*
 * Checks the wallet screens end to end: binding an Alipay account or a bank card, the balance and
 * its paged history, recharging through a scripted Alipay result, and withdrawing. Every test
 * registers a new user, opens the balance screen from the drawer and waits until its amount is
 * shown, because the screens load their data from the stub server asynchronously. The server's
 * user record is both set up directly before the screens open and read back afterwards to prove
 * what the app sent. Money credited through payNotice is what the balance and history screens
 * later show.
 */
package com.star.teyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest extends AppCase {

	/** A new registered user, logged in, on the balance screen opened from the drawer. */
	private zhanghuyueActivity balance(String phone) throws Exception {
		// Logs in with the fixed password, so the user must have been registered with "123456".
		return balance(login(phone, "123456"));
	}

	private zhanghuyueActivity balance(MainActivity main) throws Exception {
		main.findViewById(R.id.l_zhanghaoyue).performClick();
		zhanghuyueActivity b = next(main, zhanghuyueActivity.class);
		// The amount text always ends in 元 once it has loaded, so waiting for that suffix means
		// the balance arrived.
		waitFor("the balance", shows(b, R.id.tvCoin, "元"));
		return b;
	}

	/**
	 * A poll for waitFor that is true once the view's text contains the given piece; matching by
	 * containment lets callers pass only a suffix or a full line.
	 */
	private static Callable<Boolean> shows(final Activity a, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text(a, id).contains(text);
			}
		};
	}

	@Test
	public void bindAlipayAtTheWithdrawGate() throws Exception {
		String phone = registered("123456");
		zhanghuyueActivity b = balance(phone);
		// With no payout account bound, the withdraw button leads to the pay-mode screen instead
		// of the withdraw form.
		b.findViewById(R.id.llButton3).performClick();
		paymodeActivity mode = next(b, paymodeActivity.class);
		assertEquals("请选择收款方式", text(mode, R.id.tvTitle));
		// Nothing is chosen first, so going on opens the Alipay form; Alipay is the default
		// choice.
		click(mode, "下一步");
		addAlipayActivity add = next(mode, addAlipayActivity.class);
		type(add, R.id.etAccount, "pay@example.com");
		click(add, "确定");
		addSuccessActivity done = next(add, addSuccessActivity.class);
		assertEquals("添加成功", text(done, R.id.tvTitle));
		assertEquals("支付宝账号添加成功", toast());
		assertEquals("pay@example.com", server.user(phone).zhifuAccount);
		// Both the form and the mode screen finish once the account is saved, leaving the success
		// screen over the balance.
		assertTrue(add.isFinishing() && mode.isFinishing());

		done.findViewById(R.id.llBack).performClick();
		// With an account bound, the same button now opens the withdraw form directly, showing the
		// bound account.
		b.findViewById(R.id.llButton3).performClick();
		yuetixianActivity out = next(b, yuetixianActivity.class);
		assertEquals("pay@example.com", text(out, R.id.tvAccount));
	}

	@Test
	public void bindBankCard() throws Exception {
		String phone = registered("123456");
		MainActivity main = login(phone, "123456");
		zhanghuyueActivity b = balance(main);
		b.findViewById(R.id.llButton3).performClick();
		paymodeActivity mode = next(b, paymodeActivity.class);
		addBankActivity add = bankForm(mode);
		assertEquals("", text(add, R.id.tvBankName));
		type(add, R.id.etCardNo, "6222021234567890");
		// The choice indices map to the texts asserted below: type 1 is 储蓄卡 and bank 0 is 中国工商银行,
		// and the server stores the indices themselves.
		choose(add, R.id.tvCardType, 1);
		choose(add, R.id.tvBankName, 0);
		assertEquals("储蓄卡", text(add, R.id.tvCardType));
		assertEquals("中国工商银行", text(add, R.id.tvBankName));
		type(add, R.id.etUserName, "张三");
		click(add, "确定");
		next(add, addSuccessActivity.class);
		assertEquals("银行卡添加成功", toast());
		StubServer.User u = server.user(phone);
		assertEquals("6222021234567890", u.bankCardNo);
		assertEquals(1, u.bankCardType);
		assertEquals(0, u.bankID);
		assertEquals("张三", u.bankAccountName);
		assertTrue(mode.isFinishing());

		// reopened from the profile's 收款账户, the form shows the first bank again
		main.findViewById(R.id.ll1).performClick();
		wodeziliaoActivity profile = next(main, wodeziliaoActivity.class);
		profile.findViewById(R.id.llPayAccount).performClick();
		addBankActivity again = bankForm(next(profile, paymodeActivity.class));
		assertEquals("中国工商银行", text(again, R.id.tvBankName));

		// and saved again as it is, the card stays a savings card
		assertEquals("储蓄卡", text(again, R.id.tvCardType));
		click(again, "确定");
		waitFinishing(again);
		assertEquals(1, server.user(phone).bankCardType);
	}

	/** From the pay-mode screen: bank card, 下一步, the card form with its bank list loaded. */
	private static addBankActivity bankForm(paymodeActivity mode) throws Exception {
		// The bank option must show its check mark before going on, else the Alipay form would
		// open.
		mode.findViewById(R.id.llBank).performClick();
		assertEquals(View.VISIBLE, mode.findViewById(R.id.ivBankCheck).getVisibility());
		click(mode, "下一步");
		final addBankActivity add = next(mode, addBankActivity.class);
		// The bank list comes from the server, so choosing a bank before it fills would find
		// nothing to choose.
		waitFor("the bank list", new Callable<Boolean>() {
			public Boolean call() {
				return !add.arrBank.isEmpty();
			}
		});
		return add;
	}

	@Test
	public void payoutAccountChecks() throws Exception {
		String phone = registered("123456");
		zhanghuyueActivity b = balance(phone);
		b.findViewById(R.id.llButton3).performClick();
		paymodeActivity mode = next(b, paymodeActivity.class);
		click(mode, "下一步");
		addAlipayActivity alipay = next(mode, addAlipayActivity.class);
		// Each click below tests one rule, and the rules are applied in order: account, card
		// number, number length, bank, name.
		click(alipay, "确定");
		assertEquals("请填写支付宝账号！", toast());

		mode.findViewById(R.id.llBank).performClick();
		click(mode, "下一步");
		final addBankActivity bank = next(mode, addBankActivity.class);
		click(bank, "确定");
		assertEquals("请填写银行卡号！", toast());
		// 14 digits and 21 digits are both refused while the 15-digit number passes on to the bank
		// check.
		type(bank, R.id.etCardNo, "62220212345678");
		click(bank, "确定");
		assertEquals("请填写正确的银行卡号！", toast());
		type(bank, R.id.etCardNo, "622202123456789012345");
		click(bank, "确定");
		assertEquals("请填写正确的银行卡号！", toast());
		type(bank, R.id.etCardNo, "622202123456789");
		click(bank, "确定");
		// The bank rule fires before the list has loaded, so this toast does not wait for it.
		assertEquals("请选择银行！", toast());
		waitFor("the bank list", new Callable<Boolean>() {
			public Boolean call() {
				return !bank.arrBank.isEmpty();
			}
		});
		choose(bank, R.id.tvBankName, 0);
		click(bank, "确定");
		assertEquals("请填写姓名！", toast());
		// No failed attempt saved anything on the server.
		assertEquals("", server.user(phone).bankCardNo);
	}

	@Test
	public void checkBalance() throws Exception {
		String phone = registered("123456");
		server.user(phone).money = 88.5;
		// A stored 88.5 is shown with two decimals.
		assertEquals("88.50元", text(balance(phone), R.id.tvCoin));
	}

	@Test
	public void accountHistoryIsPaged() throws Exception {
		String phone = registered("123456");
		// Amounts 1 to 12 are credited, so the balance is 1+2+…+12 = 78 and the history holds 12
		// records.
		for (int i = 1; i <= 12; i++)
			payNotice(server.user(phone).userID, "" + i);
		zhanghuyueActivity b = balance(phone);
		assertEquals("78.00元", text(b, R.id.tvCoin));
		b.findViewById(R.id.llButton1).performClick();
		final zhanghaoxiangqingActivity h = next(b, zhanghaoxiangqingActivity.class);
		assertEquals("账户详情", text(h, R.id.tvTitle));
		waitFor("page 0", new Callable<Boolean>() {
			public Boolean call() {
				// The first page holds 10 records, newest first, so row 0 is the last credit of
				// 12, shown with three decimals.
				return h.adapter.getCount() == 10;
			}
		});
		ListView list = h.lvList.getRefreshableView();
		View row = h.adapter.getView(0, null, list);
		assertEquals("充值", text(row, R.id.tvItemType));
		assertEquals("12.000元", text(row, R.id.tvItemCost));

		// The failing pull for the next page must show the network error, and the next pull must
		// still get the page, growing the list from 10 to 12 with the oldest credit of 1 last.
		server.failing.add("getPayInfoList");
		pull(h.getWindow().getDecorView(), false);
		toastIs("网络错误请检查网络设置。");
		server.failing.clear();
		pull(h.getWindow().getDecorView(), false);
		waitFor("page 1", new Callable<Boolean>() {
			public Boolean call() {
				return h.adapter.getCount() == 12;
			}
		});
		row = h.adapter.getView(11, null, list);
		assertEquals("1.000元", text(row, R.id.tvItemCost));
	}

	@Test
	public void rechargeViaAlipay() throws Exception {
		String phone = registered("123456");
		long id = server.user(phone).userID;
		zhanghuyueActivity b = balance(phone);
		b.findViewById(R.id.llButton2).performClick();
		chongzhiActivity charge = next(b, chongzhiActivity.class);
		type(charge, R.id.etCost, "50");
		click(charge, "支付宝充值");
		// Without a scripted result the pay call reports failure; the screen stays open and
		// nothing is credited.
		assertEquals("支付失败", toast());
		assertFalse(charge.isFinishing());
		assertEquals(0, server.user(phone).money, 0);

		// Scripts the next pay call to succeed; the balance only changes once payNotice credits
		// the 50 on the server.
		PayTask.setNextResult("resultStatus={9000};memo={};result={out_trade_no=\"1\"&total_fee=\"50\"}");
		click(charge, "支付宝充值");
		payNotice(id, "50");
		// On success the recharge screen finishes and the balance screen reloads from the server.
		waitFor("the balance to reload", shows(b, R.id.tvCoin, "50.00元"));
		assertEquals("支付成功", toast());
		assertTrue(charge.isFinishing());
		List<StubServer.PayRecord> records = server.payRecords(id);
		assertEquals("充值", records.get(records.size() - 1).kindStr);
	}

	@Test
	public void withdrawTheWholeBalanceToTheCard() throws Exception {
		String phone = registered("123456");
		StubServer.User u = server.user(phone);
		u.money = 100;
		// The user gets both an Alipay account and a bank card, so the withdraw form has two
		// payout methods to choose from.
		u.price = 200;
		u.zhifuAccount = "pay@example.com";
		u.bankCardNo = "6222021234567890";
		u.bankAccountName = "张三";
		u.bankID = 3;
		zhanghuyueActivity b = balance(phone);
		b.findViewById(R.id.llButton3).performClick();
		yuetixianActivity out = next(b, yuetixianActivity.class);
		waitFor("the balance", shows(out, R.id.tvRemain, "当前余额100.00元"));
		// Choice 1 is the bank card, so the account line switches to the card number.
		choose(out, R.id.l_sel, 1);
		assertEquals("银行卡", text(out, R.id.tvType));
		assertEquals("6222021234567890", text(out, R.id.tvAccount));
		// 全部提现 copies the whole balance of 100 into the amount with two decimals.
		out.findViewById(R.id.tvTixianAll).performClick();
		assertEquals("100.00", text(out, R.id.etCost));
		click(out, "提现");
		assertEquals("提现申请已提交", toast());
		assertTrue(out.isFinishing());
		waitFor("the balance to reload", shows(b, R.id.tvCoin, "0.00元"));
		assertEquals(0, u.money, 0);
		StubServer.Withdrawal w = server.withdrawals.get(server.withdrawals.size() - 1);
		// The server records the withdrawal as the name for bank 3 and the card number; the
		// balance drops to 0 and the last record is -100.
		assertEquals("中国建设银行 6222021234567890", w.account);
		List<StubServer.PayRecord> records = server.payRecords(u.userID);
		assertEquals(-100, records.get(records.size() - 1).payAmount, 0);
	}

	@Test
	public void rechargeAndWithdrawChecks() throws Exception {
		String phone = registered("123456");
		// With an Alipay account preset, the withdraw button opens the withdraw form directly so
		// its empty-amount check can be reached.
		server.user(phone).zhifuAccount = "pay@example.com";
		zhanghuyueActivity b = balance(phone);
		b.findViewById(R.id.llButton2).performClick();
		chongzhiActivity charge = next(b, chongzhiActivity.class);
		click(charge, "支付宝充值");
		assertEquals("请填写充值金额！", toast());

		b.findViewById(R.id.llButton3).performClick();
		yuetixianActivity out = next(b, yuetixianActivity.class);
		click(out, "提现");
		assertEquals("请填写提现金额！", toast());
	}
}
