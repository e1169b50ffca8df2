package net.zenlevik.mobilenow.browser;

/**
 * Edit state a page shares with the header of MainActivity: checked while an edit is open, and
 * expanded while its list is shown.
 */
public final class ToggleState {
    public boolean checked;
    public boolean expanded;
}
