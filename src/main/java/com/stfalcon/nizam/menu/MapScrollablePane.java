/*
 * Builds a horizontal pager on top of ScrollPane. Pages sit left to right in one Table row, and
 * when a pan, drag or fling ends, the view snaps to the nearest page and reports that page's index
 * to the listener. act checks the scroll state every frame and triggers the snap. nextPage and
 * prevPage instead store a target offset in toScrollX and raise the same flag, so the next frame's
 * snap uses that target. A toScrollX of zero means no page step is pending.
 */
package com.stfalcon.nizam.menu;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

/**
 * MapScrollablePane is a horizontal scroll pane that snaps to pages
 */

public class MapScrollablePane extends ScrollPane {

    private Table content;
    /**
     * Set while the user is panning, dragging or flinging, or when a page step is requested, and
     * cleared once act has snapped.
     */
    private boolean wasPanDragFling = false ;
    /**
     * A target for page 0 is also zero, so scrollToPage then falls back to the current scroll,
     * which prevPage has already set to 0.
     */
    private float toScrollX;
    private int currentPage = 0;
    private ScrollListener scrollListener;

    public interface ScrollListener {
        void onScrollStop(int pos);
    }

    public MapScrollablePane(ScrollListener scrollListener) {

        // The pane is built with no widget, and setup then installs the content table; setWidth
        // checks content for null because content is unset until setup runs.
        super(null);
        setup();
        this.scrollListener = scrollListener;
    }

    private void setup() {
        content = new Table();
        content.defaults().space(0);
        super.setWidget(content);
    }

    public void addPage(Actor page) {
        // row() is never called, so every page shares one row and children are ordered left to
        // right.
        content.add(page);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Snaps once, on the first frame after all motion has stopped; clearing the flag keeps
        // idle frames from snapping again.
        if (wasPanDragFling && !isPanning() && !isDragging() && !isFlinging()) {
            wasPanDragFling = false;
            scrollToPage();
            // Clearing the target lets nextPage and prevPage start another step.
            toScrollX = 0;
        } else if (isPanning() || isDragging() || isFlinging()) {
            wasPanDragFling = true;
        }
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);

        if (content != null) {
            // Each page cell takes the pane's full width, so one page fills the viewport.
            for (Cell cell : content.getCells())
                cell.width(width);
            content.invalidate();
        }
    }


    /**
     * Sets a default padding between pages
     */
    public void setPageSpacing(float pageSpacing) {
        if (content != null) {
            content.defaults().space(pageSpacing);

            for (Cell spacedCell : content.getCells())
                spacedCell.space(pageSpacing);

            content.invalidate();
        }
    }

    /**
     * Sets the scroll view to the next page
     */
    public void nextPage() {
        if (toScrollX == 0)
            scrollToNextPage();
    }

    /**
     * Sets the scroll view to the prev page
     */
    public void prevPage() {
        if (toScrollX == 0)
            scrollToPrevPage();
    }


    /**
     * Scrolls to the closest page
     */
    private void scrollToPage() {
        float width = getWidth();
        // Picks the first page whose midpoint lies past the scroll. With pages 400 wide at x 0,
        // 400 and 800, a scroll of 500 fails 500 < 200 but passes 500 < 600, so index 1 is chosen.
        float scrollX = toScrollX == 0 ? getScrollX() : toScrollX;
        float maxX = getMaxX();
        Array<Actor> pages = content.getChildren();
        float pageX = 0;
        float pageWidth = 0;
        int index = 0;

        if (pages.size > 0) {
            for (Actor a : pages) {
                pageX = a.getX();
                pageWidth = a.getWidth();
                if (scrollX < (pageX + pageWidth * 0.5))
                    break;
                index++;
            }

            // If the scroll is past the middle of every page, the loop runs out with index equal
            // to the page count, while pageX and pageWidth still hold the last page.
            scrollListener.onScrollStop(index);
            currentPage = index;

            // Centres the chosen page in the viewport, clamped to 0..maxX. With a 400 viewport and
            // 400-wide pages, the offset is pageX itself.
            setScrollX(MathUtils.clamp(pageX - (width - pageWidth) / 2, 0, maxX));
        }
    }



    /**
     * Scrolls to the next page
     */
    private void scrollToNextPage() {
        Array<Actor> pages = content.getChildren();
        int index = 0;

        for (Actor a : pages) {
            float pageX = a.getX();
            float pageWidth = a.getWidth();
            if (getScrollX() < (pageX + pageWidth * 0.5))
                break;
            index++;
        }

        // Steps from the page under the current scroll to the one after it; past the last page
        // nothing is queued.
        index++;

        if (index < pages.size) {
            Actor page = pages.get(index);
            // Only records the target; the scroll itself happens on the next act, through
            // scrollToPage.
            toScrollX = page.getX();
            wasPanDragFling = true;
            scrollListener.onScrollStop(index);
        }
    }

    /**
     * Scrolls to the prev page
     */
    private void scrollToPrevPage() {
        Array<Actor> pages = content.getChildren();
        int index = pages.size - 1;

        for (int i = pages.size - 1; i >= 0; i--) {
            float pageX = pages.get(i).getX();
            float pageWidth = pages.get(i).getWidth();
            // Scans from the end for the page the scroll has reached. With pages 400 wide at 0,
            // 400 and 800, a scroll of 400 fails 400 >= 600, then passes 400 >= 200 at index 1,
            // and the step below gives index 0.
            if (getScrollX() >= (pageX - pageWidth * 0.5))
                break;
            index--;
        }

        index--;

        if (index >= 0) {
            Actor page = pages.get(index);
            toScrollX = page.getX();
            // Unlike the next-page step, this moves at once, and the snap pass on the next frame
            // then recentres.
            setScrollX(toScrollX);
            wasPanDragFling = true;
            scrollListener.onScrollStop(index);
        }
    }

    @Override
    public void setScrollX(float pixels) {
        super.setScrollX(pixels);
    }
}
