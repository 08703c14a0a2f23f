/*
 * Sends an Email synchronously over SMTP with authentication, using the host, sender address and
 * login given at construction; AsynEmailSender supplies background sending. send checks the
 * recipient, builds a new Session and MimeMessage and sets the headers through setEmailHeader. The
 * email's own content handler then writes the body. Finally send connects, sends to all recipients
 * and closes the transport. Any failure is logged and rethrown as a RuntimeException.
 */
package com.taldabex.framework.common.email;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SMTPEmailSender extends AsynEmailSender {

    private Logger logger = LoggerFactory.getLogger(SMTPEmailSender.class);
    private static final String UTF8_CHARSET_NAME = "UTF-8";

    private String mailServerHost;

    private String emailAddress;
    private String emailUser;
    private String emailPassword;

    public SMTPEmailSender(String mailServerHost,String emailAddress,String emailUser,String emailPassword){
        this.mailServerHost = mailServerHost;

        this.emailAddress = emailAddress;
        this.emailUser = emailUser;
        this.emailPassword = emailPassword;

    }


    /**
     * to and bcc are passed as strings that setRecipients parses, so a comma-separated list gives
     * several recipients.
     */
    private void setEmailHeader(MimeMessage message, Email  email) throws Exception {

        message.setFrom(new InternetAddress(emailAddress));
        message.setRecipients(Message.RecipientType.TO, email.getTo());
        // The BCC header is set only when bcc is non-null and non-empty.
        if (email.getBcc() !=null && email.getBcc().length()>0){
            message.setRecipients(Message.RecipientType.BCC, email.getBcc());
        }
        message.setSubject(email.getSubject());

    }


    public void send(Email  email){
        Transport transport =null;
        try {

            // Checked here too because a SimpleEmail can be made without its Builder; this
            // exception is caught below and rethrown wrapped.
            if (email.getTo() == null || email.getTo().length() == 0) {
                throw new IllegalArgumentException("Email to attribute is null or empty !");

            }
            Properties props = new Properties();
            props.put("mail.smtp.host", mailServerHost);
            // Authentication is always requested; connect below supplies the user and password.
            props.put("mail.smtp.auth", "true");
            Session session = Session.getInstance(props);
            // SMTP protocol debug output follows this logger's debug level.
            if (logger.isDebugEnabled()) {
                session.setDebug(true);
            }
            MimeMessage message = new MimeMessage(session);
            //set from, to, bcc, subject
            setEmailHeader(message, email);
            email.getContentHandler().setContent2Message(message,email);
            message.setSentDate(new Date());
            // saveChanges updates derived headers such as Message-ID before the message is sent.
            message.saveChanges();
            transport = session.getTransport("smtp");
            transport.connect(emailUser, emailPassword);
            // getAllRecipients includes the BCC addresses set above, so those recipients receive
            // the message too.
            transport.sendMessage(message, message.getAllRecipients());
        } catch (Exception e) {
            // Catches every Exception, including the recipient check, so callers see a
            // RuntimeException for any failure.
            logger.error("发送邮件失败!",e);
            throw new RuntimeException(e);
        } finally {
            // Transport is still null when the failure happened before getTransport; a failure in
            // close is printed, not rethrown.
            if (transport != null) {
                try {
                    transport.close();
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
