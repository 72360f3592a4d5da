/*
 * Immutable pair of a MessageType and an untyped payload, fixed at construction; receivers switch
 * on the type and cast getMessageData to match.
 */
package com.dorrazo.name.bean.message;

/**
 * EventBus message between screens: a type and the object it carries.
 */
public class MessageEvent {
    public enum MessageType {
        LOCATION,
        DELETE_LOCAL_VIDEO,
        ADD_LOCAL_VIDEO,
        EXAMINE
    }

    private MessageType messageType;
    /**
     * May be null; its class depends on messageType.
     */
    private Object messageData;

    public MessageEvent(MessageType messageType, Object messageData) {
        this.messageType = messageType;
        this.messageData = messageData;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public Object getMessageData() {
        return messageData;
    }
}
