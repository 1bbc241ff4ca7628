/*
 * A group that fades in over 1 s from transparent. On any click it fades out over 0.3 s, removes
 * itself from its parent and then calls the onRemoved hook so a subclass can react.
 */
package com.stfalcon.nizam.utils;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class BGLocker extends Group {
    float existingTime = 30f;

    BGLocker() {
        getColor().a = 0f;
        timeOnScreen = 0f;
        isExist = true;

        addAction(Actions.alpha(1f, 1f));

        addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                dismiss();
            }
        });
    }

    float timeOnScreen;
    /**
     * Field initializers run before the constructor body, so isExist is true after construction
     * despite this false default; dismiss sets it back to false.
     */
    boolean isExist = false;
    public void dismiss(){
        isExist = false;
        addAction(Actions.sequence(Actions.alpha(0f, 0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                remove();
                onRemoved();
            }
        })));
    }

    public void onRemoved(){};

    @Override
    public void act(float delta) {
        super.act(delta);
    }
}
