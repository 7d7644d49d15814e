/*
 * Hides the mouse cursor while input is paused, restores its earlier visibility on resume, and
 * forwards keys straight to the native handler.
 */
package cn.zalberex.onscripterv2;

class CursorHidingView extends BaseInputView {
    private boolean cursorWasShown = true;

    public CursorHidingView(MainView mainView) {
        super(mainView);
    }

    @Override
    void resumeCursor() {
        if (!getMainView().isMouseCursorShowed())
            getMainView().showMouseCursor(cursorWasShown);
        super.resumeCursor();
    }

    @Override
    void pauseCursor() {
        super.pauseCursor();
        // Read before hiding so resume can restore it; resume skips this if the cursor is already
        // shown.
        cursorWasShown = getMainView().isMouseCursorShowed();
        getMainView().showMouseCursor(false);
    }

    @Override
    public void sendKey(int ev, int scancode) {
        getMainView().nativeKey(ev, scancode);
    }
}
