package com.stfalcon.nizam.menu;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

/**
 * TutorialScrollablePane is a horizontal scroll pane that snaps to pages
 */

public class TutorialScrollablePane extends ScrollPane {

    private Table content;
    private boolean wasPanDragFling = false;

    public TutorialScrollablePane() {
        super(null);
        setup();
    }

    private void setup() {
        content = new Table();
        content.defaults().space(0);
        super.setWidget(content);
    }

    public void addPage(Actor page) {
        content.add(page);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (wasPanDragFling && !isPanning() && !isDragging() && !isFlinging()) {
            wasPanDragFling = false;
            scrollToPage();
        } else if (isPanning() || isDragging() || isFlinging()) {
            wasPanDragFling = true;
        }
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);

        if (content != null) {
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
     * Scrolls to the closest page
     */
    private void scrollToPage() {
        float width = getWidth();
        float scrollX = getScrollX();
        Array<Actor> pages = content.getChildren();
        float pageX = 0;
        float pageWidth = 0;

        for (Actor a : pages) {
            pageX = a.getX();
            pageWidth = a.getWidth();
            if (scrollX < (pageX + pageWidth * 0.5))
                break;
        }

        setScrollX(MathUtils.clamp(pageX - (width - pageWidth) / 2, 0, getMaxX()));
    }
}
