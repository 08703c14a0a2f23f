/*
 * Sends through the SMS service to a stub gateway on port 18091 that accepts only the key
 * "test-api-key". A sent message must arrive with its mobile and text unchanged. A blank mobile,
 * null text or a wrong key must return false.
 */
package com.taldabex.framework.common.messagenotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.SmsGatewayStub;

public class SendSmsServiceTest {

	@Test
	public void gatewayTakesTheMessageAndRefusesABadKey() throws Exception {
		SmsGatewayStub gateway = new SmsGatewayStub(18091, "test-api-key");
		try {
			assertTrue(SendSmsService.sendSmsService.sendMsg("13800000001", "验证码 1234"));
			assertEquals(1, gateway.messages.size());
			assertEquals("13800000001", gateway.messages.get(0).get("mobile"));
			assertEquals("验证码 1234", gateway.messages.get(0).get("text"));

			// The count still being 1 at the end shows that none of these three refused sends
			// reached the gateway.
			assertFalse(SendSmsService.sendSmsService.sendMsg(" ", "text"));
			assertFalse(SendSmsService.sendSmsService.sendMsg("13800000001", null));
			SendSmsService.smsConfig.setProperty("sms.key", "wrong-key");
			assertFalse(SendSmsService.sendSmsService.sendMsg("13800000001", "refused"));
			assertEquals(1, gateway.messages.size());
		} finally {
			gateway.stop();
		}
	}
}
