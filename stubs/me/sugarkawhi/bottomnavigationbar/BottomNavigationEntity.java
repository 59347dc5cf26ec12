// A stand-in for the me.sugarkawhi.bottomnavigationbar library (not served): not the real thing.
package me.sugarkawhi.bottomnavigationbar;

/**
 * One item of the bar: its text, the icon shown when selected and the plain icon.
 */
public class BottomNavigationEntity {
    private String text;
    private int selectedIcon;
    private int icon;

    public BottomNavigationEntity(String text, int selectedIcon, int icon) {
        this.text = text;
        this.selectedIcon = selectedIcon;
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public int getIcon() {
        return icon;
    }
}
