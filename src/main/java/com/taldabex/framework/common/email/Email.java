/*
 * Base type for an outgoing email: recipient, BCC, subject, body and MIME content type. Each
 * subclass supplies a ConterntHandler that writes its body into a MimeMessage. The content-type
 * constants are the values used as contentType.
 */
package com.taldabex.framework.common.email;

import javax.mail.internet.MimeMessage;

public abstract class Email {
    public final static String EMAIL_CONTENT_TYPE_HTML = "text/html;charset=utf-8";
    public final static String EMAIL_CONTENT_TYPE_TEXT = "text/plain;charset=utf-8";
    public final static String EMAIL_MIME_TYPE_PNG ="application/png;";
    public final static String EMAIL_MIME_TYPE_OCTET ="application/octet-stream;";

    private String to;
    private String bcc;
    private String subject;
    private String content;
    private String contentType;

    /**
     * Called by the sender to get the handler that matches this subclass.
     */
    protected abstract ConterntHandler getContentHandler();

    public Email(String to, String bcc, String subject, String content, String contentType) {
        this.to = to;
        this.bcc = bcc;
        this.subject = subject;
        this.content = content;
        this.contentType = contentType;
    }

    public String getTo() {
        return to;
    }

    public String getBcc() {
        return bcc;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * SMTPEmailSender calls this after the headers are set, to fill in the message body.
     */
    protected interface ConterntHandler{
        public abstract void setContent2Message(MimeMessage mimeMessage,Email email) throws Exception;
    }

}
