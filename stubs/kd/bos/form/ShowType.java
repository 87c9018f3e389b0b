/* Stand-in for the host platform's form show types. */
package kd.bos.form;

public enum ShowType {
    Modal, NonModal, MainNewTabPage, InContainer, InCurrentForm, Floating, ConfirmDialog, NewWindow, IFrame, NewTabPage, NewBrowserPage
}
