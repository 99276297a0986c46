/*
 * Adapts page-controller callbacks to the presenter. A direct selection passes its tab index and
 * page through, while previous and next reuse the neighbour positions the presenter last computed
 * in updateAdjacentIndices. All three go through postSelectItem, so the change runs on the worker.
 */
package com.valnezo.store.widget;

import com.valnezo.store.view.keyboard.pager.KeyboardController;

class SelectionListener implements KeyboardController.Listener {
    final StoreKeyboardPresenter controller;

    SelectionListener(StoreKeyboardPresenter controller) {
        // package private
        this.controller = controller;
    }

    @Override
    public void onPrevious() {
        controller.postSelectItem(controller.prevIndex, controller.prevOffset);
    }

    @Override
    public void onItemSelected(int i, int currpos) {
        controller.postSelectItem(i, currpos);
    }

    @Override
    public void onNext() {
        controller.postSelectItem(controller.nextIndex, controller.nextOffset);
    }
}
