/*
 * An actor that works through combos one at a time using its own action queue. For each combo it
 * calls the useCombo hook, flagged as first or last, then destroys the combo, waits 0.5 s and
 * moves on. After the last combo it calls the endCleaning hook. Both hooks are empty here, so a
 * subclass supplies the work.
 */
package com.stfalcon.nizam.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.stfalcon.nizam.game.Combo;

public class ComboStonesCleaner extends Actor {

    private Array<Combo> combos;
    int index;

    private Group parent;

    public int currentMana;
    public int subMana;

    public ComboStonesCleaner(Array<Combo> combos, Group parent) {
        this.combos = combos;
        index = 0;
        this.parent = parent;
        // The actor must sit on the parent to get act calls, and those calls run the queued
        // actions. The hooks therefore run on later frames, after any subclass constructor has
        // finished. The exception is an empty array, which calls endCleaning right here, inside
        // this constructor.
        parent.addActor(this);
        startCleaning();
    }

    public void startCleaning(){
        clean();
    }

    public void clean(){
        if(index < combos.size){
            Gdx.app.log(getClass().getName(), "COMBO ARRAY" + combos);
            addAction(Actions.sequence(
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            useCombo(combos.get(index), index == combos.size - 1, index == 0);
                        }
                    }),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Checks the bound again in case useCombo changed the array.
                            if(index < combos.size) {
                                Gdx.app.log(getClass().getName(), combos.get(index).toString());
                                combos.get(index).destroy();
                            }
                        }
                    }),
                    Actions.delay(0.5f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            index++;
                            clean();
                        }
                    })
            ));
        } else {
            endCleaning();
        }
    }

    public void endCleaning(){

    }

    public void useCombo(Combo combo, boolean isLastElement, boolean isFirstElement){
        
    }
}
