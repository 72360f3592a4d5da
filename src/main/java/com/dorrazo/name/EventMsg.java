package com.dorrazo.name;

/**
 * EventBus message from the page's bridge (JsCall) to the main screen.
 */
public class EventMsg {
    public enum MessageType {
        INIT_BLU,
        GET_BLU_LIST,
        BLU_EXIT,
        QR
    }

    /**
     * Both fields are set only in the constructor, so a message does not change after posting.
     */
    private MessageType messageType;
    private Object data;

    public EventMsg(MessageType messageType, Object data) {
        this.messageType = messageType;
        this.data = data;
    }

    public MessageType getMessageType() {
        return messageType;
    }
}
