/*
 * Meant for anonymous subclasses, such as the minor confirmation in RealNameFormDialog, which
 * overrides only onCancel and onConfirm.
 */
package com.zenvono.pay.listener;

/**
 * Button callbacks of the SDK's confirm dialogs. Every method is optional: a dialog calls only
 * the ones its buttons offer, and a caller overrides only the ones it cares about.
 */
public abstract class ConfirmListener {

    public void onConfirm() {
    }

    public void onCancel() {
    }

    public void onCopy() {
    }
}
