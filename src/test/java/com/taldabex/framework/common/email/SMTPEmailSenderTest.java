/*
 * Sends mail through SMTPEmailSender to a GreenMail SMTP server and checks what arrives. The
 * server is started before each test and stopped after it, with the same user and password as the
 * sender. The checks cover recipients and BCC, content types, subject and body, the part order of
 * multipart mail with attachments, builder validation, and the async result for a successful send
 * and for a refused login. Each test gets a new server, so the indexes of received messages start
 * at 0 in every test.
 */
package com.taldabex.framework.common.email;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.StubHttp;

public class SMTPEmailSenderTest {
	/**
	 * The sender is given only a host, and the server listens on the standard SMTP port 25 for it.
	 */
	GreenMail server = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
	SMTPEmailSender sender = new SMTPEmailSender("127.0.0.1", "noreply@example.test", "mailer", "secret");

	@Before
	public void start() {
		// These credentials match the sender's, so login succeeds. The async test uses a wrong
		// password to get a refusal.
		server.setUser("noreply@example.test", "mailer", "secret");
		server.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void simpleEmailReachesTheRecipientAndTheBcc() throws Exception {
		sender.send(SimpleEmail.builder().to("alice@example.test").bcc("audit@example.test").subject("Hello")
				.content("<b>body</b>").contentType(Email.EMAIL_CONTENT_TYPE_HTML).build());
		MimeMessage[] received = server.getReceivedMessages();
		// Each recipient, BCC included, gets its own delivered copy, so one send with one
		// recipient and one BCC leaves two messages.
		assertEquals(2, received.length);
		MimeMessage message = received[0];
		assertEquals("noreply@example.test", message.getFrom()[0].toString());
		assertEquals("alice@example.test", message.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("Hello", message.getSubject());
		assertTrue(message.getContentType().startsWith("text/html"));
		assertEquals("<b>body</b>", GreenMailUtil.getBody(message));

		// With no content type given, the mail goes out as text/plain. It is at index 2 because
		// the two copies above are still held.
		sender.send(SimpleEmail.builder().to("bob@example.test").subject("Plain").content("text").build());
		assertTrue(server.getReceivedMessages()[2].getContentType().startsWith("text/plain"));
	}

	@Test
	public void emailsWithoutRecipientOrSubjectAreRefused() {
		// Each builder lacks a recipient or a subject (an empty subject counts as missing), so
		// build must throw IllegalArgumentException.
		for (Runnable build : new Runnable[] { () -> SimpleEmail.builder().subject("s").build(),
				() -> SimpleEmail.builder().to("a@example.test").build(),
				() -> MultipartEmail.builder().subject("s").build(),
				() -> MultipartEmail.builder().to("a@example.test").subject("").build() }) {
			try {
				build.run();
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
		try {
			// The constructor skips the builder's checks, but send still refuses the empty
			// recipient. It throws a RuntimeException wrapping an IllegalArgumentException, and
			// nothing reaches the server.
			sender.send(new SimpleEmail("", null, "s", "c", Email.EMAIL_CONTENT_TYPE_TEXT));
			fail();
		} catch (RuntimeException expected) {
			assertTrue(expected.getCause() instanceof IllegalArgumentException);
		}
		assertEquals(0, server.getReceivedMessages().length);
	}

	@Test
	public void multipartEmailCarriesTheAttachmentsThenTheText() throws Exception {
		// These bytes must come back unchanged after the MIME round trip.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2 };
		sender.send(MultipartEmail.builder().to("alice@example.test").subject("Files").content("see files")
				.attachment(new Attachment("报表.png", png, "image/png"))
				.attachment(new Attachment("data.csv", "a,b".getBytes("UTF-8"), "text/csv")).build());
		MimeMessage message = server.getReceivedMessages()[0];
		// Parts follow a fixed order: the attachments first, in the order they were added, then
		// the text as the last part, so two attachments give three parts.
		assertTrue(message.getContentType().startsWith("multipart/mixed"));
		MimeMultipart parts = (MimeMultipart) message.getContent();
		assertEquals(3, parts.getCount());
		BodyPart image = parts.getBodyPart(0);
		// The non-ASCII file name travels encoded in the part header; decodeText restores it.
		assertEquals("报表.png", MimeUtility.decodeText(image.getFileName()));
		assertTrue(image.getContentType().startsWith("image/png"));
		assertArrayEquals(png, StubHttp.read(image.getInputStream()));
		assertEquals("data.csv", parts.getBodyPart(1).getFileName());
		assertArrayEquals("a,b".getBytes("UTF-8"), StubHttp.read(parts.getBodyPart(1).getInputStream()));
		assertEquals("see files", parts.getBodyPart(2).getContent());

		// content may be left out
		sender.send(MultipartEmail.builder().to("alice@example.test").subject("No text").attachment(new Attachment("data.csv", png, "text/csv")).build());
		sender.send(SimpleEmail.builder().to("alice@example.test").subject("No text").build());
		assertEquals("", ((MimeMultipart) server.getReceivedMessages()[1].getContent()).getBodyPart(1).getContent());
		assertEquals("", GreenMailUtil.getBody(server.getReceivedMessages()[2]));
	}

	@Test
	public void asyncSendReportsSuccessAndARefusedLogin() throws Exception {
		// The capacity of 2 covers the two callbacks. asyncSend returns before the mail is sent,
		// so each poll waits up to ten seconds for the result.
		final BlockingQueue<EmailSender.Result> results = new ArrayBlockingQueue<EmailSender.Result>(2);
		EmailSender.SendComplete complete = new EmailSender.SendComplete() {
			@Override
			public void complete(EmailSender.Result result) {
				results.add(result);
			}
		};
		Email email = SimpleEmail.builder().to("alice@example.test").subject("async").content("c").build();
		sender.asyncSend(email, complete);
		EmailSender.Result result = results.poll(10, TimeUnit.SECONDS);
		assertTrue(result.getMessage(), result.isSuccess());
		// The result carries the same Email object that was sent.
		assertEquals(email, result.getEmail());
		Address to = server.getReceivedMessages()[0].getAllRecipients()[0];
		assertEquals("alice@example.test", to.toString());

		// A wrong password makes the server refuse the login, so the callback gets a failed result
		// whose message mentions Authentication.
		new SMTPEmailSender("127.0.0.1", "noreply@example.test", "mailer", "wrong").asyncSend(email, complete);
		result = results.poll(10, TimeUnit.SECONDS);
		assertFalse(result.isSuccess());
		assertTrue(result.getMessage(), result.getMessage().contains("Authentication"));
	}
}
