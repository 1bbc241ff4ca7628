/*
 * Shows a full-screen promotional banner that pops in with a bouncing scale, then fades and
 * removes itself when closed. Tapping the picture opens the given store link through the platform
 * interface and then closes the banner, while the close button only closes it.
 */
package com.stfalcon.nizam.base;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.stfalcon.nizam.NizamGame;
import com.stfalcon.nizam.managers.ResourceManager;
import com.stfalcon.nizam.menu.ButtonActor;

public class Banner extends Group {

    private TextureRegion bannerBg;
    private TextureRegion bannerImg;

    public Banner(TextureRegion banner, final String url) {
        bannerBg = ResourceManager.bannerFrame;
        bannerImg = banner;
        Image bgActor = new Image(bannerBg);
        Image bannerActor = new Image(bannerImg);
        bannerActor.setPosition(136, 82);
        bannerActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                NizamGame.getInstance().appInterface.openMarketPage(url);
                Banner.this.close();
            }
        });

        ButtonActor closeBtn = new ButtonActor(ResourceManager.getInstance().getMenuAtlas().findRegion("button-close-banner")){
            @Override
            public void click() {
                Banner.this.close();
                // Adds a further half-second fade on top of the one close starts.
                addAction(Actions.alpha(0, 0.5f));
            }
        };
        closeBtn.setPosition(1142, 678);

        addActor(bgActor);
        addActor(bannerActor);
        addActor(closeBtn);

        // Starts at scale 0 and grows by 1 to full size over one second; the origin at half the
        // viewport makes it grow from the middle.
        setScale(0);
        setWidth(NizamGame.viewportWidth);
        setHeight(NizamGame.viewportHeight);
        setOrigin(getX() + getWidth()/2, getY() + getHeight()/2);
        addAction(Actions.scaleBy(1f, 1f, 1f, Interpolation.bounceOut));
    }

    public void close() {
        // Removal waits until the half-second fade has run, after which the group is detached from
        // its parent.
        addAction(Actions.sequence(Actions.alpha(0, 0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Banner.this.remove();
                    }
                })));
    }
}
