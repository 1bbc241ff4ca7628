/*
 * A message popup. The constructor stacks a label for each part of each Message, from y = 0
 * upward, over a radial gradient background, and builds one action sequence that show starts after
 * centring the group on the stage. The sequence fades in and grows with a bounce while calling
 * appear, holds for 2 s, grows again while fading out, then calls disappear, which removes the
 * group. Subclasses override appear and disappear to chain further work.
 */
package com.stfalcon.nizam.utils;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.stfalcon.nizam.game.Message;
import com.stfalcon.nizam.game.entities.MessageGroup;
import com.stfalcon.nizam.managers.ResourceManager;

public class FlyingText extends Group {

    private final SequenceAction sequenceAction;

    float fontScale = 0.7f;

    /**
     * scaleBy adds to the current scale, so the group grows from 1.0 to 1.2 on appearing and to
     * 1.4 on leaving.
     */
    private final float scaleAmount = 0.2f;
    private final float duration = 0.5f;
    private final MessageGroup messages;

    public FlyingText(MessageGroup message) {
        this.messages = message;
        setColor(getColor().r, getColor().g, getColor().b, 0f);

        Image bg = new Image(ResourceManager.getInstance().getGameUIAtlas().findRegion("radial-gradient"));

        addActor(bg);

        float totalHeight = 0f;
        int count = message.getMessages().size;
        float posY = 0;

        int spacing = 0;

        for (Message currMessage : message.getMessages()) {
            Label text = null;
            Label headline = null;

            if(currMessage.getText() != null) {
                text = new Label(currMessage.getText(), new Label.LabelStyle(ResourceManager.getInstance().getMessageFontMiddle(), currMessage.getColor()));

                text.setWidth(500);
                text.setAlignment(Align.center);
                text.setFontScale(fontScale);

                text.setPosition(0, posY);
                addActor(text);
            }

            if(currMessage.getLabel() != null) {
                headline = new Label(currMessage.getLabel(), new Label.LabelStyle(ResourceManager.getInstance().getMessageFontBig(), currMessage.getColor()));

                headline.setWidth(500);
                headline.setAlignment(Align.center);
                headline.setFontScale(fontScale);

                // The headline sits directly above its text. Label heights are taken at the
                // unscaled font and multiplied by fontScale. Example: a 40-px text and a 60-px
                // headline put the text at posY and the headline at posY + 28, then move posY up
                // by 70.
                headline.setPosition(0, posY + (text != null ? text.getHeight() * fontScale : 0));
                addActor(headline);
            }

            posY += (headline != null ? headline.getHeight() * fontScale : 0) + (text != null ? text.getHeight() * fontScale : 0) + spacing;

            count--;
            // Group height counts each part at fontScale, as the lines stack. Spacing is added only
            // between parts.
            float currPartHeight = (headline != null ? headline.getHeight() * fontScale : 0) + (text != null ? text.getHeight() * fontScale : 0) + (count > 0 ? spacing : 0);
            totalHeight += currPartHeight;
        }

        setWidth(500);
        setHeight(totalHeight);

        // A parallel action lasts as long as its longest part, so appearing and leaving each take
        // 0.5 s, and disappear runs 3 s after show.
        ParallelAction appearAction = new ParallelAction(new RunnableAction() {
            @Override
            public void run() {
                appear();
            }
        }, Actions.scaleBy(scaleAmount, scaleAmount, duration, Interpolation.bounceOut), Actions.alpha(1f, 0.15f));

        ParallelAction disappearAction = new ParallelAction(Actions.scaleBy(scaleAmount, scaleAmount, duration), Actions.alpha(0f, 0.15f));

        sequenceAction = new SequenceAction(appearAction, Actions.delay(2f), disappearAction,
                new RunnableAction() {
                    @Override
                    public void run() {
                        disappear();
                    }
                });

        // An origin at the centre makes scaling grow the group about its middle. The 800×800
        // background is centred on it and raised by 50 px.
        setOrigin(getWidth() / 2f, getHeight() / 2f);
        bg.setWidth(800);
        bg.setHeight(800);
        bg.setPosition(getWidth() / 2 - bg.getWidth() / 2f, getHeight() / 2 - bg.getHeight() / 2f + 50);
    }

    /**
     * getStage must be non-null, so the group has to be added to a stage before this call. The
     * group is then centred and lowered by 50 px.
     */
    public void show(){
        setPosition((getStage().getWidth() / 2) - getWidth() / 2, (getStage().getHeight() / 2) - getHeight() / 2 - 50);
        addAction(sequenceAction);
    }

    public void disappear(){
        remove();
    }

    public FlyingText appear(){
        return this;
    }

    public MessageGroup getMessages() {
        return messages;
    }
}
