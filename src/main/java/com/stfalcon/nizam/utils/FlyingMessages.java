/*
 * Shows a list of message groups one after another as FlyingText actors on a parent group. Each
 * text's appear override passes the new text to startShowingMessage. Its disappear override fires
 * stopShowingMessage, advances currentTextIndex and starts the next text, or calls endOfMessages
 * after the last one. The three hooks are empty here so a subclass can override them.
 */
package com.stfalcon.nizam.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.stfalcon.nizam.game.entities.MessageGroup;

public class FlyingMessages {
    private int currentTextIndex = 0;

    private Array<MessageGroup> messages;

    private Group parent;

    public FlyingMessages(Group parent) {
        this.parent = parent;
    }

    /**
     * A null or empty array ends the run at once, without showing anything.
     */
    public void startShowingMessages(Array<MessageGroup> messages){
        currentTextIndex = 0;
        this.messages = messages;
        if(messages == null || messages.size < 1){
            endOfMessages();
        } else {
            showCurrentMessage();
        }
    }

    public void endOfMessages(){

    }

    public FlyingText startShowingMessage(FlyingText flyingText){
        return flyingText;
    }

    public void stopShowingMessage(){

    }

    private void showCurrentMessage() {
        try {
            FlyingText currFlyingText = new FlyingText(messages.get(currentTextIndex)) {
                @Override
                public FlyingText appear() {
                    FlyingText flyingText = super.appear();
                    startShowingMessage(flyingText);
                    return flyingText;
                }

                @Override
                public void disappear() {
                    Gdx.app.log(getClass().getName(), "STOP!");
                    stopShowingMessage();
                    super.disappear();
                    currentTextIndex++;
                    if (currentTextIndex < messages.size) {
                        showCurrentMessage();
                    } else {
                        endOfMessages();
                    }
                }
            };
            parent.addActor(currFlyingText);
            currFlyingText.show();
        } catch (Exception e){
            e.printStackTrace();
            endOfMessages();
        }
    }

    /**
     * A one-off display, with no hooks and no chaining.
     */
    public static void showMessage(MessageGroup message, Group parent){
        FlyingText currFlyingText = new FlyingText(message);
        parent.addActor(currFlyingText);
        currFlyingText.show();
    }
}
