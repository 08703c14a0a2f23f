/*
 * Email that carries in-memory attachments plus one text part. Instances come only from Builder,
 * which collects the address fields, subject, content and attachments. Builder checks that to and
 * subject are set, then hands its attachment list to the private constructor. When the email is
 * sent, the shared handler builds a multipart/mixed message. It holds one body part per
 * attachment, each with an encoded file name, followed by the text part.
 */
package com.taldabex.framework.common.email;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.lang3.StringUtils;

public class MultipartEmail extends Email implements Serializable{

    private static final long serialVersionUID = 4637058181235976039L;
    /**
     * Builder has no method that changes it, so the text part defaults to plain UTF-8 text.
     */
    private static final String DEFAULT_EMAIL_CONTENT_TYPE = EMAIL_CONTENT_TYPE_TEXT;
    /**
     * A null or empty list produces a message with only the text part.
     */
    private List<Attachment> byteArrayAttachmentList;

    /**
     * Private, so instances are made through build(), after validation.
     */
    private  MultipartEmail(String to, String bcc, String subject, String content, String contentType,List<Attachment> byteArrayAttachmentList) {
        super(to, bcc, subject, content, contentType);
        this.byteArrayAttachmentList = byteArrayAttachmentList;
    }

    public void setByteArrayAttachmentList(List<Attachment> byteArrayAttachmentList) {
        this.byteArrayAttachmentList = byteArrayAttachmentList;
    }

    public List<Attachment> getByteArrayAttachmentList() {
        return byteArrayAttachmentList;
    }

    public static Builder builder(){return new Builder();}

    @Override
    protected ConterntHandler getContentHandler(){
        // Returns the one shared handler, so it does not depend on any instance field.
        return MultipartEmailContentHandler.instance();
    }

    private static class MultipartEmailContentHandler implements ConterntHandler{

        /**
         * One instance serves every MultipartEmail, as it keeps no per-email state.
         */
        private static MultipartEmailContentHandler INSTANCE = new MultipartEmailContentHandler();

        protected static MultipartEmailContentHandler  instance(){
            return  INSTANCE;
        }

        @Override
        public void setContent2Message(MimeMessage message, Email email) throws Exception {
            // Guards the cast below; any other Email type is rejected before anything is written.
            if (!(email instanceof MultipartEmail)) {
                throw new IllegalArgumentException("Parameter email type [" + email.getClass().getName() + "] not supported!");
            }
            MultipartEmail multipartEmail = (MultipartEmail)email;
            // "mixed" lets the attachments and the text sit side by side as independent parts.
            MimeMultipart allPart = new MimeMultipart("mixed");

            List<Attachment> byteArrayAttachmentList = multipartEmail.getByteArrayAttachmentList();
            // Attachments are added first, in list order, so the text part always comes last.
            if (byteArrayAttachmentList !=null && byteArrayAttachmentList.size() >0){
                Iterator<Attachment> iterator = byteArrayAttachmentList.iterator();
                while (iterator.hasNext())
                {
                    Attachment attachment = iterator.next();
                    MimeBodyPart attachmentPart = new MimeBodyPart();
                    // Bytes and MIME type come from the attachment, e.g. EMAIL_MIME_TYPE_PNG for
                    // an image.
                    ByteArrayDataSource fds = new ByteArrayDataSource(attachment.getContent(), attachment.getType());
                    attachmentPart.setDataHandler(new DataHandler(fds));
                    // encodeWord encodes non-ASCII file names so they can be carried in the MIME
                    // header.
                    attachmentPart.setFileName(MimeUtility.encodeWord(attachment.getName()));
                    allPart.addBodyPart(attachmentPart);

                }
            }
            MimeBodyPart textBody = new MimeBodyPart();
            // An email built without content gets an empty text part.
            textBody.setContent(StringUtils.defaultString(email.getContent()), email.getContentType());
            allPart.addBodyPart(textBody);
            message.setContent(allPart);
        }
    }

    public static final class Builder{

        protected String to;
        protected String bcc;
        protected String subject;
        protected String content;
        protected String contentType = DEFAULT_EMAIL_CONTENT_TYPE;
        /**
         * Starts empty, so build() always passes a non-null list; attachments(null) fails in
         * addAll with a NullPointerException.
         */
        private List<Attachment> attachmentList = new LinkedList<Attachment>();

        public Builder attachments(List<Attachment> attachments){
            attachmentList.addAll(attachments);
            return this;
        }

        public Builder attachment(Attachment attachment){
            attachmentList.add(attachment);
            return this;
        }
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

        /**
         * Only to and subject are required; bcc, content and attachments may be left unset.
         */
        protected void validate(){

            if (to == null || to.length() == 0){
                throw new IllegalArgumentException("Parameter to is empty!");
            }

            if (subject == null || subject.length() == 0){
                throw new IllegalArgumentException("Parameter subject is empty!");
            }


        }

        /**
         * The email receives this builder's list itself, not a copy, so attachments added to the
         * builder after build() also appear in that email.
         */
        public MultipartEmail build(){
            validate();
            return new MultipartEmail(to,bcc,subject,content,contentType,attachmentList);
        }

    }

}
