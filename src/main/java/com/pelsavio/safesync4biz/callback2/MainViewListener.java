/*
 * Contract for a main screen: it opens, closes and queries a floating action menu, which bindMenu
 * ties to its content layout, and it also handles back-navigation checks, tab changes and refresh.
 */
package com.pelsavio.safesync4biz.callback2;

import com.pelsavio.safesync4biz.widget.FloatingActionMenu;
import com.pelsavio.safesync4biz.widget.MainBlockLayout;

public interface MainViewListener
{
    public abstract boolean canGoBack();
    
    public abstract void hideMenu();
    
    public abstract boolean isMenuOpen();
    
    public abstract void onMenuClosed();
    
    public abstract void showMenu();
    
    public abstract void bindMenu(FloatingActionMenu menu, MainBlockLayout content);
    
    public abstract void onMenuOpened();

    public abstract void onTabChanged(int tab);

    public abstract void refresh();
}
