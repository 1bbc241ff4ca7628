package com.stfalcon.nizam.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * While an arrow key is held, moves the target actor by one unit per axis every 20 ms. The moves
 * are made on the render thread.
 */
public class PositionChanger extends InputListener {
    Actor targetActor = new Actor();
    int offsetX = 0;
    int offsetY = 0;
    private final ExecutorService executor;
    private final EndlessMover endlessMover;

    public PositionChanger(Actor actor) {
        targetActor = actor;
        // One daemon thread: one loop at a time, and it never keeps the application alive.
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable);
                thread.setDaemon(true);
                return thread;
            }
        });
        endlessMover = new EndlessMover();
    }

    @Override
    public boolean keyDown(InputEvent event, int keycode) {
        switch (keycode) {
            case Input.Keys.UP:
                offsetY = 1;
                break;
            case Input.Keys.DOWN:
                offsetY = -1;
                break;
            case Input.Keys.RIGHT:
                offsetX = +1;
                break;
            case Input.Keys.LEFT:
                offsetX = -1;
                break;
            default:
                return false;
        }
        // Every arrow keyDown submits the same runnable again. The single thread runs one loop at
        // a time; a submission made while a loop runs waits for it to end and then ends at once
        // unless a key is down again.
        endlessMover.cancelled = false;
        executor.execute(endlessMover);

        Gdx.app.log(getClass().getName(), targetActor + "x = " + targetActor.getX() + " y = " + targetActor.getY());
        return true;
    }

    @Override
    public boolean keyUp(InputEvent event, int keycode) {
        // Releasing any key zeroes both axes and stops the loop.
        offsetY = 0;
        offsetX = 0;

        endlessMover.cancel();

        return super.keyUp(event, keycode);
    }

    public class EndlessMover implements Runnable {
        /**
         * volatile, so a cancel from the input thread is seen by the worker loop.
         */
        private volatile boolean cancelled;

        @Override
        public void run() {
            while (!cancelled) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        targetActor.setX(targetActor.getX() + offsetX);
                        targetActor.setY(targetActor.getY() + offsetY);
                        Gdx.app.log(getClass().getName(), " x = " + targetActor.getX() + "y " + targetActor.getY());
                    }
                });
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }
}
