/*
 * Declares a pausable screen that shows named pages by string id, reports page visibility changes
 * to listeners, and can be linked to a screen above or below it.
 */
package com.belberio.equalizerplus.v2.slidingpanel;

public interface StackedScreen extends Pausable {

    public interface PageChangeListener {
        public void onPageChanged(boolean visible, String pageName);
    }

    public boolean showPage(String pageName, boolean withAnimation);

    public String getCurrentPageId();

    public boolean isPageShown(String pageName);

    public void addPageListener(PageChangeListener listener);

    public void removePageListener(PageChangeListener listener);

    public void setAbove(StackedScreen screen);

    public void setBelow(StackedScreen screen);
}
