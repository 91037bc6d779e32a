/*
 * Builds one SMTP message in the constructor and sends it there, synchronously. Host, port and
 * sender come from system properties, with fixed defaults. A failed send is logged and swallowed,
 * so the caller cannot tell whether the mail went out.
 */
package com.solrenia.util;

import android.util.Log;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one mail over SMTP as soon as it is created; call it off the main thread. The server, port
 * and sender come from the system properties mail.smtp.host, mail.smtp.port and mail.from.
 */
public class SendMail {

	public SendMail(String toMail, String body, String subject) {
		Properties props = new Properties();
		// A system property that is set wins over the default, which is how the tests send mail to
		// their own SMTP server.
		props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.appserver.example"));
		props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
		props.put("mail.from", System.getProperty("mail.from", "noreply@appserver.example"));
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(props));
			// setFrom with no argument takes the sender from the session's mail.from property.
			message.setFrom();
			// InternetAddress.parse takes a comma-separated list, so toMail may name several
			// recipients; a malformed address throws an AddressException, caught below as a
			// MessagingException.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toMail));
			message.setSubject(subject);
			// The activation mail is HTML, the other mails are plain text.
			message.setText(body, "UTF-8", body.startsWith("<") ? "html" : "plain");
			// Transport.send connects, sends and closes in one call, and it blocks until the
			// server answers.
			Transport.send(message);
		} catch (MessagingException e) {
			Log.e(Util.TAG, "Mail not sent: " + e.getMessage());
		}
	}
}
