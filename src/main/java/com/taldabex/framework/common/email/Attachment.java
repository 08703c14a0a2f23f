/*
 * Holds an email attachment and has no setters. It keeps the caller's byte array as given, and
 * getContent returns that same array, so later changes to the array show in the attachment.
 */
package com.taldabex.framework.common.email;

import java.io.Serializable;

/**
 * A file attached to an email: its name, its bytes and its MIME type.
 */
public class Attachment implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private byte[] content;
    private String type;

    public Attachment(String name, byte[] content, String type) {
        this.name = name;
        this.content = content;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public byte[] getContent() {
        return content;
    }

    public String getType() {
        return type;
    }
}
