/*
 * Keeps messages in an ordered group; addMessage appends, and setMessages swaps in the caller's
 * list itself.
 */
package com.stfalcon.nizam.game.entities;

import com.badlogic.gdx.utils.Array;
import com.stfalcon.nizam.game.Message;

public class MessageGroup {

    Array<Message> messages;

    public MessageGroup(){
        messages = new Array<Message>();
    }

    public Array<Message> getMessages() {
        return messages;
    }

    public void setMessages(Array<Message> messages) {
        this.messages = messages;
    }

    public void addMessage(Message message){
        messages.add(message);
    }

}
