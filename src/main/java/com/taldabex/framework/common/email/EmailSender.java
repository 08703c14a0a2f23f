/*
 * Contract for sending an Email either synchronously or in the background. SendComplete receives a
 * Result with the email, whether sending succeeded and a message.
 */
package com.taldabex.framework.common.email;

public interface EmailSender {

    /**
     * Failures surface as exceptions; AsynEmailSender turns them into a failed Result.
     */
    void send(Email email);
    void asyncSend(Email email);
    void asyncSend(Email email,SendComplete sendComplete);

    interface SendComplete{
        void complete(Result result);
    }

    class Result{
        private Email email;
        private boolean success;
        private String message;

        public Result(Email email, boolean success, String message) {
            this.email = email;
            this.success = success;
            this.message = message;
        }

        public Email getEmail() {
            return email;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }
}
