/*
 * Drives the account screens end to end under Robolectric against the server behind server.data(),
 * whose users array holds one object per account. Each test checks both the UI, through exact
 * toast texts, and the resulting server rows and login SharedPreferences. The helpers make
 * unregistered numbers, add users, read passwords back under the same lock on server.data(), fill
 * EditTexts, click and wait for a toast, and take the verification code from the SMS that the
 * shadow SmsManager recorded. The server data and the preferences are shared, so tests create
 * fresh numbers instead of changing the fixed accounts 13800138000 and 13900139000.
 */
package zaldevik.yys.sbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: the my tab's header, log in, register, find and set a password, change it. */
public class AccountTest extends ServerTestBase {
	/**
	 * Shared by newNumber; a collision with a taken number is simply retried, so no particular
	 * seed is needed.
	 */
	static final Random RANDOM = new Random();

	/** A mobile number no one has registered yet. */
	static String newNumber() throws Exception {
		String n;
		do {
			// Appends eight zero-padded digits to 136, so nextInt 4217 gives 13600004217, which is
			// always eleven digits and passes the mobile-number pattern.
			n = "136" + String.format("%08d", RANDOM.nextInt(100000000));
		} while (password(n) != null);
		return n;
	}

	/**
	 * Registers a fresh number with the given password directly in the server's users array,
	 * without going through the app, and returns that number.
	 */
	static String addUser(String password) throws Exception {
		String n = newNumber();
		synchronized (server.data()) {
			server.data().getJSONArray("users").put(new JSONObject().put("user_name", n).put("password", password));
		}
		return n;
	}

	/**
	 * Scans the users linearly for an exact user_name match and returns null when the number is
	 * absent, which tests use to show that nothing was registered or changed.
	 */
	static String password(String user) throws Exception {
		synchronized (server.data()) {
			JSONArray users = server.data().getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				if (users.getJSONObject(i).getString("user_name").equals(user)) return users.getJSONObject(i).getString("password");
			}
		}
		return null;
	}

	/**
	 * The app's login preferences, read after each flow to check isLogined, userName and
	 * userpassword.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Waits until the latest toast equals the expected text, so a repeat of the previous toast
	 * would pass at once; that is why some tests call ShadowToast.reset() before such a click.
	 */
	static void click(Activity a, int id, String toast) throws Exception {
		a.findViewById(id).performClick();
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The first child of the my tab's R.id.linear container on tab 2; while logged out, its own
	 * first child leads to the login screen.
	 */
	static ViewGroup header(MainActivity main) {
		return (ViewGroup) ((ViewGroup) MainActivityTest.shown(main, 2).findViewById(R.id.linear)).getChildAt(0);
	}

	/**
	 * The list is the container's second child, and the clicked row view is built fresh from the
	 * adapter rather than taken from the screen.
	 */
	static void clickRow(MainActivity main, int position) {
		ListView list = (ListView) ((ViewGroup) MainActivityTest.shown(main, 2).findViewById(R.id.linear)).getChildAt(1);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** The login screen as the logged-out my tab opens it. */
	static LoginActivity openLogin() throws Exception {
		MainActivity main = MainActivityTest.start(2);
		header(main).getChildAt(0).performClick();
		// The header click has to start LoginActivity, and the screen is built from the Intent it
		// started.
		return open(LoginActivity.class, next(main));
	}

	/** Logs in on the login screen; returns the my tab it reopens. */
	static MainActivity logIn(LoginActivity login, String user, String password) throws Exception {
		type(login, R.id.username, user);
		type(login, R.id.password, password);
		login.findViewById(R.id.login_button).performClick();
		Intent intent = next(login);
		// A successful login must send the user back to tab 2, the my tab.
		assertEquals(2, intent.getIntExtra("tabNum", 0));
		MainActivity main = open(MainActivity.class, intent);
		// Runs idle() before returning so that callers read the header after pending work.
		idle();
		return main;
	}

	/**
	 * The last text recorded by the shadow SmsManager, or null before any; code() compares these
	 * by reference to spot a new send.
	 */
	static TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** Asks for a code and returns the one the SMS carried to the number. */
	static String code(Activity a, String number) throws Exception {
		// The earlier message is kept so the wait below ends only when a different message object
		// has been recorded.
		TextSmsParams before = lastSms();
		a.findViewById(R.id.testButton).performClick();
		waitUntil(() -> lastSms() != before);
		TextSmsParams sms = lastSms();
		assertEquals(number, sms.getDestinationAddress());
		// The body must be the fixed prefix followed by six digits.
		assertTrue(sms.getText(), sms.getText().matches("您的验证码是：\\d{6}"));
		Button button = (Button) a.findViewById(R.id.testButton);
		// After one second the button shows a countdown between 100 and 119, with the closing
		// full-width parenthesis before or after the s, and it must not be clickable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(button.getText().toString(), button.getText().toString().matches("重新发送（1[01]\\d）?s）?"));
		assertFalse(button.isClickable());
		// substring(7) drops the seven-character prefix 您的验证码是：, leaving the six digits.
		return sms.getText().substring(7);
	}

	@Test
	public void myTabHeaderAndRowsFollowTheLogin() throws Exception {
		MainActivity main = MainActivityTest.start(2);
		int before = ShadowToast.shownToastCount();
		// Rows 2 to 6 each need a login, and every click adds one toast, so after row r the count
		// is before + r - 1; row 2 waits for before + 1.
		for (int row = 2; row <= 6; row++) {
			clickRow(main, row);
			final int shown = before + row - 1;
			waitUntil(() -> ShadowToast.shownToastCount() == shown);
			assertEquals("亲，登录之后才可以查看哦！", ShadowToast.getTextOfLatestToast());
		}
		// None of those rows may start an activity while the user is logged out.
		assertNull(shadowOf(main).getNextStartedActivity());
		header(main).getChildAt(0).performClick();
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());

		// After the base class's login, a newly started my tab must show the number in its header.
		login("13800138000", "123456");
		MainActivity logged = MainActivityTest.start(2);
		assertEquals("账号：13800138000", ((TextView) header(logged).findViewById(R.id.userName)).getText().toString());
	}

	@Test
	public void registeredNumberLogsInToTheMyTab() throws Exception {
		String user = addUser("pw7788");
		MainActivity main = logIn(openLogin(), user, "pw7788");
		assertEquals("账号：" + user, ((TextView) header(main).findViewById(R.id.userName)).getText().toString());
		// A successful login must store isLogined and the typed password in the preferences.
		assertTrue(prefs().getBoolean("isLogined", false));
		assertEquals("pw7788", prefs().getString("userpassword", null));
	}

	@Test
	public void loginTellsWhatIsWrong() throws Exception {
		LoginActivity login = openLogin();
		// Each step changes one input: an unregistered number, then a registered number with the
		// wrong password, then a ten-digit number, then an empty password.
		type(login, R.id.username, newNumber());
		type(login, R.id.password, "123456");
		click(login, R.id.login_button, "该账户不存在！");
		type(login, R.id.username, "13900139000");
		click(login, R.id.login_button, "密码错误！");
		type(login, R.id.username, "1390013900");
		click(login, R.id.login_button, "账户格式有误，请重新输入！");
		type(login, R.id.password, "");
		click(login, R.id.login_button, "账户或密码不能为空，请重新输入!");
		// None of the refusals may open another screen or mark the user as logged in.
		idle();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(prefs().getBoolean("isLogined", false));
	}

	@Test
	public void registerSendsACodeAndTheCodeRegisters() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.rigist_button).performClick();
		RigistActivity rigist = open(RigistActivity.class, next(login));
		String user = newNumber();
		type(rigist, R.id.username, user);
		type(rigist, R.id.password, "reg123");
		// The typed code is the one carried by the SMS that the register screen really sent.
		type(rigist, R.id.testText, code(rigist, user));
		click(rigist, R.id.rigist_button, "注册成功！");
		Intent intent = next(rigist);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("tabNum", 0));
		assertEquals("reg123", password(user));
		assertEquals(user, prefs().getString("userName", null));
		// Advancing 120 seconds runs the countdown out, so the button must return to 重新获取 and be
		// clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		Button button = (Button) rigist.findViewById(R.id.testButton);
		assertEquals("重新获取", button.getText().toString());
		assertTrue(button.isClickable());
	}

	@Test
	public void registerRefusesBadInput() throws Exception {
		// Built directly instead of through the login screen, so no earlier screen is involved.
		RigistActivity rigist = Robolectric.buildActivity(RigistActivity.class).setup().get();
		click(rigist, R.id.rigist_button, "账号或密码不能为空！");
		type(rigist, R.id.username, "2380013800");
		type(rigist, R.id.password, "abc");
		click(rigist, R.id.rigist_button, "手机号码格式不正确！");
		// A number that fails the format check gets this toast from the code button before any
		// code is sent.
		click(rigist, R.id.testButton, "您的手机号码不存在！");
		String user = newNumber();
		type(rigist, R.id.username, user);
		click(rigist, R.id.rigist_button, "验证码不能为空！");
		String code = code(rigist, user);
		// Picks a six-digit code that is certain to differ from the real one.
		type(rigist, R.id.testText, code.equals("000000") ? "111111" : "000000");
		click(rigist, R.id.rigist_button, "输入的验证码有误！");
		// The right code paired with a different number must still fail; the toast is reset first
		// because the expected text equals the previous toast.
		type(rigist, R.id.username, "13800138000");
		type(rigist, R.id.testText, code);
		ShadowToast.reset();
		click(rigist, R.id.rigist_button, "输入的验证码有误！");
		type(rigist, R.id.username, user);
		// Adding the number on the server behind the app's back makes the next register attempt
		// hit the already-registered case.
		synchronized (server.data()) {
			server.data().getJSONArray("users").put(new JSONObject().put("user_name", user).put("password", "first"));
		}
		click(rigist, R.id.rigist_button, "该账户已注册，请直接登录！");
		// Neither refusal may overwrite an existing password.
		assertEquals("123456", password("13800138000"));
		assertEquals("first", password(user));
		// Asking for a code for a number that is now registered toasts and closes the register
		// screen.
		click(rigist, R.id.testButton, "该用户已注册,请登录");
		assertTrue(rigist.isFinishing());
	}

	@Test
	public void foundPasswordIsSetAndLogsIn() throws Exception {
		String user = addUser("lost11");
		LoginActivity login = openLogin();
		login.findViewById(R.id.find_password).performClick();
		FindActivity find = open(FindActivity.class, next(login));
		type(find, R.id.phone, user);
		type(find, R.id.testText, code(find, user));
		// The code from the real SMS verifies the number and leads to UpdatePassword with userName
		// set.
		click(find, R.id.true_button, "验证成功");
		Intent intent = next(find);
		assertEquals(user, intent.getStringExtra("userName"));
		UpdatePassword update = open(UpdatePassword.class, intent);
		type(update, R.id.edit_new_password, "new22");
		type(update, R.id.edit_true_password, "new22");
		click(update, R.id.btn_commit, "修改密码成功");
		// After the reset, the app returns to the my tab.
		assertEquals(2, next(update).getIntExtra("tabNum", 0));
		assertEquals("new22", password(user));
		// Clearing the preferences logs the user out, so the next login proves that the new
		// password works on the server.
		prefs().edit().clear().commit();
		logIn(openLogin(), user, "new22");
	}

	@Test
	public void findAndUpdateRefuseBadInput() throws Exception {
		FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
		// Recorded so the test can show below that an unregistered number gets no SMS.
		TextSmsParams sms = lastSms();
		click(find, R.id.testButton, "手机号码不能为空");
		click(find, R.id.true_button, "手机号码和验证码不能为空");
		type(find, R.id.phone, "1380013800");
		click(find, R.id.testButton, "手机号码格式错误");
		type(find, R.id.phone, newNumber());
		click(find, R.id.testButton, "该号码未注册！");
		assertTrue(lastSms() == sms);
		type(find, R.id.testText, "123456");
		click(find, R.id.true_button, "验证码错误");
		String own = addUser("own1");
		type(find, R.id.phone, own);
		type(find, R.id.testText, code(find, own));
		// A code sent to one number must not verify another; the toast is reset because the
		// expected text repeats.
		type(find, R.id.phone, "13800138000");
		ShadowToast.reset();
		click(find, R.id.true_button, "验证码错误");
		assertNull(shadowOf(find).getNextStartedActivity());

		String stranger = newNumber();
		// UpdatePassword is given a number the server doesn't have, so the final matching submit
		// must fail with 系统繁忙 and create no user.
		UpdatePassword update = Robolectric.buildActivity(UpdatePassword.class,
				new Intent(RuntimeEnvironment.getApplication(), UpdatePassword.class).putExtra("userName", stranger)).setup().get();
		click(update, R.id.btn_commit, "密码不能为空");
		type(update, R.id.edit_new_password, "aaa111");
		type(update, R.id.edit_true_password, "aaa112");
		click(update, R.id.btn_commit, "俩次输入密码不一致");
		type(update, R.id.edit_true_password, "aaa111");
		click(update, R.id.btn_commit, "系统繁忙");
		assertNull(password(stranger));
		assertFalse(prefs().getBoolean("isLogined", false));
	}

	@Test
	public void loggedInUserChangesThePassword() throws Exception {
		String user = addUser("first9");
		MainActivity main = logIn(openLogin(), user, "first9");
		// Row 6 of the my tab opens the change-password screen.
		clickRow(main, 6);
		MySelfChangePassword change = open(MySelfChangePassword.class, next(main));
		type(change, R.id.edit_old_password, "first9");
		// The new password holds a space, +, & and #, and it must reach the server and the
		// preferences unaltered.
		type(change, R.id.edit_new_password, "se cond+&#9");
		type(change, R.id.edit_true_password, "se cond+&#9");
		click(change, R.id.btn_commit, "密码修改成功！");
		assertTrue(change.isFinishing());
		assertEquals("se cond+&#9", password(user));
		assertEquals("se cond+&#9", prefs().getString("userpassword", null));
	}

	@Test
	public void changePasswordRefusesBadInput() throws Exception {
		String stranger = newNumber();
		// Logged in locally with a number the server lacks, so the final valid submit reaches the
		// server and fails; the stored password must stay old777.
		login(stranger, "old777");
		MySelfChangePassword change = Robolectric.buildActivity(MySelfChangePassword.class).setup().get();
		type(change, R.id.edit_old_password, "old778");
		type(change, R.id.edit_new_password, "new777");
		type(change, R.id.edit_true_password, "new777");
		click(change, R.id.btn_commit, "旧密码有误！");
		type(change, R.id.edit_old_password, "old777");
		type(change, R.id.edit_true_password, "new778");
		click(change, R.id.btn_commit, "新密码俩次输入不一致！");
		type(change, R.id.edit_true_password, "new777");
		click(change, R.id.btn_commit, "密码修改失败！");
		assertFalse(change.isFinishing());
		assertEquals("old777", prefs().getString("userpassword", null));
		assertNull(password(stranger));
	}
}
