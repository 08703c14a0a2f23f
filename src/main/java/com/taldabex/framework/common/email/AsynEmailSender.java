/*
 * Adds asynchronous sending on top of a subclass's send. Each asyncSend queues a task on a fixed
 * pool of three threads. The task calls send and reports success, or the failure message, to an
 * optional SendComplete callback.
 */
package com.taldabex.framework.common.email;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsynEmailSender implements EmailSender {
    /**
     * At most three emails are sent at once; further tasks wait in the pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);

    public void asyncSend(final Email email,final SendComplete sendComplete) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    send(email);
                    if (sendComplete!= null){
                        Result result = new Result(email,true,"发送成功");
                        sendComplete.complete(result);
                    }
                }catch (Exception ex){
                    if (sendComplete!= null){
                        Result result = new Result(email,false,"发送失败："+ex.getMessage());
                        sendComplete.complete(result);
                    }
                }
            }
        });
    }

    public void asyncSend(final Email email) {
        asyncSend(email,null);
    }

}
