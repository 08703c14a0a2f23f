package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the Mongate SMS gateway that MongateSendSmsService calls, not the real service.
 * Each account has its own user id, password and balance. A send (one number or several,
 * comma-separated, with their count in iMobiCount) records a message per number and takes it off
 * the balance; the deliver report returns the status of the messages not yet reported. Answers
 * are in the gateway's XML forms: &lt;string&gt;, &lt;int&gt; and &lt;ArrayOfString&gt;; a wrong
 * password, a wrong count or a missing field is answered with a negative code.
 *
 * Run by hand: java -cp target/test-classes stubs.MongateStub PORT USER PASSWORD BALANCE [USER PASSWORD BALANCE ...]
 */
public class MongateStub {
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n";
	private static final String NS = " xmlns=\"http://tempuri.org/\"";

	public static class Sms {
		public final String msgId;
		public final String mobile;
		public final String text;
		boolean reported;

		Sms(String msgId, String mobile, String text) {
			this.msgId = msgId;
			this.mobile = mobile;
			this.text = text;
		}
	}

	static class Account {
		final String password;
		int balance;
		final List<Sms> messages = new ArrayList<Sms>();

		Account(String password, int balance) {
			this.password = password;
			this.balance = balance;
		}
	}

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final AtomicLong msgIds = new AtomicLong(1000);
	private final HttpServer server;

	public MongateStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/MWGate/wmgw.asmx/MongateCsSpSendSmsNew", exchange -> {
			Map<String, String> q = StubHttp.params(exchange);
			StubHttp.reply(exchange, 200, HEAD + "<string" + NS + ">" + send(q) + "</string>");
		});
		server.createContext("/MWGate/wmgw.asmx/MongateQueryBalance", exchange -> {
			Account account = account(StubHttp.params(exchange));
			StubHttp.reply(exchange, 200, HEAD + "<int" + NS + ">" + (account == null ? -1 : account.balance) + "</int>");
		});
		server.createContext("/MWGate/wmgw.asmx/MongateCsGetSmsExEx", exchange -> {
			Account account = account(StubHttp.params(exchange));
			StringBuilder xml = new StringBuilder(HEAD + "<ArrayOfString" + NS + ">");
			if (account == null) {
				xml.append("<string>-1</string>");
			} else {
				synchronized (this) {
					for (Sms sms : account.messages) {
						if (!sms.reported) {
							sms.reported = true;
							xml.append("<string>").append(sms.msgId).append(',').append(sms.mobile).append(",0,DELIVRD</string>");
						}
					}
				}
			}
			StubHttp.reply(exchange, 200, xml.append("</ArrayOfString>").toString());
		});
		server.start();
	}

	public synchronized MongateStub account(String userId, String password, int balance) {
		accounts.put(userId, new Account(password, balance));
		return this;
	}

	public synchronized List<Sms> messages(String userId) {
		return new ArrayList<Sms>(accounts.get(userId).messages);
	}

	private synchronized Account account(Map<String, String> q) {
		Account account = accounts.get(q.get("userId"));
		return account != null && account.password.equals(q.get("password")) ? account : null;
	}

	private synchronized String send(Map<String, String> q) {
		Account account = account(q);
		if (account == null) {
			return "-1";
		}
		String mobiles = q.get("pszMobis");
		String text = q.get("pszMsg");
		if (mobiles == null || mobiles.isEmpty() || text == null || text.isEmpty()) {
			return "-3";
		}
		String[] numbers = mobiles.split(",");
		if (!String.valueOf(numbers.length).equals(q.get("iMobiCount"))) {
			return "-2";
		}
		if (account.balance < numbers.length) {
			return "-4";
		}
		String first = null;
		for (String number : numbers) {
			String msgId = String.valueOf(msgIds.incrementAndGet());
			first = first == null ? msgId : first;
			account.messages.add(new Sms(msgId, number, text));
		}
		account.balance -= numbers.length;
		return first;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		MongateStub stub = new MongateStub(Integer.parseInt(args[0]));
		for (int i = 1; i + 2 < args.length; i += 3) {
			stub.account(args[i], args[i + 1], Integer.parseInt(args[i + 2]));
		}
	}
}
