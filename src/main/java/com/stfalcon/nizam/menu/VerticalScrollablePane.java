/*
 * Stacks pages vertically in a Table, one per row, inside a ScrollPane, and steps between them
 * with nextPage and prevPage. A step computes the target offset, stores it in toScrollY and raises
 * wasPanDragFling. The next act applies that offset once and clears both. Offsets are measured
 * down from the top of the content, because scene2d y grows upward while ScrollPane's scrollY
 * grows downward. That is why targets are computed as the content height minus the page top.
 */
package com.stfalcon.nizam.menu;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

/**
 * VerticalScrollablePane is a vertical scroll pane made of pages
 */

public class VerticalScrollablePane extends ScrollPane {

    private Table content;
    /**
     * Set by a page step and consumed by act on the next frame.
     */
    private boolean wasPanDragFling = false ;
    /**
     * Pending target offset from the top of the content; nextPage starts a new step only while it
     * is zero.
     */
    private float toScrollY;
    private int currentPage = 0;
    private ScrollListener scrollListener;

    public interface ScrollListener {
        void onScrollStop(int pos);
    }

    public VerticalScrollablePane() {
        super(null);
        setup();
    }

    public VerticalScrollablePane(ScrollListener scrollListener) {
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
        content.add(page);
        // row() puts each page on its own line, so pages stack from top to bottom.
        content.row();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Applies the queued offset exactly once, then resets it to zero.
        if (wasPanDragFling) {
            wasPanDragFling = false;
            setScrollY(toScrollY);
            toScrollY = 0;
        }
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);

        if (content != null) {
            // Each page cell takes the pane's full height, so one page fills the viewport.
            for (Cell cell : content.getCells())
                cell.height(height);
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
        if (toScrollY == 0)
            scrollToNextPage();
    }

    /**
     * Sets the scroll view to the prev page
     */
    public void prevPage() {
        scrollToPrevPage();
    }


    /**
     * Scrolls to the closest page
     */
    private void scrollToPage() {
        float height = getHeight();
        float scrollY = toScrollY == 0 ? getScrollY() : toScrollY;
        float maxY = getMaxY();
        Array<Actor> pages = content.getChildren();
        float pageY = 0;
        float pageHeight = 0;
        int index = 0;

        if (pages.size > 0) {
            for (Actor a : pages) {
                pageY = a.getY();
                pageHeight = a.getHeight();
                if (scrollY < (pageY + pageHeight * 0.5))
                    break;
                index++;
            }

            scrollListener.onScrollStop(index);
            currentPage = index;

            // Centres the chosen page in the viewport, clamped to 0..maxY.
            setScrollY(MathUtils.clamp(pageY - (height - pageHeight) / 2, 0, maxY));
        }
    }



    /**
     * Scrolls to the next page
     */
    private void scrollToNextPage() {
        Array<Actor> pages = content.getChildren();
        int index = 0;

        for (Actor a : pages) {
            // Turns the page's top edge into an offset from the content top. With content 1200
            // high and a page whose top is at y 800, the page starts 400 below the top.
            float pageY = content.getHeight() - a.getTop();
            float pageHeight = a.getHeight();
            if (getScrollY() < (pageY + pageHeight * 0.5))
                break;
            index++;
        }

        // Moves to the page after the one under the current offset; beyond the last page nothing
        // is queued.
        index++;

        if (index < pages.size) {
            Actor page = pages.get(index);
            toScrollY = content.getHeight() - page.getTop();
            wasPanDragFling = true;
        }
    }

    /**
     * Scrolls to the prev page
     */
    private void scrollToPrevPage() {
        Array<Actor> pages = content.getChildren();
        int index = pages.size - 1;

        for (int i = pages.size - 1; i >= 0; i--) {
            float pageY = content.getHeight() - pages.get(i).getTop();
            float pageHeight = pages.get(i).getHeight();
            // With three 400-high pages at offsets 0, 400 and 800, a scroll of 400 fails 400 >=
            // 600, then passes 400 >= 200 at index 1, and the step below targets offset 0.
            if (getScrollY() >= (pageY - pageHeight * 0.5))
                break;
            index--;
        }

        index--;

        if (index >= 0) {
            Actor page = pages.get(index);
            toScrollY = content.getHeight() - page.getTop();
            // Scrolls at once, and act applies the same offset again on the next frame.
            setScrollY(toScrollY);
            wasPanDragFling = true;
        }
    }

    @Override
    public void setScrollY(float pixels) {
        super.setScrollY(pixels);

    }
}
