/*
 * Tests EmailProvider against a GreenMail SMTP server that starts fresh for each test on a free
 * local port, with one account whose login is "sender". The setUp method configures the provider
 * with auth and TLS flags and the right password. The tests check that one send reaches each
 * recipient, that sending works with the flags unset, and that a wrong password or a malformed
 * address returns false and delivers nothing.
 */
package com.caltalix.apollo.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class EmailProviderTest {
	@Rule
	public GreenMailRule greenMail = new GreenMailRule(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());

	private EmailProvider provider;

	@Before
	public void setUp() {
		// The SMTP login is "sender", not the full address, so the provider's username must match
		// the login.
		greenMail.setUser("sender@apollo.test", "sender", "right-pass");
		provider = new EmailProvider("127.0.0.1", String.valueOf(greenMail.getSmtp().getPort()));
		provider.setEnableAuth(true);
		provider.setEnableTLS(true);
		provider.setUsername("sender");
		provider.setPassword("right-pass");
	}

	@Test
	public void sendsHtmlToEveryRecipient() throws Exception {
		String[] tos = { "ann@apollo.test", "bob@apollo.test" };
		assertTrue(provider.send("sender@apollo.test", tos, "Report", "<b>Hello</b>"));

		MimeMessage[] received = greenMail.getReceivedMessages();
		// GreenMail stores one copy per recipient. A single send to two TO addresses therefore
		// shows up as two messages, each listing both recipients.
		assertEquals(2, received.length);
		for (MimeMessage message : received) {
			assertEquals("Report", message.getSubject());
			assertEquals(2, message.getRecipients(Message.RecipientType.TO).length);
			assertTrue(GreenMailUtil.getBody(message).contains("<b>Hello</b>"));
		}
	}

	@Test
	public void sendsWithoutAuthOrTlsWhenTheFlagsAreUnset() {
		EmailProvider plain = new EmailProvider("127.0.0.1", String.valueOf(greenMail.getSmtp().getPort()));
		assertTrue(plain.send("sender@apollo.test", new String[] { "ann@apollo.test" }, "Report", "x"));
		assertEquals(1, greenMail.getReceivedMessages().length);
	}

	@Test
	public void failuresReturnFalse() {
		provider.setPassword("wrong-pass");
		// A failed authentication makes send return false instead of throwing.
		assertFalse(provider.send("sender@apollo.test", new String[] { "ann@apollo.test" }, "Report", "x"));

		provider.setPassword("right-pass");
		// A malformed recipient also makes send return false, and the count below confirms that
		// neither failed attempt delivered mail.
		assertFalse(provider.send("sender@apollo.test", new String[] { "not an address" }, "Report", "x"));
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
