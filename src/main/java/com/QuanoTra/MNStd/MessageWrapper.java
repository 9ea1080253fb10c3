/*
 * Message type that passes its type string straight to MessageBase.
 */
package com.QuanoTra.MNStd;

public class MessageWrapper extends MessageBase {

    public MessageWrapper(String type) {
        super(type);
    }

}
