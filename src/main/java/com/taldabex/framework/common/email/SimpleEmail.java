/*
 * Email whose body is a single content string of the given content type, with no attachments. It
 * can be made with the public constructor or through Builder. Builder checks that to and subject
 * are set and defaults the content type to plain UTF-8 text. Each instance holds the shared
 * handler, which writes the content directly into the MimeMessage.
 */
package com.taldabex.framework.common.email;

import java.io.Serializable;

import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringUtils;

public class SimpleEmail extends Email implements Serializable {

    private static final long serialVersionUID = -8201919303526390177L;
    private static final String DEFAULT_EMAIL_CONTENT_TYPE = EMAIL_CONTENT_TYPE_TEXT;
    /**
     * Transient, so it is left out of serialization; only the constructor assigns it.
     */
    private transient ConterntHandler contentHandler;
    /**
     * Does no validation of its own, unlike build(); SMTPEmailSender still rejects an empty to at
     * send time.
     */
    public SimpleEmail(String to, String bcc, String subject, String content, String contentType) {
        super(to, bcc, subject, content, contentType);
        contentHandler = SimpleEmailContentHandler.instance();
    }

    public static Builder builder(){
        return new Builder();
    }


    @Override
    public ConterntHandler getContentHandler() {
        return this.contentHandler;
    }

    private static class SimpleEmailContentHandler implements ConterntHandler{
        private static SimpleEmailContentHandler INSTANCE = new SimpleEmailContentHandler();
        protected static SimpleEmailContentHandler instance(){
            return INSTANCE;
        }


        @Override
        public void setContent2Message(MimeMessage message,Email email) throws Exception {

            // Rejects other Email types, so this handler is tied to SimpleEmail.
            if (!(email instanceof SimpleEmail)) {
                throw new IllegalArgumentException("Parameter email type [" + email.getClass().getName() + "] not supported!");
            }
            // An email built without content gets an empty body.
            message.setContent(StringUtils.defaultString(email.getContent()), email.getContentType());
        }
    }

    public static final class Builder{

        protected String to;
        protected String bcc;
        protected String subject;
        protected String content;
        /**
         * Can be changed through contentType(), e.g. to EMAIL_CONTENT_TYPE_HTML for an HTML body.
         */
        protected String contentType = DEFAULT_EMAIL_CONTENT_TYPE;

        public Builder to(String to){
            this.to = to;
            return this;
        }

        public Builder bcc(String bcc){
            this.bcc = bcc;
            return this;
        }

        public Builder subject(String subject){
            this.subject = subject;
            return this;
        }

        public Builder content(String content){
            this.content = content;
            return this;
        }
        public Builder contentType(String contentType){
            this.contentType = contentType;
            return this;
        }

        /**
         * to and subject must be non-empty; bcc, content and contentType are not checked.
         */
        protected void validate(){

            if (to == null || to.length() == 0){
                throw new IllegalArgumentException("Parameter to is empty!");
            }

            if (subject == null || subject.length() == 0){
                throw new IllegalArgumentException("Parameter subject is empty!");
            }


        }

        public SimpleEmail build(){
            validate();
            return new SimpleEmail(to,bcc,subject,content,contentType);
        }

    }


}
