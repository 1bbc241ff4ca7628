/*
 * Reuses the map's snapping scroll pane for the tutorial pages, passing in a stop listener whose
 * onScrollStop does nothing.
 */
package com.stfalcon.nizam.menu;

/**
 * TutorialScrollablePane is a horizontal scroll pane that snaps to pages, as the map's does, with
 * nobody listening for the page it stops on
 */

public class TutorialScrollablePane extends MapScrollablePane {

    public TutorialScrollablePane() {
        super(new ScrollListener() {
            @Override
            public void onScrollStop(int pos) {
            }
        });
    }
}
