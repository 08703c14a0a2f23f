/*
 * Drives the SMS service against a local stub gateway on port 18092 that holds two accounts with
 * balances of 100 and 50. Single sends use the first account and group sends the market account.
 * Each test checks the text that reached the stub, the balance left and that delivery reports are
 * handed out once. The stub is shared by the whole class, so its accounts and message lists
 * persist across tests.
 */
package com.taldabex.framework.common.messagenotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldabex.framework.common.api.struct.MongateDeliver;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.MongateStub;

public class MongateSendSmsServiceTest {
	static MongateStub gateway;
	MongateSendSmsService service = new MongateSendSmsService();

	@BeforeClass
	public static void start() throws Exception {
		// Each account is user, password and starting balance: 100 for the single account and 50
		// for the market account.
		gateway = new MongateStub(18092).account("single-user", "single-pass", 100).account("market-user", "market-pass", 50);
	}

	@AfterClass
	public static void stop() {
		gateway.stop();
	}

	@Test
	public void singleAccountSendsCountsDownAndReportsOnce() throws Exception {
		String msgId = service.sendMsg("13800000001", "your code is 1234");
		List<MongateStub.Sms> sent = gateway.messages("single-user");
		assertEquals(msgId, sent.get(0).msgId);
		// The text as the gateway received it has its spaces gone: "your code is 1234" arrives as
		// "yourcodeis1234".
		assertEquals("yourcodeis1234", sent.get(0).text);
		// One message costs one unit: 100 minus 1 leaves 99.
		assertEquals(Integer.valueOf(99), service.mongateQueryBalance());
		MongateDeliver deliver = service.mongateGetDeliver();
		// A report reads msgId,mobile,0,DELIVRD. The empty second fetch shows that a report
		// already fetched is not returned again.
		assertEquals(Arrays.asList(msgId + ",13800000001,0,DELIVRD"), deliver.getArrayOfString());
		assertTrue(service.mongateGetDeliver().getArrayOfString().isEmpty());
		// An empty mobile is refused with a message string in place of a message id.
		assertEquals("mobile and text can not be empty!!", service.sendMsg("", "x"));
	}

	@Test
	public void groupSendsGoToTheMarketAccount() throws Exception {
		// The mobile list ends with a comma. Two numbers give two messages, and 50 minus 2 leaves
		// 48.
		String msgId = service.sendMsgGroup("13800000002,13800000003,", "group news", 2);
		List<MongateStub.Sms> sent = gateway.messages("market-user");
		assertEquals(2, sent.size());
		assertEquals(msgId, sent.get(0).msgId);
		assertEquals("13800000003", sent.get(1).mobile);
		assertEquals(Integer.valueOf(48), service.mongateQueryBalanceGroup());
		assertEquals(2, service.mongateGetDeliverGroup().getArrayOfString().size());
		// Blank text is refused in the same way as an empty mobile.
		assertEquals("mobile and text can not be empty!!", service.sendMsgGroup("1380000000", " ", 1));
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		// config is static and shared with the other tests, so the finally block puts the password
		// back. Otherwise later sends would use "wrong" and get "-1".
		String password = MongateSendSmsService.config.getProperty("password");
		MongateSendSmsService.config.setProperty("password", "wrong");
		try {
			assertEquals("-1", service.sendMsg("13800000001", "x"));
			assertEquals(Integer.valueOf(-1), service.mongateQueryBalance());
			assertEquals(Arrays.asList("-1"), service.mongateGetDeliver().getArrayOfString());
		} finally {
			MongateSendSmsService.config.setProperty("password", password);
		}
	}
}
